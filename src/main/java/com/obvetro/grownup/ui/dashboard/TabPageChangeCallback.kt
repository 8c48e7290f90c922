/*
 * Reacts when the dashboard page changes. On the first page it reattaches a sort-order listener to
 * the attributes tab. It recolours the tabs at once and again 50 ms later, updates the search
 * icon, and reloads data for the skills or tasks page on the next message-loop pass.
 */
package com.obvetro.grownup.ui.dashboard

/**
 * ViewPager页面切换回调
 */
class TabPageChangeCallback(private val fragment: DashboardFragment) : androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback() {
    
    override fun onPageSelected(position: Int) {
        // 当页面切换时，设置当前fragment的排序监听器
        println("📄 [ViewPager2] 页面已切换到: position=$position")
        
        // 只处理第一个tab（属性页面）的排序监听器设置
        if (position == 0) {
            // 只设置属性页面的排序变化监听器
            fragment.attributesTabFragment?.let {
                // A new DashboardLevelObserver replaces the previous one on every visit to page 0;
                // nothing happens if the attributes fragment is null.
                it.orderListener = com.obvetro.grownup.ui.dashboard.DashboardLevelObserver(fragment, 3)
                println("✅ [AttributesTabFragment] 已设置排序变化监听器")
                println("🔄 [DashboardFragment] 重新设置维度排序监听器")
            }
        }
        
        // 更新 tab 颜色（选中状态与未选中状态）
        fragment.updateTabColors(fragment.tabLayout, position)
        
        // 延迟再次更新颜色
        fragment.viewPager.postDelayed({
            // Runs on the view pager's handler 50 ms after selection, repainting with the position
            // captured at that time.
            println("🎨 [颜色更新-延迟] 延迟更新Tab颜色: position=$position")
            fragment.updateTabColors(fragment.tabLayout, position)
        }, 50)
        
        // 立即更新搜索图标的显示状态
        fragment.updateSearchIconVisibility(position)
        
        // 延迟刷新当前页面
        fragment.viewPager.post {
            // Positions outside 0 to 2 match no branch, and a null skills or tasks fragment skips
            // its reload.
            when (position) {
                0 -> {
                    // 属性页面 - 属性数据会自动更新，不需要额外刷新
                    println("🔄 刷新属性页面数据")
                }
                1 -> {
                    // 技能页面 - 刷新技能页面的数据
                    println("🔄 刷新技能页面数据")
                    fragment.skillsTabFragment?.loadSkillsData()
                }
                2 -> {
                    // 任务页面 - 刷新任务页面的数据
                    println("🔄 刷新任务页面数据")
                    fragment.tasksTabFragment?.loadTaskData()
                }
            }
        }
    }
}
