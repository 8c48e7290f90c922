/*
 * Handles a pull-to-refresh. It asks the user service to refresh, then reloads the header through
 * fetchAndShowUserProfileInfo.
 */
package com.obvetro.grownup.ui.profile

/**
 * 刷新用户信息（抽取自 ProfileFragment）：
 * - 下拉刷新入口，刷新后重新加载用户信息到 UI。
 */
suspend fun ProfileFragment.refreshUserProfileInfo() {
    try {
        println("🔄 [ProfileFragment] 开始刷新用户信息...")
        // 刷新用户信息
        userService.refreshUserInfo()
        println("✅ [ProfileFragment] 用户信息刷新成功")

        // 重新加载用户信息
        fetchAndShowUserProfileInfo()
    } catch (e: Exception) {
        println("❌ [ProfileFragment] 刷新用户信息异常: ${e.message}")
        e.printStackTrace()
    } finally {
        // This runs in finally, so the spinner stops on both success and failure. A thrown refresh
        // skips the reload.
        swipeRefreshLayout.isRefreshing = false
        println("🔄 [ProfileFragment] 刷新动画已停止")
    }
}
