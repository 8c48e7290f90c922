/*
 * Function object that acts on a tab code. 0 refreshes the dashboard after a data restore notice.
 * 1 to 4 pick the dashboard, tools, record or reference tab, and any other value picks profile.
 * Each tab case highlights the tab first, then switches the shown fragment, creating it if needed.
 */
package com.obvetro.grownup.ui

import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.obvetro.grownup.R
import com.obvetro.grownup.ui.profile.ProfileFragment
import com.obvetro.grownup.ui.tools.ToolsFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TabNavigationAction(private val activity: MainActivity, private val tabIndex: Int) : () -> Unit {
    override fun invoke() {
        val mainActivity = activity
        when (tabIndex) {
            0 -> {
                // 收到数据恢复完成通知后刷新首页
                mainActivity.lifecycleScope.launch(Dispatchers.Main) {
                    Log.d("MainActivity", "🔄 收到数据恢复完成通知，开始刷新首页...")
                    mainActivity.refreshDashboardData()
                }
            }
            1 -> {
                mainActivity.selectTab(R.id.nav_dashboard)
                mainActivity.switchToFragment(mainActivity.getOrCreateDashboardFragment())
            }
            2 -> {
                mainActivity.selectTab(R.id.nav_tools)
                // Tools and profile fragments are created here and stored on the activity, so
                // later switches reuse the same instance; the other tabs rely on getOrCreate
                // helpers.
                if (mainActivity.toolsFragment == null) {
                    mainActivity.toolsFragment = ToolsFragment()
                }
                mainActivity.switchToFragment(mainActivity.toolsFragment!!)
            }
            3 -> {
                mainActivity.selectTab(R.id.nav_record)
                mainActivity.switchToFragment(mainActivity.getOrCreateRecordFragment())
            }
            4 -> {
                mainActivity.selectTab(R.id.nav_reference)
                mainActivity.switchToFragment(mainActivity.getOrCreateReferenceFragment())
            }
            else -> {
                mainActivity.selectTab(R.id.nav_profile)
                if (mainActivity.profileFragment == null) {
                    mainActivity.profileFragment = ProfileFragment()
                }
                mainActivity.switchToFragment(mainActivity.profileFragment!!)
            }
        }
    }
}
