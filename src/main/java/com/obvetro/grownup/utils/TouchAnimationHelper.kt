package com.obvetro.grownup.utils

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Dialog
import android.view.View
import androidx.fragment.app.Fragment
import com.obvetro.grownup.ui.TouchAnimationListener

/**
 * 触摸缩放动画帮助类
 */
object TouchAnimationHelper {

    /** A click action as an object; bindTouchListener runs performClick. */
    interface ClickActionHandler : () -> Unit {
        fun performClick()
        override fun invoke() = performClick()
    }

    /** Dismisses the dialog if it still shows (a window already gone is ignored), then runs the action; the action checks what it
     *  needs itself, since the fragment that opened the dialog may already be dismissed (ThemeSelection's restart confirm). */
    fun safeDismissAndExecute(dialog: Dialog, fragment: Fragment, action: () -> Unit) {
        try {
            if (dialog.isShowing) dialog.dismiss()
        } catch (e: IllegalArgumentException) {
            println("⚠️ [TouchAnimationHelper] 弹窗已脱离窗口: ${e.message}")
        }
        action()
    }

    /**
     * 从当前缩放值同时缩放 scaleX / scaleY 到目标值
     *
     * @param view 要动画的View
     * @param scale 目标缩放比例
     * @param duration 动画时长（毫秒）
     */
    @JvmStatic
    fun animateScale(view: View, scale: Float, duration: Long = 100) {
        // Starting from the current scale lets a new animation take over an unfinished one without
        // a jump.
        val scaleX = ObjectAnimator.ofFloat(view, "scaleX", view.scaleX, scale)
        val scaleY = ObjectAnimator.ofFloat(view, "scaleY", view.scaleY, scale)

        scaleX.duration = duration
        scaleY.duration = duration

        AnimatorSet().apply {
            playTogether(scaleX, scaleY)
            start()
        }
    }

    /**
     * 给View绑定带缩放动画的触摸监听器
     *
     * @param view 要绑定的View
     * @param onAction 触发时的回调
     */
    fun bindTouchListener(view: View, onAction: () -> Unit) {
        // This replaces any touch listener already set on the view.
        view.setOnTouchListener(TouchAnimationListener(view, onAction))
    }
}
