/*
 * Runnable that does one deferred MainActivity action, picked by an integer code. 0 relaunches the
 * app and kills the current process. 1 to 3 reapply the status bar color and differ only in their
 * log text. Any other value shows the dashboard's welcome guide or daily quote;
 * PrivacyAgreedListener posts it with code 4 for this.
 */
package com.obvetro.grownup.ui

import android.content.Intent
import android.util.Log

class MainActivityDelayedTask(private val activity: MainActivity, private val actionId: Int) : Runnable {
    override fun run() {
        val mainActivity = activity
        when (actionId) {
            0 -> {
                Log.d("MainActivity", "🔄 正在重启应用...")
                // getLaunchIntentForPackage may return null, and then nothing happens: no
                // relaunch, no finish and no process kill.
                val intent = mainActivity.packageManager.getLaunchIntentForPackage(mainActivity.packageName)
                intent?.let {
                    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // Together these flags start the launch activity in a fresh task and clear the
                    // existing back stack.
                    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    mainActivity.startActivity(it)
                    mainActivity.finish()
                    // Killing our own pid after starting the new activity makes the relaunched app
                    // begin in a new process.
                    android.os.Process.killProcess(android.os.Process.myPid())
                }
            }
            1 -> {
                mainActivity.applyStatusBarColor()
                println("🔧 [MainActivity] 延迟100ms重新设置状态栏")
            }
            2 -> {
                mainActivity.applyStatusBarColor()
                println("🔧 [MainActivity] 延迟300ms重新设置状态栏")
            }
            3 -> {
                mainActivity.applyStatusBarColor()
                println("👁️ [MainActivity] 窗口焦点恢复后500ms再次设置Dashboard状态栏")
            }
            else -> {
                println("📜 [MainActivity] 尝试触发每日语录显示")
                val dashboardFragment = mainActivity.dashboardFragment
                dashboardFragment?.let {
                    println("📜 [DailyQuote] triggerDailyQuoteIfNeeded 被调用")
                    it.updateDailyQuoteText()
                    // guide_completed defaults to false, so a user with no saved guide state
                    // counts as new.
                    val prefs = it.requireContext().getSharedPreferences("interactive_guide_state", android.content.Context.MODE_PRIVATE)
                    val completed = prefs.getBoolean("guide_completed", false)
                    if (!completed) {
                        // welcomeGuideShowing stops a second guide from opening when this runs
                        // while the guide is already on screen.
                        if (it.welcomeGuideShowing) {
                            println("🎯 [WelcomeGuide] 引导正在显示中，跳过重复调用（隐私协议触发）")
                        } else {
                            println("🎯 [WelcomeGuide] 检测到新用户，显示新手引导而非每日语录（隐私协议同意后触发）")
                            it.showWelcomeGuide()
                            // The quote is marked shown even though the guide replaced it, so it
                            // won't pop up later that same day.
                            it.dailyQuoteManager.markShownToday()
                        }
                    } else {
                        // A user who has finished the guide gets the quote only when
                        // dailyQuoteManager says it hasn't been shown today.
                        if (it.dailyQuoteManager.shouldShowToday()) {
                            println("📜 [DailyQuote] 显示每日语录（隐私协议同意后触发）")
                            it.showDailyQuoteDialog(true)
                            it.dailyQuoteManager.markShownToday()
                        } else {
                            println("📜 [DailyQuote] 今日已显示过语录，跳过")
                        }
                    }
                }
            }
        }
    }
}
