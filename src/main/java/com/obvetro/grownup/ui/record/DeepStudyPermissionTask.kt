/*
 * Decides how a deep-study request from the detail dialog fragment is handled. A VIP user whose
 * expiry date lies in the future gets the fragment's deep study directly. Everyone else is checked
 * against the remaining free count from SysParamManager: a positive count shows the free-use
 * dialog, and zero or less shows the VIP-required dialog. Any exception along the way also ends in
 * the VIP-required dialog.
 */
package com.obvetro.grownup.ui.record

import androidx.lifecycle.lifecycleScope
import com.obvetro.grownup.service.SysParamManager
import com.obvetro.grownup.ui.dashboard.DashboardAction
import com.obvetro.grownup.utils.CustomDialogHelper

/**
 * 检查深度研读权限
 */
internal class DeepStudyPermissionTask(private val fragment: DetailExplanationDialogFragment) {
    
    suspend fun run() {
        try {
            val currentUser = fragment.userService.getUserAccountInfo()
            val sysParamManager = SysParamManager.getInstance(fragment.requireContext())
            
            // 检查用户是否是VIP且会员未过期
            if (currentUser != null && currentUser.vip && currentUser.vipExpireDate.isNotEmpty()) {
                // Despite its name, this value is true only when the expiry moment is later than
                // now, and a parse failure gives false. A value such as yyyy-MM-dd parses to the
                // start of that day in the default time zone. The VIP path therefore ends at that
                // midnight, not at the end of the day.
                val isVipExpired = try {
                    val sdf = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault())
                    val expireDate = sdf.parse(currentUser.vipExpireDate)
                    (expireDate?.time ?: 0L) > System.currentTimeMillis()
                } catch (e: Exception) {
                    false
                }
                
                if (isVipExpired) {
                    // VIP用户且会员未过期，使用VIP特权
                    fragment.openDeepStudy()
                    println("✅ [DetailExplanationDialog] VIP用户使用深度研读功能")
                    return
                }
            }
            
            // 非VIP用户或VIP已过期，检查免费次数
            val remainingFreeTimes = sysParamManager.getRemainingFreeDeepReadTimes()
            if (remainingFreeTimes > 0) {
                // The callback runs a DashboardAction built with the same remaining count this
                // check read. The dialog also receives the fragment's lifecycleScope.
                CustomDialogHelper.showFreeDeepStudyDialog(fragment.requireContext(), fragment.parentFragmentManager, fragment.lifecycleScope, remainingFreeTimes, "DetailExplanationDialog", { DashboardAction(remainingFreeTimes, 2, fragment.requireContext(), fragment).invoke() })
                println("✅ [DetailExplanationDialog] 非VIP用户使用免费深度研读，剩余${remainingFreeTimes}次")
            } else {
                CustomDialogHelper.showVipRequiredDialog(fragment.requireContext(), fragment.parentFragmentManager, fragment.lifecycleScope, "DetailExplanation")
                println("🔒 [DetailExplanationDialog] 非VIP用户免费次数已用完")
            }
            
        } catch (e: Exception) {
            // This message is logged only when an exception propagates out of the checks above.
            println("❌ [DetailExplanationDialog] 检查深度研读权限失败: ${e.message}")
            // 如果检查失败，使用默认逻辑（非VIP用户）
            CustomDialogHelper.showVipRequiredDialog(fragment.requireContext(), fragment.parentFragmentManager, fragment.lifecycleScope, "DetailExplanation")
        }
    }
}
