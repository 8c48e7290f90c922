/*
 * Reads the stored account info to decide whether a phone number is bound. If one is bound, it
 * logs only the first three digits and leaves the dialog open. Otherwise it closes this dialog and
 * opens the phone binding dialog. Errors are printed and swallowed.
 */
package com.obvetro.grownup.ui.record

import com.obvetro.grownup.data.preferences.UserPreferences
import com.obvetro.grownup.ui.settings.PhoneBindingDialogFragment
import kotlinx.coroutines.flow.first

/**
 * ==================== 手机号绑定拦截 for华为渠道 ====================
 */

/**
 * 检查手机号绑定状态（华为渠道专用）
 *
 * 流程：
 * 1. 检查用户是否已绑定手机号
 * 2. 如果已绑定 → 输出"已绑定手机号"
 * 3. 如果未绑定 → 直接弹出绑定手机号弹窗
 */
internal suspend fun DeepStudyDialogFragment.checkHuaweiPhoneBinding() {
    try {
        // 从用户偏好设置获取账户信息
        val prefs = UserPreferences(requireContext())
        // first() suspends until the flow emits, then takes that single value.
        val userAccountInfo = prefs.getUserAccountInfo().first()
        val phoneNumber = userAccountInfo?.phoneNumber

        // A null account and an empty number both count as unbound.
        if (!phoneNumber.isNullOrEmpty()) {
            // 已绑定
            println("✅ [DeepStudy] 华为渠道已绑定手机号: ${phoneNumber.take(3)}****")
            return
        } else {
            // 未绑定，直接弹出绑定窗口
            println("📱 [DeepStudy] 华为渠道未绑定手机号，需要先绑定")

            // Both are read before dismiss(), because the binding dialog is shown through them
            // after this fragment closes.
            val activity = this.activity
            val parentFragmentManager = this.parentFragmentManager

            dismiss()

            // 显示手机号绑定弹窗
            val dialog = PhoneBindingDialogFragment().apply {
                onBindingSuccess = com.obvetro.grownup.ui.record.PhoneBindToastCallback(activity, 0)
            }
            dialog.show(parentFragmentManager, "PhoneBindingDialog")
        }
    } catch (e: Exception) {
        println("❌ [DeepStudy] 检查手机号绑定状态失败: ${e.message}")
    }
}
