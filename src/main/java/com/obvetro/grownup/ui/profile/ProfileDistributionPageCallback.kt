/*
 * Keeps the small chart-type toggle in step with the swiped ViewPager2 page. It stores the page
 * index in the "ProfileFragment" preferences, then asks the fragment to redraw its charts.
 */
package com.obvetro.grownup.ui.profile

import android.content.Context
import androidx.viewpager2.widget.ViewPager2
import com.obvetro.grownup.R

/**
 * ViewPager2 页面切换监听器
 */
class ProfileDistributionPageCallback(val fragment: ProfileFragment) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        // Page 0 maps to the bar button and page 1 to the pie button. Any other index falls back
        // to bar.
        val buttonId = when (position) {
            0 -> R.id.btn_bar_small
            1 -> R.id.btn_pie_small
            else -> R.id.btn_bar_small
        }
        fragment.toggleChartTypeSmall.check(buttonId)
        // 保存最后选中的图表类型
        val prefs = fragment.requireContext().getSharedPreferences("ProfileFragment", Context.MODE_PRIVATE)
        // The raw position is saved rather than the button id. apply writes asynchronously, so the
        // page switch is not blocked.
        prefs.edit().putInt("last_chart_type", position).apply()
        fragment.updateChartsBySelectedType()
    }
}
