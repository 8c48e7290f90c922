/*
 * Restores the button to an enabled, fully opaque "+1 EXP" state once waiting ends; a null button
 * is ignored.
 */
package com.obvetro.grownup.ui.record

internal suspend fun DetailExplanationDialogFragment.enableCountdownButton(button: com.google.android.material.button.MaterialButton?) {
    button?.apply {
        text = "+1 EXP"
        isEnabled = true
        alpha = 1.0f
    }
    println("⏰ [倒计时] 倒计时结束，按钮已启用")
}
