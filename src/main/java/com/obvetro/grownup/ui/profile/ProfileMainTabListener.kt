/*
 * Handles a top-tab selection by showing the matching profile section and saving the tab index
 * under "last_selected_tab" in the "ProfileFragment" preferences. It then switches the tab's
 * content. A null tab is ignored.
 */
package com.obvetro.grownup.ui.profile

import android.content.Context
import com.google.android.material.tabs.TabLayout

/**
 * 顶部分类切换监听（口算练习 / 能力提升）
 */
class ProfileMainTabListener(val fragment: ProfileFragment) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.let {
            val position = it.position
            fragment.switchProfileVisibility(position)
            // 保存最后选中的tab
            fragment.requireContext().getSharedPreferences("ProfileFragment", Context.MODE_PRIVATE)
                .edit()
                .putInt("last_selected_tab", position)
                .apply()
            fragment.switchTab(position)
        }
    }

    /**
     * Unselect and reselect need no handling.
     */
    override fun onTabUnselected(tab: TabLayout.Tab?) {}

    override fun onTabReselected(tab: TabLayout.Tab?) {}
}
