/*
 * On a MediaPlayer error, logs the codes, hides the loading spinner and shows a toast. Returning
 * true marks the error as handled, so MediaPlayer does not also call its OnCompletionListener.
 */
package com.obvetro.grownup.ui.mirror

import android.media.MediaPlayer
import android.view.View

/**
 * 视频播放错误监听器
 * 当视频播放出错时 Toast 提示用户
 */
class VideoErrorListener(private val fragment: VideoPlayerDialogFragment) : MediaPlayer.OnErrorListener {

    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        println("📹 视频播放错误: what=$what, extra=$extra")
        with(fragment) {
            progressBar.visibility = View.GONE
            android.widget.Toast.makeText(
                requireContext(),
                "视频播放失败",
                android.widget.Toast.LENGTH_SHORT
            ).show()
        }
        return true
    }
}
