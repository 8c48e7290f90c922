/*
 * Decides whether a VIP entry point opens the membership dialog or first asks for a phone binding:
 * navigateToVip looks up the account's phone number on the main dispatcher, then calls one of two
 * show helpers that each catch and log their own failures under the caller's tag.
 */
package com.obvetro.grownup.utils

import android.content.Context
import android.util.Log
import androidx.fragment.app.FragmentManager
import com.obvetro.grownup.data.preferences.UserPreferences
import com.obvetro.grownup.service.UserService
import com.obvetro.grownup.ui.settings.PhoneBindingDialogFragment
import com.obvetro.grownup.ui.vip.VipDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * VIP 导航工具类
 * 处理VIP会员中心的导航和手机绑定检查
 */
object VipNavigationHelper {
    
    /**
     * 使用用户服务检查手机号验证状态并导航到VIP页面
     * 如果用户未绑定手机号，先显示绑定手机号弹窗
     * 
     * @param context 上下文
     * @param fragmentManager Fragment管理器
     * @param tag 日志标签（用于区分不同页面）
     * @param onPhoneBindingRequired 需要绑定手机号时的回调（可选）
     */
    suspend fun navigateToVip(
        context: Context,
        fragmentManager: FragmentManager,
        tag: String = "VipNavigationHelper",
        onPhoneBindingRequired: (() -> Unit)? = null
    ) {
        // Switching to Main keeps both dialog shows and the Toast on the UI thread; the account
        // lookup therefore runs on Main as well.
        withContext(Dispatchers.Main) {
            try {
                // 使用UserService获取手机号
                val userPreferences = UserPreferences(context)
                val userService = UserService(context, userPreferences)
                
                val accountInfo = userService.getUserAccountInfo()
                val phoneNumber = accountInfo?.phoneNumber
                
                // A null account, a null phone number and an empty string all count as unbound.
                if (phoneNumber.isNullOrEmpty()) {
                    // 未绑定手机号，先显示绑定手机号弹窗
                    Log.d(tag, "[VipNavigationHelper] 用户未绑定手机号，先显示绑定手机号弹窗")
                    // The callback fires before the binding dialog is shown, not after binding
                    // completes.
                    onPhoneBindingRequired?.invoke()
                    showPhoneBindingDialog(context, fragmentManager, tag)
                } else {
                    // 已绑定手机号，直接显示VIP页面
                    Log.d(tag, "[VipNavigationHelper] 用户已绑定手机号: $phoneNumber，直接显示会员页面")
                    showVipDialog(fragmentManager, tag)
                }
            } catch (e: Exception) {
                // Any lookup exception falls back to the VIP dialog, so a failed check admits the
                // user rather than blocking entry.
                Log.e(tag, "[VipNavigationHelper] 检查手机号绑定状态失败: ${e.message}", e)
                // 出错时，也显示VIP页面
                showVipDialog(fragmentManager, tag)
            }
        }
    }
    
    /**
     * 显示VIP会员中心弹窗
     * 
     * @param fragmentManager Fragment管理器
     * @param tag 日志标签（用于区分不同页面）
     */
    fun showVipDialog(fragmentManager: FragmentManager, tag: String = "VipNavigationHelper") {
        try {
            val vipDialog = VipDialogFragment.newInstance()
            // Failures from show, such as committing after the host's state is saved, are logged
            // and swallowed; the caller gets no signal.
            vipDialog.show(fragmentManager, "VipDialog")
            Log.d(tag, "[VipNavigationHelper] 显示VIP会员中心弹窗")
        } catch (e: Exception) {
            Log.e(tag, "[VipNavigationHelper] 显示VIP弹窗失败: ${e.message}", e)
        }
    }
    
    /**
     * 显示手机号绑定对话框（用于VIP场景）
     * 
     * @param context 上下文
     * @param fragmentManager Fragment管理器
     * @param tag 日志标签（用于区分不同页面）
     */
    fun showPhoneBindingDialog(
        context: Context,
        fragmentManager: FragmentManager,
        tag: String = "VipNavigationHelper"
    ) {
        try {
            val phoneBindingDialog = PhoneBindingDialogFragment()
            // 绑定成功后的回调
            phoneBindingDialog.onBindingSuccess = {
                Log.d(tag, "[VipNavigationHelper] 手机号绑定成功，等待用户操作")
            }
            // Success only logs; the VIP dialog is not opened from this callback.
            phoneBindingDialog.show(fragmentManager, "PhoneBindingDialogForVip")
            Log.d(tag, "[VipNavigationHelper] 显示手机号绑定对话框（vivo渠道进入会员前）")
        } catch (e: Exception) {
            Log.e(tag, "[VipNavigationHelper] 显示手机绑定对话框失败: ${e.message}", e)
            // Unlike showVipDialog, a failure here is also shown to the user as a short Toast with
            // the exception message.
            android.widget.Toast.makeText(context, "打开绑定页面失败: ${e.message}", android.widget.Toast.LENGTH_SHORT).show()
        }
    }
}
