/*
 * When the animation ends, sets the target TextView's text to a new SpannableStringBuilder built
 * from the stored spanned text, not to the stored builder itself.
 */
package com.obvetro.grownup.ui.tools

import android.text.SpannableStringBuilder
import android.widget.TextView

class LineOpacityEndListener(
    private val spannedText: SpannableStringBuilder,
    private val targetView: TextView
) : android.animation.AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: android.animation.Animator) {
        // 动画结束后用文本副本设置最终内容
        val finalText = SpannableStringBuilder(spannedText)
        targetView.text = finalText
    }
}
