/*
 * Blinks the Exp button as a reminder: alpha fades from 1 to 0.3 and back in 200 ms steps. When
 * the fade-out ends, ExpFadeInListener starts the fade-in and chains two more blinks.
 */
package com.obvetro.grownup.ui.record

import android.view.animation.AccelerateDecelerateInterpolator
import com.google.android.material.button.MaterialButton

/**
 * Exp 按钮提醒（每3秒）
 */
internal class ExpButtonReminder(
    private val button: MaterialButton,
    private val fragment: DetailExplanationDialogFragment
) : Runnable {
    override fun run() {
        android.animation.ObjectAnimator.ofFloat(button, "alpha", 1f, 0.3f).apply {
            duration = 200
            interpolator = AccelerateDecelerateInterpolator()
        }.let { fadeOut ->
            val fadeIn = android.animation.ObjectAnimator.ofFloat(button, "alpha", 0.3f, 1f).apply {
                duration = 200
                interpolator = AccelerateDecelerateInterpolator()
            }
            
            fadeOut.start()
            
            fadeOut.addListener(ExpFadeInListener(fadeIn, button))
        }
        
        // Reposting itself repeats the reminder every 3000 ms from this call, and a null
        // expReminderHandler leaves it at one run.
        fragment.expReminderHandler?.postDelayed(this, 3000)
    }
}
