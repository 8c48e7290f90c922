/*
 * Handles welcome-screen button presses. Type 0 is the skip button and finishes the welcome flow
 * at once. Any other type advances the pager one page and finishes after the last page.
 */
package app.welcome

import com.obvetro.grownup.ui.welcome.WelcomeActivity

class WelcomeCallback(
    @JvmField val activity: WelcomeActivity,
    @JvmField val type: Int
) : () -> Unit {
    override fun invoke() {
        when (type) {
            0 -> {
                println("🔘 [WelcomeActivity] 跳过按钮被点击")
                activity.finishWelcome()
            }
            else -> {
                println("🔘 [WelcomeActivity] 下一页按钮被点击, 当前页: ${activity.viewPager.currentItem}")
                val nextPage = activity.viewPager.currentItem + 1
                // Example: with 3 pages, nextPage from page 2 is 3, which is not below itemCount,
                // so the flow finishes instead of paging.
                if (nextPage < activity.adapter.itemCount) {
                    activity.viewPager.currentItem = nextPage
                } else {
                    activity.finishWelcome()
                }
            }
        }
    }
}
