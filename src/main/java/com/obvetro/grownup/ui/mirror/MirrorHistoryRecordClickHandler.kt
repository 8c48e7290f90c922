/*
 * Turns a tap on a mirror-practice history record into playback of that record's video. It is
 * passed as a plain record-to-Unit function.
 */
package com.obvetro.grownup.ui.mirror

import com.obvetro.grownup.data.model.MirrorPracticeRecord

/**
 * 对镜练习历史记录项点击回调处理器
 * 播放历史录制的视频
 */
class MirrorHistoryRecordClickHandler(
    private val historyFragment: MirrorPracticeHistoryDialogFragment
) : Function1<MirrorPracticeRecord, Unit> {
    override fun invoke(record: MirrorPracticeRecord) {
        println("📹 播放历史视频: ${record.scriptTitle}, URI: ${record.videoUri}")
        
        // 使用 VideoPlayerDialogFragment 播放
        val videoPlayer = VideoPlayerDialogFragment.newInstance(
            duration = record.duration,
            videoUri = record.videoUri,
            scriptTitle = record.scriptTitle
        )
        // No review callbacks are set on this player, so it opens in history mode with the bottom
        // buttons hidden.
        videoPlayer.show(historyFragment.parentFragmentManager, "VideoPlayer")
    }
}
