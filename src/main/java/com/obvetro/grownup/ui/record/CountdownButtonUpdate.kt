/*
 * Shows the remaining seconds on the button and keeps it disabled and half transparent while the
 * countdown runs.
 */
package com.obvetro.grownup.ui.record

internal suspend fun DetailExplanationDialogFragment.updateCountdownButton(button: com.google.android.material.button.MaterialButton?) {
    button?.apply {
        text = "${reminderDelaySeconds}秒"
        isEnabled = false
        alpha = 0.5f
    }
}
