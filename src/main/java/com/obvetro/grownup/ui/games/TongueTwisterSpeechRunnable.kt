/*
 * Handles text-to-speech state changes for the tongue-twister fragment. The action code picks
 * completion, start or error. Start sets isSpeaking, posts a speaking task and runs two looping
 * button animators, keeping all three on the fragment. Completion and error clear isSpeaking and
 * call stopSpeakingAnimation. Completion also, for VIP users, advances to the next twister and
 * schedules it to be spoken.
 */
package com.obvetro.grownup.ui.games

import android.animation.ObjectAnimator
import android.widget.Toast

/**
 * TTS播放状态回调：0=播放完成，1=开始播放，其他=播放出错
 */
class TongueTwisterSpeechRunnable(private val fragment: TongueTwisterPracticeDialogFragment, private val text: String, private val action: Int) : Runnable {
    override fun run() {
        when (action) {
            0 -> with(fragment) {
                // 播放完成
                isSpeaking = false
                updateTtsIconTint()
                stopSpeakingAnimation()
                println("TTS: 播放完成 - $text")

                // VIP版：未到列表尾部时自动播放下一个
                val twister = currentTwister
                if (isVipUser && twister != null) {
                    // If the fragment holds no list, the full list for the current twister's level
                    // is used.
                    val twisterList = twisterList ?: TongueTwisterData.getTwistersByLevel(twister.level)
                    val currentIndex = twisterList.indexOfFirst { it.id == twister.id }
                    // For example, with 5 twisters and the current one at index 3, the next is
                    // shown and spoken. At index 4, or when the id is not found (-1), only the
                    // toast appears.
                    if (currentIndex != -1 && currentIndex < twisterList.size - 1) {
                        // 不到尾部
                        navigateTwister(1)
                        // 延迟500ms再播放
                        view?.postDelayed(ViewActionRunnable(7, fragment), 500)
                    } else {
                        Toast.makeText(context, "已播放完所有绕口令", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            1 -> with(fragment) {
                // 开始播放，应用动画效果
                isSpeaking = true
                updateTtsIconTint()
                println("TTS: 开始播放动画")

                // 启动播放动画
                val speakTask = TongueTwisterPracticeDialogFragment.SpeakingAnimTask(fragment)
                speakingAnimTask = speakTask
                btnTts.post(speakTask)

                // 按钮缩放动画
                val scaleX = ObjectAnimator.ofFloat(btnTts, "scaleX", 1f, 1.15f, 1f)
                scaleX.duration = 1000
                // Both animators repeat without end, so the references saved on the fragment are
                // the only way to stop them.
                scaleX.repeatCount = ObjectAnimator.INFINITE

                scaleX.addUpdateListener(ScaleAnimationListener(fragment, 2))
                scaleX.start()
                scaleAnimator = scaleX

                // 透明度变化动画
                val alphaAnimator = ObjectAnimator.ofFloat(btnTts, "alpha", 1f, 0.8f, 1f)
                alphaAnimator.duration = 1000
                alphaAnimator.repeatCount = ObjectAnimator.INFINITE
                alphaAnimator.start()
                this.alphaAnimator = alphaAnimator

                println("TTS: 播放动画启动完成")
                println("TTS: 开始播放 - $text")
            }
            else -> with(fragment) {
                // 播放出错
                isSpeaking = false
                updateTtsIconTint()
                stopSpeakingAnimation()
                println("TTS: 播放错误 - $text")
            }
        }
    }
}
