/*
 * Pulses an anchor view, then overlays a message bubble on the activity's decor view above or
 * below that anchor, and fades it out after three seconds through TooltipHideListener, which
 * removes it. The two guide methods each run one coroutine that calls showTooltipWithAnimation for
 * every button whose flag in the tooltip_guide_state preferences is still false, setting the flag
 * right after the call. A 3500 ms pause lets each bubble's 3000 ms display and 300 ms fade finish
 * before the next starts. Removal runs in the caller's scope, so it depends on that scope staying
 * active for those three seconds.
 */
package com.obvetro.grownup.utils

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Tooltip 引导帮助器
 *
 * - 先在目标按钮上播放脉动动画，再在 DecorView 上显示半透明黑底的 Tooltip
 * - 通过 SharedPreferences 记录各个引导是否已显示（tooltip_guide_state）
 * - Tooltip 3 秒后自动淡出并移除
 */
object TooltipGuideHelper {

    /**
     * 播放脉动动画（MaterialButton 同时做背景色变暗强调），然后显示 Tooltip
     *
     * @param context 上下文
     * @param view 要显示 Tooltip 的 View
     * @param message Tooltip 消息文本
     * @param scope 用于延迟隐藏 Tooltip 的协程作用域
     */
    suspend fun showTooltipWithAnimation(
        context: Context,
        view: View,
        message: String,
        scope: CoroutineScope
    ) {
        // 1. 脉动缩放动画：1 → 0.95 → 1.05 → 1
        val scale1 = android.animation.AnimatorSet()
        // Each phase animates scaleX and scaleY together from the value the previous phase ended
        // on, so the sequence has no jump between steps.
        scale1.playTogether(
            android.animation.ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.95f),
            android.animation.ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.95f)
        )
        scale1.duration = 200

        val scale2 = android.animation.AnimatorSet()
        scale2.playTogether(
            android.animation.ObjectAnimator.ofFloat(view, "scaleX", 0.95f, 1.05f),
            android.animation.ObjectAnimator.ofFloat(view, "scaleY", 0.95f, 1.05f)
        )
        scale2.duration = 200

        val scale3 = android.animation.AnimatorSet()
        scale3.playTogether(
            android.animation.ObjectAnimator.ofFloat(view, "scaleX", 1.05f, 1f),
            android.animation.ObjectAnimator.ofFloat(view, "scaleY", 1.05f, 1f)
        )
        scale3.duration = 200

        // 顺序播放脉动动画
        val pulseAnimation = android.animation.AnimatorSet()
        // Three 200 ms phases make a 600 ms pulse, the same length as the colour animation it is
        // paired with below.
        pulseAnimation.playSequentially(scale1, scale2, scale3)

        // 2. MaterialButton 额外做背景色变暗再恢复的动画
        if (view is com.google.android.material.button.MaterialButton) {
            // 原始背景色
            val originalColor = view.backgroundTintList?.defaultColor ?: android.graphics.Color.parseColor("#6200EE")

            // 背景变色动画：原色 → 变暗 40% → 原色
            val colorAnimator = android.animation.ValueAnimator.ofObject(
                android.animation.ArgbEvaluator(),
                originalColor,
                android.graphics.Color.rgb(
                    (android.graphics.Color.red(originalColor) * (1 - 0.4f)).toInt().coerceIn(0, 255),
                    (android.graphics.Color.green(originalColor) * (1 - 0.4f)).toInt().coerceIn(0, 255),
                    (android.graphics.Color.blue(originalColor) * (1 - 0.4f)).toInt().coerceIn(0, 255)
                ),
                originalColor
            ).apply {
                // The keyframes go original, darkened, original; darkening multiplies each RGB
                // channel by 0.6 and truncates, so a channel of 200 becomes 120, and Color.rgb
                // makes that middle colour fully opaque.
                duration = 600
                // Each frame sets a single-colour tint list, so the last frame leaves a plain tint
                // of the original default colour.
                addUpdateListener { animator ->
                    val color = animator.animatedValue as Int
                    view.backgroundTintList = android.content.res.ColorStateList.valueOf(color)
                }
            }

            // 同时播放缩放动画和颜色变化动画
            val combinedAnimation = android.animation.AnimatorSet()
            // start() returns at once, so the delay below runs while the pulse and colour change
            // are still playing.
            combinedAnimation.playTogether(pulseAnimation, colorAnimator)
            combinedAnimation.start()
        } else {
            // 非按钮 View 仅播放缩放动画
            pulseAnimation.start()
        }

        System.out.println("✨ [TooltipGuide] 播放脉动动画(带背景色变暗强调)")

        // 3. 延迟 200ms 后显示 Tooltip
        delay(200)

        // The bubble is requested 200 ms into the 600 ms pulse; the anchor's own context must be
        // an Activity, and any other context fails this cast and takes the Toast path.
        val activity = view.context as? android.app.Activity

        val decorView = activity?.window?.decorView as? ViewGroup
        // Without a decor view the message is shown as a short Toast and no bubble or removal
        // coroutine is created, yet the calling guide still marks the step as shown.
        if (decorView == null) {
            System.out.println("⚠️ [TooltipGuide] 无法获取DecorView,使用Toast替代")
            android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show()
            return
        }

        // 创建容器布局
        val containerLayout = android.widget.FrameLayout(context).apply {
            // Padding is 20 dp left and right and 16 dp top and bottom, converted with the device
            // density.
            setPadding(
                dpToPx(context, 20),
                dpToPx(context, 16),
                dpToPx(context, 20),
                dpToPx(context, 16)
            )
            // 阴影效果
            elevation = dpToPx(context, 16).toFloat()
        }

        // 白色居中文字
        val textView = android.widget.TextView(context).apply {
            text = message
            textSize = 15f
            setTextColor(android.graphics.Color.WHITE)
            gravity = android.view.Gravity.CENTER
            setShadowLayer(4f, 0f, 2f, android.graphics.Color.parseColor("#80000000"))
        }

        containerLayout.addView(textView)

        // 容器背景：半透明黑底 + 白色边框
        val background = android.graphics.drawable.GradientDrawable().apply {
            setColor(android.graphics.Color.parseColor("#F0000000"))
            cornerRadius = dpToPx(context, 12).toFloat()
            setStroke(dpToPx(context, 2), android.graphics.Color.parseColor("#FFFFFF"))
        }
        containerLayout.background = background

        // 定位并显示 Tooltip
        containerLayout.post {
            containerLayout.contentDescription = message

            // AT_MOST bounds of the decor view's size let the text wrap within the screen, so the
            // measured size used for placement never exceeds the window.
            containerLayout.measure(
                View.MeasureSpec.makeMeasureSpec(decorView.width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(decorView.height, View.MeasureSpec.AT_MOST)
            )
            val tooltipWidth = containerLayout.measuredWidth
            val tooltipHeight = containerLayout.measuredHeight

            // 以锚点 View 为基准：水平居中放在其上方，上方放不下时放到下方，并夹紧到 decorView 内
            val anchorLocation = IntArray(2)
            view.getLocationInWindow(anchorLocation)
            // Centres on the anchor, then clamps into the window; e.g. anchor x 100, width 200,
            // bubble width 300 gives 100 + (200 - 300) / 2 = 50, and if the bubble is wider than
            // the window the upper bound becomes 0, so x is 0.
            val x = (anchorLocation[0] + (view.width - tooltipWidth) / 2)
                .coerceIn(0, (decorView.width - tooltipWidth).coerceAtLeast(0))
            // Sits 8 dp above the anchor; e.g. anchor top 40 with a 16 px gap and bubble height
            // 120 gives -96, which is negative, so it moves to 16 px below the anchor's bottom
            // edge, and that position is not clamped to the window height.
            var y = anchorLocation[1] - tooltipHeight - dpToPx(context, 8)
            if (y < 0) {
                y = anchorLocation[1] + view.height + dpToPx(context, 8)
            }

            // Wrap-content params with left and top margins position the bubble because the decor
            // view lays children out as a FrameLayout.
            val lp = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                leftMargin = x
                topMargin = y
            }
            decorView.addView(containerLayout, lp)

            // 3 秒后自动淡出并移除
            scope.launch {
                // After 3000 ms the 300 ms fade starts, and its listener removes the bubble when
                // the fade ends.
                delay(3000)

                containerLayout.animate()
                    .alpha(0f)
                    .setDuration(300)
                    .setListener(TooltipHideListener(containerLayout, decorView))
                    .start()
            }
        }
    }

    /**
     * 按顺序显示详情页的4个引导(完整版)
     */
    fun showSequentialGuide(
        context: Context,
        expButton: View,
        scope: CoroutineScope,
        commentButton: View,
        favoriteButton: View,
        deepStudyButton: View
    ) {
        // Each step suspends about 200 ms inside showTooltipWithAnimation plus 3500 ms after it; a
        // step already marked shown is skipped without any pause, so with only the comment flag
        // set the favorite bubble follows the EXP bubble after those 3500 ms.
        scope.launch {
            // EXP
            if (!context.getSharedPreferences("tooltip_guide_state", android.content.Context.MODE_PRIVATE)
                    .getBoolean("detail_exp_button_shown", false)) {
                showTooltipWithAnimation(context, expButton, "💡 轻点快速记录活动\n获得 +1 EXP", scope)
                // The flag is written as soon as the bubble is requested, before it has been on
                // screen for its three seconds, and apply() stores it asynchronously.
                context.getSharedPreferences("tooltip_guide_state", android.content.Context.MODE_PRIVATE)
                    .edit().putBoolean("detail_exp_button_shown", true).apply()
                delay(3500)
            }
            // 批注
            if (!context.getSharedPreferences("tooltip_guide_state", android.content.Context.MODE_PRIVATE)
                    .getBoolean("detail_comment_button_shown", false)) {
                showTooltipWithAnimation(context, commentButton, "📝 添加您的批注\n记录思考和感悟", scope)
                context.getSharedPreferences("tooltip_guide_state", android.content.Context.MODE_PRIVATE)
                    .edit().putBoolean("detail_comment_button_shown", true).apply()
                delay(3500)
            }
            // 收藏
            if (!context.getSharedPreferences("tooltip_guide_state", android.content.Context.MODE_PRIVATE)
                    .getBoolean("detail_favorite_button_shown", false)) {
                showTooltipWithAnimation(context, favoriteButton, "⭐ 收藏重要内容\n方便日后查阅", scope)
                context.getSharedPreferences("tooltip_guide_state", android.content.Context.MODE_PRIVATE)
                    .edit().putBoolean("detail_favorite_button_shown", true).apply()
                delay(3500)
            }
            // 深度研读
            if (!context.getSharedPreferences("tooltip_guide_state", android.content.Context.MODE_PRIVATE)
                    .getBoolean("detail_deep_study_button_shown", false)) {
                // The last step has no trailing pause because nothing follows it.
                showTooltipWithAnimation(context, deepStudyButton, "📚 跨学科深度研读\n深入理解活动内容", scope)
                context.getSharedPreferences("tooltip_guide_state", android.content.Context.MODE_PRIVATE)
                    .edit().putBoolean("detail_deep_study_button_shown", true).apply()
            }
        }
    }

    /**
     * 按顺序显示详情页的2个引导(精简版)
     */
    fun showSimplifiedGuide(
        context: Context,
        expButton: View,
        scope: CoroutineScope,
        deepStudyButton: View
    ) {
        // Uses the same preference keys as showSequentialGuide, so a bubble already shown by
        // either guide is skipped by the other.
        scope.launch {
            // EXP
            if (!context.getSharedPreferences("tooltip_guide_state", android.content.Context.MODE_PRIVATE)
                    .getBoolean("detail_exp_button_shown", false)) {
                showTooltipWithAnimation(context, expButton, "💡 轻点快速记录活动\n获得 +1 EXP", scope)
                context.getSharedPreferences("tooltip_guide_state", android.content.Context.MODE_PRIVATE)
                    .edit().putBoolean("detail_exp_button_shown", true).apply()
                delay(3500)
            }
            // 深度研读
            if (!context.getSharedPreferences("tooltip_guide_state", android.content.Context.MODE_PRIVATE)
                    .getBoolean("detail_deep_study_button_shown", false)) {
                showTooltipWithAnimation(context, deepStudyButton, "📚 跨学科深度研读\n深入理解活动内容", scope)
                context.getSharedPreferences("tooltip_guide_state", android.content.Context.MODE_PRIVATE)
                    .edit().putBoolean("detail_deep_study_button_shown", true).apply()
            }
        }
    }

    /**
     * dp转px工具方法
     */
    fun dpToPx(context: Context, dp: Int): Int {
        val density = context.resources.displayMetrics.density
        // The product is truncated toward zero, e.g. 8 dp at density 2.75 gives 22 px.
        return (dp * density).toInt()
    }
}
