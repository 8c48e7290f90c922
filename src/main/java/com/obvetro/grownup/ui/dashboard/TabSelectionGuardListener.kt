/*
 * A tab listener that throws NullPointerException when the selected tab is null and otherwise does
 * nothing on select, unselect or reselect.
 */
package com.obvetro.grownup.ui.dashboard

import com.google.android.material.tabs.TabLayout

class TabSelectionGuardListener : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab?) {
        if (tab == null) {
            throw NullPointerException()
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        // 此处是故意的空实现
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {}
}
