/*
 * When playback ends, marks the player as stopped and shows the play icon again, so the next video
 * tap goes to togglePlayPause instead of the timed auto-hide.
 */
package com.obvetro.grownup.ui.mirror

import android.media.MediaPlayer
import android.view.View

/**
 * 视频播放完成监听器
 * 视频播放完成后更新状态，允许用户重新播放
 */
class VideoCompletionListener(private val fragment: VideoPlayerDialogFragment) : MediaPlayer.OnCompletionListener {

    override fun onCompletion(mp: MediaPlayer) {
        println("📹 视频播放完成")
        with(fragment) {
            isPlaying = false
            ivPlayPause.setImageResource(android.R.drawable.ic_media_play)
            // 播放完成后显示播放按钮，允许重新播放
            ivPlayPause.visibility = View.VISIBLE
        }
    }
}
