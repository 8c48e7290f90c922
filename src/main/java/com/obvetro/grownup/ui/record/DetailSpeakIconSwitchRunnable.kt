/*
 * Alternates the speak icon between the wave1 drawable and the fragment's speakIconRes every 500
 * ms, and stops rescheduling itself once isSpeaking is false or speakButton is null.
 */
package com.obvetro.grownup.ui.record

import com.obvetro.grownup.R

internal class DetailSpeakIconSwitchRunnable(
    private val fragment: DetailExplanationDialogFragment,
    private val icon: android.widget.ImageButton
) : Runnable {
    private var waveShown = false
    override fun run() {
        if (!fragment.isSpeaking || fragment.speakButton == null) return
        if (waveShown) {
            icon.setImageResource(R.drawable.ic_volume_up_wave1)
        } else {
            icon.setImageResource(fragment.speakIconRes)
        }
        waveShown = !waveShown
        icon.postDelayed(this, 500)
    }
}
