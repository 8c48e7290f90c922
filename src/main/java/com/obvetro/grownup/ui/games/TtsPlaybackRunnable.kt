/*
 * Runs speech playback steps for the English word detail dialog, one step per action code. Codes 0
 * and 1 clear the speaking state after an error or a normal finish. Code 2 marks speaking and
 * starts the button animations. Codes 3 and 4 form a VIP auto-advance chain: a finish posts 3
 * after 500 ms, which moves to the next word and posts 4 after 800 ms to speak it, so each spoken
 * word can lead to the next.
 */
package com.obvetro.grownup.ui.games

import android.animation.ObjectAnimator
import android.widget.Toast

class TtsPlaybackRunnable(val fragment: EnglishWordDetailDialogFragment, val action: Int) : Runnable {
  override fun run() {
    when (action) {
      0 -> {
        // 播放失败
        fragment.isSpeaking = false
        fragment.stopSpeakAnimation()
        fragment.updateTtsIcon()
        // 显示错误提示
        Toast.makeText(fragment.requireContext(), "语音播放出错", Toast.LENGTH_SHORT).show()
      }
      1 -> {
        // 播放完成
        fragment.isSpeaking = false
        fragment.stopSpeakAnimation()
        fragment.updateTtsIcon()

        // 自动模式下 500ms 后切到下一个单词
        if (fragment.isVip) {
          fragment.view?.postDelayed(TtsPlaybackRunnable(fragment, 3), 500)
        }
      }
      2 -> {
        // 播放开始
        fragment.isSpeaking = true
        System.out.println("TTS: 开始播放动画")

        val animRunnable = SpeakAnimationRunnable(fragment)
        // The runnable and both animators are kept on the fragment, so later steps can still reach
        // them.
        fragment.speakAnimRunnable = animRunnable
        fragment.btnTts.post(animRunnable)

        // Each one-second cycle scales from 1 to 1.15 and back, repeating until stopped.
        val scaleAnimator = ObjectAnimator.ofFloat(fragment.btnTts, "scaleX", 1f, 1.15f, 1f).apply {
          duration = 1000
          repeatCount = ObjectAnimator.INFINITE
          addUpdateListener(ScaleAnimationListener(fragment, 0))
          start()
        }
        fragment.speakAnimator = scaleAnimator

        val pulseAnimator = ObjectAnimator.ofFloat(fragment.btnTts, "alpha", 1f, 0.8f, 1f).apply {
          duration = 1000
          repeatCount = ObjectAnimator.INFINITE
          start()
        }
        fragment.pulseAnimator = pulseAnimator
        System.out.println("TTS: 播放动画启动完成")

        fragment.updateTtsIcon()
      }
      3 -> {
        // 切到下一个单词，800ms 后朗读
        if (fragment.isVip && fragment.isDetached().not() && fragment.isAdded) {
          fragment.navigate(1)
          fragment.view?.postDelayed(TtsPlaybackRunnable(fragment, 4), 800)
        }
      }
      else -> {
        if (fragment.isVip && fragment.isDetached().not() && fragment.isAdded) {
          fragment.speakWord()
        }
      }
    }
  }
}
