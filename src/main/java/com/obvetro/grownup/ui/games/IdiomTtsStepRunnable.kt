/*
 * Each instance performs one step of the idiom speech flow on the detail dialog. Step 1 marks
 * speaking and starts the button animations; steps 0 and 2 mark speech stopped, and 2 also shows
 * an error toast. Step 3 advances to the next idiom, and any other value speaks the current one.
 * For VIP users, step 0 chains to 3 and 3 to 4 through view.postDelayed, so a finished reading
 * leads to the next idiom being spoken about 1600 ms later.
 */
package com.obvetro.grownup.ui.games

import android.animation.ObjectAnimator
import android.widget.Toast

// TTS 播放状态回调与自动连播步骤
internal class IdiomTtsStepRunnable(private val fragment: IdiomDetailDialogFragment, private val step: Int): Runnable {
    override fun run() {
        when (step) {
            0 -> {
                val isSpeaking = false
                fragment.isSpeaking = isSpeaking
                fragment.stopSpeakAnimation()
                // The VIP and attachment check repeats in steps 3 and 4 because each runs after an
                // 800 ms delay in which the dialog may be removed; a null view posts nothing.
                fragment.updateTtsIcon()
                // 播放完毕，自动跳转到下一条（VIP用户）
                if (fragment.isVip && !fragment.isDetached && fragment.isAdded) {
                    // 延迟800ms后跳转，让用户看到播放结束
                    fragment.view?.postDelayed(IdiomTtsStepRunnable(fragment, 3), 800)
                }
            }
            1 -> {
                val isSpeaking = true
                fragment.isSpeaking = isSpeaking
                println("TTS: 开始播放动画")
                // 启动语音播放动画（简化版，只改变按钮缩放和透明度）
                fragment.speakAnimationTask = fragment.SpeakAnimationRunnable()
                fragment.btnTts.post(fragment.speakAnimationTask!!)
                // 添加脉冲动画效果
                fragment.pulseAnimator = ObjectAnimator.ofFloat(fragment.btnTts, "scaleX", 1f, 1.15f, 1f).apply {
                    duration = 1000
                    // Each 1000 ms cycle scales the button from 1 to 1.15 and back, then repeats
                    // with no end.
                    repeatCount = ObjectAnimator.INFINITE
                    addUpdateListener {
                        val scale = it.animatedValue as Float
                        // The animator drives only scaleX; copying its value into scaleY makes the
                        // pulse uniform.
                        fragment.btnTts.scaleY = scale
                    }
                    start()
                }
                // 添加透明度变化
                fragment.fadeAnimator = ObjectAnimator.ofFloat(fragment.btnTts, "alpha", 1f, 0.8f, 1f).apply {
                    duration = 1000
                    repeatCount = ObjectAnimator.INFINITE
                    start()
                }
                println("TTS: 播放动画启动完成")
                fragment.updateTtsIcon()
            }
            2 -> {
                val isSpeaking = false
                fragment.isSpeaking = isSpeaking
                fragment.stopSpeakAnimation()
                fragment.updateTtsIcon()
                // Unlike step 0, an error never schedules the auto-advance.
                Toast.makeText(fragment.requireContext(), "语音播放出错", Toast.LENGTH_SHORT).show()
            }
            3 -> {
                // 跳转到下一条（VIP用户）
                if (fragment.isVip && !fragment.isDetached && fragment.isAdded) {
                    // 跳转后延迟800ms再播放
                    fragment.moveBy(1)
                    fragment.view?.postDelayed(IdiomTtsStepRunnable(fragment, 4), 800)
                }
            }
            else -> {
                // 播放当前成语（VIP用户）
                if (fragment.isVip && !fragment.isDetached && fragment.isAdded) {
                    fragment.speakIdiom()
                }
            }
        }
    }
}
