/*
 * Blinks the button as a reminder: alpha fades from 1 to 0.3 and back in 200 ms steps. When the
 * fade-out ends, DeepStudyFadeInListener starts the fade-in and chains further pulses.
 */
package com.obvetro.grownup.ui.record

import android.view.animation.AccelerateDecelerateInterpolator
import com.google.android.material.button.MaterialButton

/**
 * 深入学习按钮提醒（每3秒）
 */
internal class DeepStudyButtonReminder(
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
            
            fadeOut.addListener(DeepStudyFadeInListener(fadeIn, button))
        }
        
        // Reposting itself makes a 3000 ms loop counted from the start of this call, and a null
        // deepStudyHandler leaves the reminder at a single run.
        fragment.deepStudyHandler?.postDelayed(this, 3000)
    }
}
