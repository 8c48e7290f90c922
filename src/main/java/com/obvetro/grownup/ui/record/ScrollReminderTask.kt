/*
 * Starts blinking guidance on the detail dialog's +1 EXP and deep-study buttons. Each button gets
 * its guidance unless a stored preference flag shows it was already clicked. The EXP button is
 * also skipped when the fragment reports the EXP as claimed. Each reminder runs on a main-looper
 * Handler whose handler and runnable are stored on the fragment.
 */
package com.obvetro.grownup.ui.record

import android.os.Handler
import android.os.Looper
import com.obvetro.grownup.R
import kotlinx.coroutines.delay

/**
 * 滚动提醒和按钮引导
 */
internal class ScrollReminderTask(private val fragment: DetailExplanationDialogFragment) {
    
    suspend fun run() {
        // If the fragment has no view after the pause, both lookups return null and no guidance
        // starts.
        delay(300) // 短暂延迟
        val btnExpPlusOne = fragment.view?.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_add_exp_1)
        val btnDeepStudy = fragment.view?.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_deep_study)
        
        // 如果按钮引用为null,直接返回
        if (btnExpPlusOne == null || btnDeepStudy == null) {
            println("⚠️ [DetailExplanation] 按钮未找到,跳过引导")
            return
        }
        
        // 检查 SharedPreferences 中是否已点击过按钮
        val themeManager = com.obvetro.grownup.ui.theme.ThemeManager(fragment.requireContext())
        val prefs = themeManager.preferences
        val expButtonClicked = prefs.getBoolean("detail_exp_button_clicked", false)
        val deepStudyButtonClicked = prefs.getBoolean("detail_deep_study_button_clicked", false)
        
        // 检查EXP是否已被领取
        val isExpAlreadyClaimed = fragment.isExpClaimed
        
        // +1 EXP 按钮:如果未被领取且未曾点击过，启动闪烁引导
        if (!expButtonClicked && !isExpAlreadyClaimed) {
            // The fragment's stop method is called before the fields are overwritten with a new
            // handler and runnable. After this, the fragment holds only the latest pair.
            fragment.stopExpReminder()
            val handler = Handler(Looper.getMainLooper())
            fragment.expReminderHandler = handler
            val runnable = ExpButtonReminder(btnExpPlusOne, fragment)
            fragment.expReminderRunnable = runnable
            handler.post(runnable)
            println("✨ [DetailExplanation] 启动+1 EXP按钮闪烁动画")
        } else if (isExpAlreadyClaimed) {
            println("⏸️ [DetailExplanation] 本次会话已获取经验值，跳过+1 EXP按钮闪烁")
        }
        
        // 深度研读按钮:如果未曾点击过，启动闪烁引导
        if (!deepStudyButtonClicked) {
            // The deep-study reminder ignores the EXP claim state and depends only on its own
            // click flag.
            fragment.stopDeepStudyReminder()
            val handler = Handler(Looper.getMainLooper())
            fragment.deepStudyHandler = handler
            val runnable = DeepStudyButtonReminder(btnDeepStudy, fragment)
            fragment.deepStudyRunnable = runnable
            handler.post(runnable)
            println("✨ [DetailExplanation] 启动深度研读按钮闪烁动画")
        }
    }
}
