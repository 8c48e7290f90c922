/*
 * Starts playback once the video is prepared, after fitting it into the TextureView and mirroring
 * it horizontally through a transform matrix. It hides the spinner, then sets isPlaying and the
 * pause icon that the click and completion listeners read.
 */
package com.obvetro.grownup.ui.mirror

import android.graphics.Matrix
import android.media.MediaPlayer
import android.view.View

/**
 * 视频准备完成监听器
 * 视频准备好播放后开始播放
 */
class VideoPreparedListener(private val fragment: VideoPlayerDialogFragment) : MediaPlayer.OnPreparedListener {

    override fun onPrepared(mp: MediaPlayer) {
        println("📹 视频准备完成，视频尺寸: ${mp.videoWidth}x${mp.videoHeight}")
        fragment.progressBar.visibility = View.GONE

        // 调整 TextureView 以适应视频尺寸（FIT_CENTER 模式）
        with(fragment) {
            // 视频尺寸与视图尺寸
            val videoWidth = mp.videoWidth
            val videoHeight = mp.videoHeight
            val viewWidth = textureView.width
            val viewHeight = textureView.height
            
            println("📹 调整TextureView: viewSize=${viewWidth}x${viewHeight}, videoSize=${videoWidth}x${videoHeight}")
            
            // 计算宽高比
            val videoAspectRatio = videoWidth.toFloat() / videoHeight
            val viewAspectRatio = viewWidth.toFloat() / viewHeight
            
            println("📹 宽高比: video=$videoAspectRatio, view=$viewAspectRatio")
            
            // 计算缩放比例，使视频完整显示（Fit模式）
            // 根据视频和视图的宽高比，计算需要缩放的比例
            val scaleX: Float
            val scaleY: Float
            
            // A TextureView stretches the video to fill the view, so one axis is shrunk to restore
            // the video's shape. Example: a 1280x720 video in a 1080x1920 view has ratios 1.78 and
            // 0.56, so scaleY = (1080/1280)·(720/1920) ≈ 0.316, which shows about 607 px of
            // height, the same as 1080·720/1280. Equal ratios give a scale of 1.
            if (videoAspectRatio > viewAspectRatio) {
                // 视频更宽，缩放Y轴以适应宽度
                scaleX = 1.0f
                scaleY = (viewWidth.toFloat() / videoWidth) * (videoHeight.toFloat() / viewHeight)
            } else {
                // 视频更高或相等，缩放X轴以适应高度
                scaleY = 1.0f
                scaleX = (viewHeight.toFloat() / videoHeight) * (videoWidth.toFloat() / viewWidth)
            }
            
            println("📹 计算缩放比例: scaleX=$scaleX, scaleY=$scaleY")
            
            // 创建变换矩阵
            val matrix = Matrix()
            
            // 先居中
            matrix.postTranslate(-viewWidth / 2f, -viewHeight / 2f)
            
            // 应用缩放
            matrix.postScale(scaleX, scaleY)
            
            // 应用水平翻转（镜像效果）
            matrix.postScale(-1f, 1f)
            
            // 平移回中心
            matrix.postTranslate(viewWidth / 2f, viewHeight / 2f)
            
            println("📹 应用水平翻转变换矩阵（FIT_CENTER模式）")
            textureView.setTransform(matrix)

            // 开始播放
            mp.start()
            isPlaying = true
            ivPlayPause.setImageResource(android.R.drawable.ic_media_pause)
        }
    }
}
