/*
 * Alternates the fragment's speaker button between two icons every 500 ms, rescheduling itself on
 * the button, and stops once speaking ends or the fragment leaves.
 */
package com.obvetro.grownup.ui.games

import com.obvetro.grownup.R

/**
 * TTS播放动画Runnable
 * 循环切换ic_volume_up和ic_volume_up_wave1两帧
 */
class SpeakAnimationRunnable(
    private val fragment: EnglishWordDetailDialogFragment
) : Runnable {
    private var showWaveFrame = false
    override fun run() {
        if (!fragment.isSpeaking) return
        if (!fragment.isAdded || fragment.isDetached) return
        if (showWaveFrame) {
            fragment.btnTts.setImageResource(R.drawable.ic_volume_up_wave1)
        } else {
            fragment.btnTts.setImageResource(R.drawable.ic_volume_up)
        }
        showWaveFrame = !showWaveFrame
        fragment.btnTts.postDelayed(this, 500)
    }
}
