/*
 * Routes every button on the recording page through one listener, and the action code picks the
 * behaviour. Codes 0–2, 6 and any unlisted code set playback speed, 3 handles back, 4 starts or
 * stops recording, and 5 toggles the speed menu. The fragment's subtitleActive flag serves as the
 * is-recording state; RecordEventConsumer sets it on Start and clears it on Finalize, so this
 * class only reads it.
 */
package com.obvetro.grownup.ui.mirror

import android.view.View
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * 录制页面点击事件代理类
 * 处理页面中各个按钮的点击事件
 */
class MirrorRecordClickListener(
    private val recordFragment: MirrorPracticeRecordDialogFragment,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            // 速度选择按钮
            0 -> recordFragment.applySpeed(1.0f, "1.0x")   // 正常
            1 -> recordFragment.applySpeed(1.2f, "1.2x")   // 稍快
            2 -> recordFragment.applySpeed(1.4f, "1.4x")   // 最快
            // 返回按钮
            3 -> {
                // While recording, back asks for confirmation and hands stopping to
                // StopRecordingClickListener; otherwise it returns straight to the script page.
                if (recordFragment.subtitleActive) {
                    val builder = MaterialAlertDialogBuilder(recordFragment.requireContext())
                    builder.setTitle("提示")
                    builder.setMessage("正在录制中，确定要返回吗？")
                    builder.setPositiveButton("确定", StopRecordingClickListener(recordFragment))
                    builder.setNegativeButton("取消", null)
                    builder.show()
                } else {
                    recordFragment.returnToScriptPage()
                }
            }
            // 录制按钮
            4 -> {
                println("📹 录制按钮被点击，当前录制状态: ${recordFragment.subtitleActive}")
                
                if (recordFragment.subtitleActive) {
                    // 当前正在录制，点击停止
                    recordFragment.recording?.stop()
                    recordFragment.recording = null
                } else {
                    // 未录制，显示倒计时
                    println("📹 开始倒计时")
                    
                    // Disabling the button keeps a second tap from starting another countdown
                    // while this one runs.
                    recordFragment.fabRecord.isEnabled = false
                    recordFragment.scriptCard.visibility = View.GONE
                    recordFragment.tvCountdown.visibility = View.VISIBLE
                    recordFragment.subtitleContainer.visibility = View.VISIBLE
                    recordFragment.speedControlContainer.visibility = View.VISIBLE  // 显示速度选择按钮
                    
                    // 立即显示第一行字幕
                    val lines = recordFragment.subtitleLines
                    // Shows the first two script lines before recording begins; with one line the
                    // second row is blanked, and with none both rows keep their old text.
                    if (lines.isNotEmpty()) {
                        recordFragment.currentLineIndex = 0
                        recordFragment.tvSubtitleBgLine1.text = lines[0]
                        recordFragment.tvSubtitleLine1.text = lines[0]
                        if (lines.size > 1) {
                            recordFragment.tvSubtitleLine2.text = lines[1]
                        } else {
                            recordFragment.tvSubtitleLine2.text = ""
                        }
                        println("📝 倒计时期间显示第一行字幕: ${lines[0]}")
                    }
                    
                    // Timeline: "3" shows at once, "2" after 1 s and "1" after 2 s. At 3 s the
                    // runnable reaches 0, shows the start text and fades out over 200 ms, and only
                    // then calls startRecording, so capture begins about 3.2 s after the tap.
                    var countdown = 3
                    recordFragment.tvCountdown.text = countdown.toString()
                    recordFragment.tvCountdown.scaleX = 0f
                    recordFragment.tvCountdown.scaleY = 0f
                    recordFragment.tvCountdown.animate().scaleX(1.2f).scaleY(1.2f).setDuration(300).start()
                    
                    val countdownRunnable = object : Runnable {
                        override fun run() {
                            countdown--
                            if (countdown > 0) {
                                recordFragment.tvCountdown.text = countdown.toString()
                                recordFragment.tvCountdown.scaleX = 0f
                                recordFragment.tvCountdown.scaleY = 0f
                                recordFragment.tvCountdown.animate().scaleX(1.2f).scaleY(1.2f).setDuration(300).start()
                                // Re-posts itself on the fragment's subtitleHandler, so removing
                                // callbacks from that handler also halts the countdown.
                                recordFragment.subtitleHandler.postDelayed(this, 1000)
                            } else {
                                recordFragment.tvCountdown.text = "开始!"
                                recordFragment.tvCountdown.animate().alpha(0f).setDuration(200).withEndAction {
                                    recordFragment.tvCountdown.visibility = View.GONE
                                    recordFragment.startRecording()
                                }.start()
                            }
                        }
                    }
                    recordFragment.subtitleHandler.postDelayed(countdownRunnable, 1000)
                }
            }
            // 速度菜单展开/收缩按钮
            5 -> {
                recordFragment.speedOptionsShown = !recordFragment.speedOptionsShown
                if (recordFragment.speedOptionsShown) {
                    recordFragment.speedOptionsList.visibility = View.VISIBLE
                    println("📝 速度菜单已展开")
                } else {
                    recordFragment.speedOptionsList.visibility = View.GONE
                    println("📝 速度菜单已收缩")
                }
            }
            // 速度选项列表中的按钮
            6 -> recordFragment.applySpeed(0.8f, "0.8x")   // 慢
            else -> recordFragment.applySpeed(0.9f, "0.9x")   // 稍慢
        }
    }
}
