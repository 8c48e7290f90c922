/*
 * Refreshes the dashboard and profile fragments when they exist. An added fragment reloads at
 * once, while a profile fragment that isn't added is only flagged with needsRefresh.
 */
package com.obvetro.grownup.ui

/**
 * 刷新首页数据
 */
fun MainActivity.refreshDashboardData() {
    println("🔄 [MainActivity] refreshDashboardData() 被调用")
    dashboardFragment?.let {
        println("🔄 [MainActivity] DashboardFragment存在: isAdded=${it.isAdded}, isVisible=${it.isVisible}")
        // A dashboard that isn't added is skipped and gets no deferred refresh, unlike the profile
        // fragment below.
        if (it.isAdded) {
            it.refreshData()
            println("✅ [MainActivity] 成功刷新首页数据")
        } else {
            println("⚠️ [MainActivity] DashboardFragment未添加，无法刷新")
        }
    } ?: println("⚠️ [MainActivity] DashboardFragment为null，无法刷新")

    // 同时刷新我的页面
    profileFragment?.let {
        if (it.isAdded) {
            it.refreshData()
            println("✅ [MainActivity] 同时刷新我的页面数据")
        } else {
            // 即使没有add，也标记需要刷新
            it.needsRefresh = true
            println("标记我的页面需要刷新")
            println("🔄 [MainActivity] ProfileFragment未添加，标记需要刷新")
        }
    }
}
