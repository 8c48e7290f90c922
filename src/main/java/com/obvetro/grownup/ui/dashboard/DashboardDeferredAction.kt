/*
 * Runs one of several deferred dashboard actions, chosen by the type code, when invoked as a
 * Function0. Types 0 and unknown codes return the level, type 2 returns a view-model factory, and
 * the other types return Unit.
 */
package com.obvetro.grownup.ui.dashboard

class DashboardDeferredAction(
    private val first: DashboardFragment,
    private val type: Int
) : Function0<Any> {
    override fun invoke(): Any {
        return when (type) {
            0 -> first.userLevel
            1 -> {
                // 延迟200ms执行
                first.view?.postDelayed(DashboardDelayedTask(5, first), 200)
                Unit
            }
            2 -> {
                DashboardViewModelFactory(first.requireContext())
            }
            3 -> {
                TitleDisplayDialogFragment().show(first.parentFragmentManager, "TitleDisplayDialog")
                println("显示称号详情弹窗")
            }
            4 -> {
                first.showDailyQuoteDialog(false)
                println("📜 [DailyQuote] 用户点击每日语录文本（淡入动画）")
            }
            5 -> {
                println("✅ [InteractiveGuide] 交互式引导完成")

                // 重置欢迎引导显示标志
                first.welcomeGuideShowing = false
                println("🎯 [WelcomeGuide] 重置引导显示标志为 false")
            }
            else -> first.userLevel
        }
    }
}
