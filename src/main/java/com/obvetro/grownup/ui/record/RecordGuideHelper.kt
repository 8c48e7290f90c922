/*
 * Runs a step-by-step guide over a list of target views. startGuide stores the steps and the
 * completion callback, resets stepIndex and calls nextStep. nextStep removes the current card,
 * then either finishes the guide or scrolls to the next target and posts a delayed task. showStep
 * adds a dark card to the window's decor view, just below its target, and keeps it in guideCard.
 * nextStep never changes stepIndex, so whatever drives the button or the fade must advance it
 * before calling nextStep again.
 */
package com.obvetro.grownup.ui.record

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.CoroutineScope

/**
 * 记录页的新手引导：依次把每一步的说明卡片放在对应卡片下方，
 * 点击"下一步"淡出后显示下一步，最后一步完成时记入 "record_guide_state".guide_completed
 */
class RecordGuideHelper(
    private val activity: FragmentActivity,
    private val scope: CoroutineScope,
    private val scrollView: ScrollView
) {
    class GuideStep(val view: View, val title: String, val description: String)

    private var steps: List<GuideStep> = emptyList()
    private var onComplete: (() -> Any?)? = null

    @JvmField var stepIndex = 0
    @JvmField var guideCard: View? = null

    fun startGuide(steps: List<GuideStep>, onComplete: () -> Any?) {
        this.steps = steps
        this.onComplete = onComplete
        // Resetting to 0 lets the same helper run the guide again; with an empty list, nextStep
        // completes at once.
        stepIndex = 0
        nextStep()
    }

    /** 移除当前卡片，显示 stepIndex 所指的步骤；步骤走完则结束引导 */
    fun nextStep() {
        // The card is detached from whatever parent holds it; a card that was never attached is
        // just dropped.
        guideCard?.let { (it.parent as? ViewGroup)?.removeView(it) }
        guideCard = null
        // Example: with 3 steps, indices 0 to 2 show cards, and index 3 records completion and
        // calls onComplete.
        if (stepIndex >= steps.size) {
            activity.getSharedPreferences("record_guide_state", Context.MODE_PRIVATE)
                .edit().putBoolean("guide_completed", true).apply()
            onComplete?.invoke()
            return
        }
        val step = steps[stepIndex]
        // 先把目标卡片滚到可见处，滚动结束后再显示说明
        scrollView.smoothScrollTo(0, step.view.top)
        // postDelayed runs the task on the UI thread 300 ms later, which gives the smooth scroll
        // time to move the target.
        scrollView.postDelayed(RecordTaskRunnable(2, DialogActionCallback(4, this, step)), 300)
    }

    fun showStep(step: GuideStep) {
        // If the decor view is not a FrameLayout, no card is added and guideCard stays null.
        val root = activity.window.decorView as? FrameLayout ?: return
        val density = activity.resources.displayMetrics.density
        // 16 dp in pixels, e.g. 32 px at density 2.0, used for the padding and the side margins.
        val pad = (16 * density).toInt()
        val card = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
            background = GradientDrawable().apply {
                setColor(Color.parseColor("#F0303030"))
                cornerRadius = 12 * density
            }
            // A clickable card takes the taps on it, so they do not reach the views underneath.
            isClickable = true
            addView(TextView(activity).apply {
                text = step.title
                textSize = 16f
                setTextColor(Color.WHITE)
            })
            addView(TextView(activity).apply {
                text = step.description
                textSize = 14f
                setTextColor(Color.parseColor("#DDDDDD"))
            })
            addView(Button(activity).apply {
                // The last index gets 完成, e.g. index 2 when there are 3 steps.
                text = if (stepIndex == steps.size - 1) "完成" else "下一步"
                setOnClickListener(SelectionClickListener(3, this@RecordGuideHelper))
            })
        }
        val location = IntArray(2)
        // Window coordinates share their origin with the decor view, so they can be used directly
        // as margins inside it.
        step.view.getLocationInWindow(location)
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.TOP
        )
        // Example: a target at window y 400 with height 200 gives a top margin of 600 px, so the
        // card starts at its bottom edge.
        params.setMargins(pad, location[1] + step.view.height, pad, 0)
        root.addView(card, params)
        guideCard = card
    }

    /** 卡片淡出结束后进入下一步（SelectionClickListener kind 3 已把 stepIndex 加一） */
    fun fadeOutListener(): Animator.AnimatorListener = object : AnimatorListenerAdapter() {
        // nextStep runs only once the fade has ended, so the card it removes is already faded out.
        override fun onAnimationEnd(animation: Animator) {
            nextStep()
        }
    }
}
