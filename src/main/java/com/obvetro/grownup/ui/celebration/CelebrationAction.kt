/*
 * Runs one of three unrelated UI actions, chosen by kind. Each branch casts the three constructor
 * values to its own types, so callers must pass them in that branch's order or invoke fails with a
 * ClassCastException. One branch removes the celebration overlay and reports completion. One
 * records a tap on an attribute's reference button and forwards it to the dashboard. The last
 * saves the theme choices and relaunches the app's task.
 */
package com.obvetro.grownup.ui.celebration

import android.os.Handler
import android.os.Looper
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.ui.dashboard.AttributesAdapter
import com.obvetro.grownup.ui.settings.ThemeSelectionDialogFragment
import com.obvetro.grownup.ui.theme.ThemeManager

// kind 0：移除庆祝动画视图；1：点击“参”按钮；其他：应用主题设置并重启界面
class CelebrationAction(val receiver: Any?, val secondary: Any?, val tertiary: Any?, val kind: Int) : Function0<Unit> {

    override fun invoke() {
        when (kind) {
            0 -> {
                val container = receiver as android.view.ViewGroup
                val animationEffectView = secondary as android.widget.FrameLayout
                val onFinished = tertiary as kotlin.jvm.functions.Function0<kotlin.Unit>
                // A failed removal is only logged. onFinished still runs afterwards, so completion
                // is reported even if the view stayed attached.
                try {
                    container.removeView(animationEffectView)
                    println("✅ [CelebrationAnimation] 动画视图已从 DecorView 移除")
                } catch (e: Exception) {
                    println("⚠️ [CelebrationAnimation] 移除动画视图失败: ${e.message}")
                }
                // 调用播放完成回调
                onFinished.invoke()
                return
            }
            1 -> {
                val holder = receiver as AttributesAdapter.AttributeViewHolder
                val adapter = secondary as AttributesAdapter
                val attr = tertiary as AttributeType
                holder.stopReminder()
                val themeManager = com.obvetro.grownup.ui.theme.ThemeManager(adapter.context)
                // Each attribute gets its own flag: an attribute named A is stored under
                // examples_button_clicked_A.
                val key = "examples_button_clicked_" + attr.name
                themeManager.preferences.edit().putBoolean(key, true).apply()
                println("📝 [ThemeManager] 标记" + attr.name + "维度的'参'按钮已点击")
                adapter.dashboardCallbackD.invoke(attr)
                println("📚 点击了" + attr.displayName + "的活动参考按钮，已停止提醒动画")
                return
            }
            else -> {
                val dialogFragment = receiver as ThemeSelectionDialogFragment
                val applyDialog = secondary as androidx.appcompat.app.AlertDialog
                val activity = tertiary as androidx.fragment.app.FragmentActivity
                val themeManager = dialogFragment.themeManager
                // An out-of-range index such as -1 or themeColors.size is not written, so the
                // stored theme_color keeps its old value.
                if (dialogFragment.selectedColor >= 0 && dialogFragment.selectedColor < ThemeManager.themeColors.size) {
                    themeManager.preferences.edit().putInt("theme_color", dialogFragment.selectedColor).apply()
                }
                // Following the system always passes isNight false, so the night radio button is
                // ignored in that case.
                if (dialogFragment.rbFollowSystem.isChecked) {
                    val isAuto = true
                    val isNight = false
                    themeManager.applyTheme(isNight, isAuto)
                    // getOrNull keeps logging from throwing when selectedColor is out of range;
                    // the name then prints as null.
                    android.util.Log.d("ThemeSelection", "应用新设置: 主题色=" + ThemeManager.themeColors.getOrNull(dialogFragment.selectedColor)?.name + ", 跟随系统=" + isAuto)
                } else {
                    val isAuto = false
                    val isNight = dialogFragment.rbNightMode.isChecked
                    themeManager.applyTheme(isNight, isAuto)
                    android.util.Log.d("ThemeSelection", "应用新设置: 主题色=" + ThemeManager.themeColors.getOrNull(dialogFragment.selectedColor)?.name + ", 夜间模式=" + isNight)
                }
                applyDialog.dismiss()
                dialogFragment.dismiss()
                val intent = activity.packageManager.getLaunchIntentForPackage(activity.packageName)
                // With no launch intent nothing is relaunched and the activity stays open,
                // although the settings above are already saved.
                if (intent != null) {
                    intent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                    // NEW_TASK together with CLEAR_TASK clears the existing task, so the activity
                    // is created fresh under the new theme.
                    intent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    val handler = Handler(Looper.getMainLooper())
                    // The relaunch is posted 100 ms ahead, while finish() runs at once, so the
                    // current activity is finishing before the runnable fires.
                    handler.postDelayed(RestartActivityRunnable(activity, intent), 100L)
                    activity.finish()
                }
                return
            }
        }
    }

}
