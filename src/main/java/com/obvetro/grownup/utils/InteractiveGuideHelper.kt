/*
 * Walks a user through a list of target views one at a time. show stores the steps and launches
 * the guide on the given coroutine scope. showCurrentStep lays a full-window overlay with a card
 * over the window's decor view and pulses the current target, and the card's button moves on
 * through nextStep. nextStep raises currentStep before its fade-out, so reset, which removes the
 * overlay and pulse, finds the step just left at currentStep - 1. complete saves the completion
 * flag, then runs the finish callback directly when no overlay is showing.
 */
package com.obvetro.grownup.utils

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 首页的交互式新手引导：半透明遮罩上依次在目标视图上方或下方显示说明卡片，目标视图做脉冲动画；
 * 全部步骤走完记入 "interactive_guide_state".guide_completed
 */
class InteractiveGuideHelper(private val activity: Activity, private val scope: CoroutineScope) {

    enum class TooltipPosition { ABOVE, BELOW }

    class GuideStep(val targetView: View, val title: String, val description: String, val tooltipPosition: TooltipPosition)

    /**
     * steps[currentStep] must be in range whenever showCurrentStep runs, since the lookup throws
     * otherwise.
     */
    var steps: List<GuideStep> = emptyList()
    var currentStep = 0
    var guideView: View? = null
    var finishedAction: (() -> Any?)? = null
    private var pulse: AnimatorSet? = null

    /**
     * Resets to step 0 before launching, so a second call restarts the guide with the new list and
     * callback.
     */
    fun show(steps: List<GuideStep>, onFinished: () -> Any?) {
        this.steps = steps
        finishedAction = onFinished
        currentStep = 0
        scope.launch { startGuide() }
    }

    fun showCurrentStep() {
        // Without a FrameLayout decor view the step shows nothing, and no overlay or pulse is
        // created.
        val root = activity.window.decorView as? FrameLayout ?: return
        val step = steps[currentStep]
        val density = activity.resources.displayMetrics.density
        val pad = (16 * density).toInt()
        val card = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
            background = GradientDrawable().apply { setColor(Color.WHITE); cornerRadius = 12 * density }
            addView(TextView(activity).apply { text = step.title; textSize = 16f; setTextColor(Color.BLACK) })
            addView(TextView(activity).apply { text = step.description; textSize = 14f; setTextColor(Color.DKGRAY) })
            addView(Button(activity).apply {
                // Only the last step's button reads 完成; both labels call nextStep.
                text = if (currentStep == steps.size - 1) "完成" else "下一步"
                setOnClickListener { nextStep() }
            })
        }
        val location = IntArray(2)
        // The card's margins are measured from these window coordinates, so a target that has not
        // been laid out yet (height 0) puts the card in the wrong place.
        step.targetView.getLocationInWindow(location)
        val overlay = FrameLayout(activity).apply {
            setBackgroundColor(Color.parseColor("#99000000"))
            // A clickable overlay consumes touches, so views under it can't be tapped while a step
            // shows.
            isClickable = true
        }
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        // Example with density 2 (pad 32) and a target at y 400, height 100: BELOW sets the card's
        // top at 400 + 100 + 16 = 516; ABOVE, in a 1600 px root, sets a bottom margin of 1600 -
        // 400 + 16 = 1216, so the card ends 16 px above the target.
        if (step.tooltipPosition == TooltipPosition.BELOW) {
            params.gravity = Gravity.TOP
            params.setMargins(pad, location[1] + step.targetView.height + pad / 2, pad, 0)
        } else {
            params.gravity = Gravity.BOTTOM
            params.setMargins(pad, 0, pad, root.height - location[1] + pad / 2)
        }
        overlay.addView(card, params)
        root.addView(overlay, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        guideView = overlay
        overlay.alpha = 0f
        overlay.animate().alpha(1f).setDuration(200).start()

        // 目标视图脉冲：1 → 1.08 → 1，引导视图存在时循环
        pulse = AnimatorSet().apply {
            play(ObjectAnimator.ofPropertyValuesHolder(
                step.targetView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.08f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.08f, 1f)
            ))
            duration = 800
            addListener(PulseAnimatorListener(this@InteractiveGuideHelper, this))
            start()
        }
    }

    private fun nextStep() {
        // The index is raised before the fade-out starts, so work after the fade sees the next
        // step, and reset restores the step just left.
        currentStep++
        guideView?.animate()?.alpha(0f)?.setDuration(200)?.setListener(NextStepListener(this))?.start()
    }

    /** 移除当前步骤的遮罩并停止目标视图的脉冲 */
    fun reset() {
        guideView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        guideView = null
        // Listeners come off before cancel, since Animator.cancel reports cancel and end to its
        // listeners and the pulse listener would otherwise receive them.
        pulse?.removeAllListeners()
        pulse?.cancel()
        pulse = null
        // Cancelling can leave the target mid-pulse, so its scale goes back to 1; with currentStep
        // 0, getOrNull(-1) is null and nothing is touched.
        steps.getOrNull(currentStep - 1)?.targetView?.apply { scaleX = 1f; scaleY = 1f }
    }

    fun complete() {
        // The flag is saved before any fade, so it holds even if the fade never finishes.
        markGuideCompleted(activity)
        val view = guideView
        if (view == null) {
            finishedAction?.invoke()
        } else {
            view.animate().alpha(0f).setDuration(200).setListener(FinishGuideListener(this)).start()
        }
    }

    companion object {
        private const val PREFS = "interactive_guide_state"

        fun markGuideCompleted(context: Context) {
            // apply writes to disk asynchronously, but reads through the same preferences see the
            // value at once.
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("guide_completed", true).apply()
        }

        /** 没有可引导的视图时同样记为已完成，之后不再尝试 */
        fun markShown(context: Context) = markGuideCompleted(context)
    }
}
