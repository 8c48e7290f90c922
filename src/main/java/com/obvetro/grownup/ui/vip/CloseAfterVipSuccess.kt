/*
 * Closes the VIP dialog after a successful purchase. It posts a result to the parent fragment
 * manager, refreshes any ProfileFragment by reflection, waits 300 ms, dismisses a visible
 * SettingsDialogFragment and then dismisses itself. Any exception jumps straight to a plain
 * dismiss.
 */
package com.obvetro.grownup.ui.vip

internal suspend fun VipDialogFragment.closeAfterVipSuccess(expireDate: String) {
        try {
            println("🔔 [VipDialogFragment] 发送VIP状态变更通知")

            // 通知VIP状态变更
            parentFragmentManager.setFragmentResult("vip_status_changed", android.os.Bundle().apply {
                putBoolean("vip_status", true)
                putString("vip_expire_date", expireDate)
                putBoolean("close_settings_dialog", true)
            })

            // 尝试直接刷新ProfileFragment
            println("🔄 [VipDialogFragment] 尝试直接刷新ProfileFragment")
            // A detached fragment has no activity, so the refresh step is skipped.
            activity?.let { hostActivity ->
                hostActivity.supportFragmentManager.fragments.forEach { fragment ->
                    if (fragment.javaClass.simpleName == "ProfileFragment") {
                        println("✅ [VipDialogFragment] 找到ProfileFragment，直接调用刷新方法")
                        // getMethod only finds a public no-argument refreshUserProfile. If that
                        // method is missing it throws, the catch runs, and the settings dialog is
                        // not dismissed.
                        val refreshMethod = fragment.javaClass.getMethod("refreshUserProfile")
                        refreshMethod.invoke(fragment)
                    }
                }
            }

            // 等待300ms确保ProfileFragment完成刷新
            println("⏳ [VipDialogFragment] 等待300ms，确保ProfileFragment完成刷新...")
            kotlinx.coroutines.delay(300)
            println("✅ [VipDialogFragment] 延迟结束，ProfileFragment应该已经刷新完成")

            // 尝试直接关闭SettingsDialogFragment
            println("🔄 [VipDialogFragment] 尝试关闭SettingsDialogFragment")
            parentFragmentManager.fragments.forEach { fragment ->
                if (fragment.javaClass.simpleName == "SettingsDialogFragment" && fragment.isVisible) {
                    println("✅ [VipDialogFragment] 找到SettingsDialogFragment，准备关闭")
                    (fragment as? androidx.fragment.app.DialogFragment)?.dismiss()
                }
            }

            // 关闭当前的VipDialogFragment
            dismiss()
        } catch (e: Exception) {
            println("❌ [VipDialogFragment] 关闭弹窗流程异常: ${e.message}")
            e.printStackTrace()
            dismiss()
        }
    }
