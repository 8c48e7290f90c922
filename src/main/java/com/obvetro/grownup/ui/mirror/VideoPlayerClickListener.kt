/*
 * Serves the video player's buttons through one listener keyed by action, and sends any unlisted
 * action code to the history page's button. The player's review callbacks are invoked here:
 * complete passes the video's URI, duration and title to recordSession, record-again calls
 * preview, and both then dismiss the dialog.
 */
package com.obvetro.grownup.ui.mirror

import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment

/**
 * 通用点击事件代理类
 * 处理视频播放页面的各种按钮点击事件（关闭、播放/暂停、重新录制、完成、视频点击）
 * 和历史页面的点击事件
 */
class VideoPlayerClickListener(
    private val fragment: DialogFragment,
    private val action: Int
) : View.OnClickListener {

    companion object {
        const val ACTION_CLOSE = 0
        const val ACTION_TOGGLE_PLAY_PAUSE = 1
        const val ACTION_RECORD_AGAIN = 2
        const val ACTION_COMPLETE = 3
        const val ACTION_VIDEO_CLICK = 4
    }

    override fun onClick(v: View?) {
        when (action) {
            // Codes 0 to 4 require a VideoPlayerDialogFragment and any other code requires a
            // MirrorPracticeHistoryDialogFragment; a mismatched fragment makes the cast throw.
            ACTION_CLOSE -> (fragment as VideoPlayerDialogFragment).dismiss()
            ACTION_TOGGLE_PLAY_PAUSE -> (fragment as VideoPlayerDialogFragment).togglePlayPause()
            ACTION_RECORD_AGAIN -> {
                with(fragment as VideoPlayerDialogFragment) {
                    // 用户点击重新录制
                    println("📹 用户点击重新录制")
                    preview?.invoke()
                    // 关闭视频播放页面
                    dismiss()
                }
            }
            ACTION_COMPLETE -> {
                with(fragment as VideoPlayerDialogFragment) {
                    // 用户点击完成，保存记录
                    println("📹 用户点击完成，保存记录")
                    // The callback runs before dismiss, while the dialog's fields are still
                    // readable; a null callback just closes the dialog.
                    recordSession?.invoke(videoUri, duration, scriptTitle)
                    
                    // 关闭视频播放页面
                    dismiss()
                }
            }
            ACTION_VIDEO_CLICK -> {
                with(fragment as VideoPlayerDialogFragment) {
                    // While playing, a tap only flashes the pause icon for 1.5 s; while paused, it
                    // resumes through togglePlayPause.
                    if (isPlaying) {
                        // 播放中：显示暂停按钮，1.5秒后自动隐藏
                        ivPlayPause.visibility = View.VISIBLE
                        ivPlayPause.postDelayed({
                            ivPlayPause.visibility = View.GONE
                        }, 1500)
                    } else {
                        // 暂停中：直接播放
                        togglePlayPause()
                    }
                }
            }
            else -> {
                // 默认行为：关闭历史页面并打开主页面
                val historyDialogFragment = fragment as MirrorPracticeHistoryDialogFragment
                
                // 关闭当前对话框
                historyDialogFragment.dismiss()
                
                // 打开镜子练习主页面
                val mainDialog = MirrorPracticeMainDialogFragment()
                val args = Bundle()
                args.putBoolean("arg_show_input_page", false)  // 不显示输入页
                mainDialog.setArguments(args)
                // The main dialog is shown on the history dialog's parent manager, so it takes
                // that dialog's place rather than nesting inside it.
                mainDialog.show(historyDialogFragment.parentFragmentManager, "MirrorPracticeMain")
            }
        }
    }
}
