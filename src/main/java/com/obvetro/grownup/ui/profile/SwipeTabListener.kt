/*
 * Turns a horizontal swipe on a view into a one-step change of the fragment's main tab.
 * ACTION_DOWN records the start point in FloatRef holders passed in by the caller, and ACTION_UP
 * measures the distance from it. The listener returns false on down and on taps so the view keeps
 * handling them.
 */
package com.obvetro.grownup.ui.profile

import android.view.MotionEvent
import android.view.View
import kotlin.jvm.internal.Ref
import kotlin.math.abs

class SwipeTabListener(
    private val startX: Ref.FloatRef,
    private val startY: Ref.FloatRef,
    private val fragment: ProfileFragment
) : View.OnTouchListener {
    /**
     * E.g. a move of -150px across and 40px down on tab 0 of 3 counts as a swipe and selects tab
     * 1.
     */
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startX.element = event.x
                startY.element = event.y
                return false
            }
            MotionEvent.ACTION_UP -> {
                val endX = event.x
                val endY = event.y
                val deltaX = endX - startX.element
                val deltaY = endY - startY.element
                
                // 判断是否为水平滑动（水平距离大于垂直距离，且滑动距离超过阈值）
                if (abs(deltaX) > abs(deltaY) && abs(deltaX) > 100) {
                    val currentTabPosition = fragment.tabLayoutMain.selectedTabPosition
                    if (deltaX > 0 && currentTabPosition > 0) {
                        // 向右滑动，切换到上一个标签
                        val previousTabIndex = currentTabPosition - 1
                        val previousTab = fragment.tabLayoutMain.getTabAt(previousTabIndex)
                        fragment.tabLayoutMain.selectTab(previousTab, true)
                        return true
                    } else if (deltaX < 0 && currentTabPosition < fragment.tabLayoutMain.getTabCount() - 1) {
                        // 向左滑动，切换到下一个标签
                        val nextTabIndex = currentTabPosition + 1
                        val nextTab = fragment.tabLayoutMain.getTabAt(nextTabIndex)
                        fragment.tabLayoutMain.selectTab(nextTab, true)
                        return true
                    }
                    // A qualifying swipe at the first or last tab changes nothing but is still
                    // consumed.
                    return true
                }
                return false
            }
            else -> return false
        }
    }
}
