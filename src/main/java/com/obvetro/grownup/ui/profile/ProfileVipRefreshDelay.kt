/*
 * Reloads the user header a second time, half a second later, after a VIP status change.
 */
package com.obvetro.grownup.ui.profile

import kotlinx.coroutines.delay

/**
 * 延迟刷新（抽取自 ProfileFragment）：
 * - VIP 状态变化时第二次刷新用户信息，确保 VIP 图标显示。
 */
suspend fun ProfileFragment.delayedVipRefresh() {
    // 延迟0.5秒后再次刷新
    delay(500)
    println("🔄 [ProfileFragment] 延迟刷新用户信息（第2次），确保VIP图标显示...")
    // The fragment may detach during the delay, so the views are touched only while it is still
    // added and has a view.
    if (isAdded && view != null) {
        fetchAndShowUserProfileInfo()
        println("✅ [ProfileFragment] 延迟刷新完成")
    } else {
        println("⚠️ [ProfileFragment] Fragment已销毁，跳过延迟刷新")
    }
}
