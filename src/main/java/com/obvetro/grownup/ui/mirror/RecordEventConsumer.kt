/*
 * Reacts to CameraX recording events for the recording dialog. Start marks the dialog as recording
 * and stamps the start time. Finalize measures the take and then rejects it as too short, reports
 * a failure, or opens VideoPlayerDialogFragment for review. Other event types, such as status
 * updates, fall through the when untouched, and no record is saved here; ReviewVideoCallback does
 * that once the user confirms in the player.
 */
package com.obvetro.grownup.ui.mirror

import android.os.SystemClock
import androidx.camera.video.VideoRecordEvent
import androidx.core.util.Consumer
import com.obvetro.grownup.ui.about.AboutDialogCallback

/**
 * 视频录制事件消费者
 * 监听录制状态变化，处理录制完成后的操作
 */
class RecordEventConsumer(
    private val fragment: MirrorPracticeRecordDialogFragment
) : Consumer<VideoRecordEvent> {

    override fun accept(event: VideoRecordEvent) {
        when (event) {
            is VideoRecordEvent.Start -> {
                // 录制开始
                fragment.subtitleActive = true
                // elapsedRealtime is monotonic and keeps counting through deep sleep, so
                // wall-clock changes cannot skew the length computed on Finalize.
                fragment.startTimeMillis = SystemClock.elapsedRealtime()  // 记录开始时间
                fragment.updateRecordingUi(isRecording = true)
                println("📹 开始录制视频")
            }
            is VideoRecordEvent.Finalize -> {
                // 录制完成，检查 Fragment 是否还存在
                val context = fragment.context
                // Returns before the reset at the end, so a detached fragment keeps subtitleActive
                // true and its recording UI unchanged.
                if (context == null) {
                    println("📹 Fragment 已分离，无法处理录制完成事件")
                    return
                }
                
                if (!event.hasError()) {
                    // 录制成功
                    val uri = event.outputResults.outputUri
                    val uriString = uri.toString()
                    println("📹 视频录制成功: $uriString")

                    // 计算录制时长（使用开始和结束时间的差值）
                    val endTimeMillis = SystemClock.elapsedRealtime()
                    // Whole seconds by integer division: 14999 ms gives 14, which fails the
                    // 15-second check below, while 15000 ms passes. The span runs from the Start
                    // event to this callback, not from the file's own length.
                    val duration = (endTimeMillis - fragment.startTimeMillis) / 1000
                    println("📹 录制时长: ${duration}秒")

                    // 检查录制时间是否足够
                    val minDuration = 15
                    if (duration < minDuration) {
                        // 录制时间不足，提示用户
                        android.widget.Toast.makeText(
                            context,
                            "录制时间不足${minDuration}秒，请重新录制",
                            android.widget.Toast.LENGTH_LONG
                        ).show()
                        println("📹 录制时间不足: ${duration}秒 < ${minDuration}秒")
                    } else {
                        // 录制时间足够，进入视频预览页面，等待用户确认
                        println("📹 打开视频预览，等待用户确认")
                        
                        // 不自动保存，直接进入预览页面
                        // 用户点击"完成"时再保存
                        
                        // 进入视频播放页面，让用户预览视频
                        try {
                            println("📹 打开视频预览对话框: $uriString, 时长: ${duration}秒")
                            val videoPlayerDialog = VideoPlayerDialogFragment.newInstance(
                                duration.toInt(),
                                uriString,
                                fragment.script.title
                            )
                            // The player's complete button calls recordSession to save the take;
                            // its record-again button calls preview before dismissing.
                            videoPlayerDialog.recordSession = ReviewVideoCallback(fragment)
                            videoPlayerDialog.preview = AboutDialogCallback(2)
                            videoPlayerDialog.show(fragment.parentFragmentManager, "VideoPlayer")
                        } catch (e: Exception) {
                            println("📹 播放视频失败: ${e.message}")
                            android.widget.Toast.makeText(
                                fragment.requireContext(),
                                "无法播放视频",
                                android.widget.Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                } else {
                    println("📹 视频录制失败: ${event.error}")
                    android.widget.Toast.makeText(
                        context,
                        "录制失败",
                        android.widget.Toast.LENGTH_SHORT
                    ).show()
                }
                // Runs after a success, a short take and an error alike, clearing the recording
                // flag and restoring the idle UI.
                fragment.subtitleActive = false
                fragment.updateRecordingUi(isRecording = false)
            }
        }
    }
}
