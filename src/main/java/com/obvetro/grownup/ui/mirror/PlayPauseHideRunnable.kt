/*
 * Hides the video player's play/pause icon when run; both index branches do the same, so index
 * does not change the result.
 */
package com.obvetro.grownup.ui.mirror

import android.view.View

/**
 * 隐藏播放按钮 Runnable
 */
class PlayPauseHideRunnable(private val fragment: VideoPlayerDialogFragment, private val index: Int) : Runnable {

    override fun run() {
        when (index) {
            0 -> {
                fragment.ivPlayPause.visibility = View.GONE
            }
            else -> {
                fragment.ivPlayPause.visibility = View.GONE
            }
        }
    }
}
