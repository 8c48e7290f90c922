/*
 * Reads the stored account once. If it has no phone number, this closes the dialog and opens the
 * phone-binding dialog on the same fragment manager; otherwise it logs the first three digits of
 * the number. Any failure is only logged.
 */
package com.obvetro.grownup.ui.record

import com.obvetro.grownup.data.preferences.UserPreferences
import com.obvetro.grownup.ui.settings.PhoneBindingDialogFragment
import kotlinx.coroutines.flow.first

internal suspend fun DetailExplanationDialogFragment.checkPhoneBindingForHuawei() {
    try {
        val userPreferences = UserPreferences(requireContext())
        val userAccount = userPreferences.getUserAccountInfo().first()
        
        if (userAccount?.phoneNumber.isNullOrEmpty()) {
            println("📱 [DetailExplanation] 华为渠道未绑定手机号，需要先绑定")
            
            // 显示手机号绑定界面
            val parentFragmentManager = parentFragmentManager
            val parentActivity = activity
            this@checkPhoneBindingForHuawei.dismiss() // 关闭当前对话框
            
            PhoneBindingDialogFragment().apply {
                onBindingSuccess = PhoneBindToastCallback(parentActivity, 1)
            }.show(parentFragmentManager, "PhoneBindingDialog")
        } else {
            println("✅ [DetailExplanation] 华为渠道已绑定手机号: ${userAccount?.phoneNumber!!.take(3)}****")
        }
        
    } catch (e: Exception) {
        println("❌ [DetailExplanation] 检查手机号绑定状态失败: ${e.message}")
    }
}
