/*
 * Draws an animated white halo behind an avatar: three stacked radial glows whose opacity pulses,
 * plus a ring of short rays that grow, shrink and fade on their own phases. The rays are
 * randomised once at construction, and onSizeChanged fixes the center and radius. onDraw reads the
 * progress and phaseOffset values that the animator writes. The animator runs only while the view
 * is visible: it is recreated each time visibility becomes VISIBLE and cancelled when the view is
 * hidden or detached.
 */
package com.obvetro.grownup.ui.profile

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import kotlin.random.Random

/**
 * VIP头像后面的自定义动画View，类似太阳/星星的效果
 * 带有纯白色光芒线条，长度短、来回闪动
 */
class VipAvatarGlowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Null while the view is hidden or detached; each restart cancels the previous instance first,
     * so at most one runs.
     */
    private var animator: ValueAnimator? = null
    internal var progress = DEFAULT_VALUE.toFloat()
    internal var rotationAngle = DEFAULT_VALUE.toFloat()
    /**
     * Elapsed play time in units of 2000 ms, added to each ray's phase; it keeps growing across
     * repeats.
     */
    internal var phaseOffset = DEFAULT_VALUE.toFloat()

    private val glowPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rayPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    // 纯白色（无彩）
    private val colorWhite = Color.parseColor("#FFFFFF")
    private val colorLightGray = Color.parseColor("#F5F5F5")
    private val colorGray = Color.parseColor("#EEEEEE")

    private var centerX = DEFAULT_VALUE.toFloat()
    private var centerY = DEFAULT_VALUE.toFloat()
    /**
     * Set in onSizeChanged to 95% of half the smaller side, e.g. a 200x160 view gives 76.
     */
    private var maxRadius = DEFAULT_VALUE.toFloat()

    init {
        isClickable = false
        isFocusable = false
    }

    private data class Ray(
        val angle: Float,      // 角度（度）
        val length: Float,     // 长度（短）
        val width: Float,      // 宽度（纯白色线条）
        val phase: Float       // 相位偏移，用于来回闪动效果
    )

    private val rays = mutableListOf<Ray>()

    init {
        // 定义随机放射状纯白色光芒线条：随机长度、随机角度偏移
        rays.clear()
        val randomRayCount = Random.nextInt(8, 13) // 随机光芒数量：8-12条
        val baseAngleStep = 360f / randomRayCount
        val startOffset = Random.nextFloat() * 360f // 随机起始角度

        for (i in 0 until randomRayCount) {
            // 每个光芒在基础角度上加上随机偏移（-15到+15度），让它们随机放射
            val baseAngle = startOffset + (i * baseAngleStep)
            // With 10 rays the base step is 36 degrees, and each ray is jittered by up to 15
            // degrees either way, so neighbours can end up as close as 6 degrees apart.
            val randomAngleOffset = (Random.nextFloat() * 30f) - 15f // -15到+15度的随机偏移
            val finalAngle = baseAngle + randomAngleOffset

            // 随机长度：30-50的长度（短光芒）
            val randomLength = 30f + (Random.nextFloat() * 20f) // 30-50的任一长度

            // 纯白色线条，随机宽度范围稍微变化，让排版更自然
            val randomWidth = 2.5f + (Random.nextFloat() * 2.5f) // 2.5-5之间的宽度，更自然的排版

            // 每条光芒随机相位，让它们来回闪动频率不同
            val randomPhase = Random.nextFloat()
            // Angles are not normalised and may exceed 360; cos and sin accept them directly.
            rays.add(Ray(finalAngle, randomLength, randomWidth, randomPhase))
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        centerX = w / 2f
        centerY = h / 2f
        // 光圈最大半径，稍微小于 View 尺寸一半，视觉更柔和
        maxRadius = (min(w, h)) / 2f * 0.95f
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Recreating the animator on each return to VISIBLE restarts progress at 0 and resets
        // phaseOffset, because currentPlayTime starts over.
        if (visibility == VISIBLE) {
            animator?.cancel()
            animator = null
            animator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 2000
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.REVERSE
                interpolator = LinearInterpolator()
                addUpdateListener { value ->
                    progress = value.animatedValue as Float
                    // 不旋转，保持静态
                    rotationAngle = 0f
                    // 相位随时间变化，用于让每条线条来回闪动
                    phaseOffset = value.currentPlayTime / 2000f // 随着时间变化
                    invalidate()
                }
                start()
            }
        } else {
            animator?.cancel()
            animator = null
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator?.cancel()
        animator = null
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (visibility != VISIBLE) return

        // 绘制三层叠加的白色光晕
        drawGlow(canvas, 0.75f, 0.3f + progress * 0.5f)
        drawGlow(canvas, 0.9f, 0.25f + progress * 0.5f)
        drawGlow(canvas, 1f, 0.2f + progress * 0.5f)

        // 绘制纯白色放射状光芒线条
        val glowMaxRadius = maxRadius * 0.7f
        // Rays begin at 70% of maxRadius, so their roots lie inside all three glow discs.
        val rayStartRadius = glowMaxRadius // 光芒起点所在半径
        for (ray in rays) {
            val angleRad = Math.toRadians((ray.angle + rotationAngle).toDouble())
            
            // 每条光芒有独立的相位，根据相位来回闪动（变长变短）
            var rayPhase = ray.phase + phaseOffset // 每条光芒的闪动相位
            // ray.phase is below 1 and phaseOffset is never negative, so the sum is wrapped into
            // 0..1; e.g. 0.8 + 2.5 = 3.3 wraps to 0.3, giving an intensity of 0.6.
            if (rayPhase >= 1f) rayPhase %= 1f
            // 三角波来回闪动效果
            val flashIntensity = if (rayPhase < 0.5f) rayPhase * 2f else (2f - rayPhase * 2f) // 0->1->0的来回闪动
            // Squaring keeps rays short for more of the cycle: an intensity of 0.6 gives 0.36, so
            // a 40-unit ray is drawn 14.4 long.
            val flashAlpha = flashIntensity * flashIntensity // 强度平方，让变化更明显
            // Opacity follows the unsquared intensity, capped at 0.8. Rays whose squared value is
            // under 0.05, meaning intensity below about 0.224, are skipped entirely.
            val dynamicAlpha = flashIntensity * 0.8f // 动态不透明度

            // 如果强度太低，跳过绘制
            if (flashAlpha < 0.05f) continue

            // 计算光芒的起点
            val x1 = centerX + cos(angleRad).toFloat() * rayStartRadius
            val y1 = centerY + sin(angleRad).toFloat() * rayStartRadius

            // 计算光芒的终点 - 根据闪动强度的平方动态调整长度（来回变长变短）
            val dynamicLength = ray.length * flashAlpha
            val x2 = centerX + cos(angleRad).toFloat() * (rayStartRadius + dynamicLength)
            val y2 = centerY + sin(angleRad).toFloat() * (rayStartRadius + dynamicLength)

            // 使用梯度：根部不透明度最高，中间过渡，尖端渐变到透明
            val gradient = LinearGradient(
                x1, y1, x2, y2,
                intArrayOf(
                    withAlpha(colorWhite, dynamicAlpha), // 根部
                    withAlpha(colorLightGray, dynamicAlpha * 0.7f), // 中间过渡
                    withAlpha(colorGray, dynamicAlpha * 0.4f), // 尖端更浅（透明度更低）
                    0 // 外端完全透明
                ),
                floatArrayOf(0f, 0.4f, 0.7f, 1.0f), // 根部占比更大
                Shader.TileMode.CLAMP
            )
            rayPaint.shader = gradient
            rayPaint.strokeWidth = ray.width // 纯白色光芒，无彩，线宽固定
            rayPaint.strokeCap = Paint.Cap.ROUND

            canvas.drawLine(x1, y1, x2, y2, rayPaint)
        }
    }

    /**
     * 绘制光晕（从内到外逐渐变淡）
     */
    private fun drawGlow(canvas: Canvas, radiusFactor: Float, baseAlpha: Float) {
        val radius = maxRadius * radiusFactor
        val alpha = baseAlpha

        // 使用白色光晕
        val whiteAlpha = alpha
        val lightGrayAlpha = alpha * 0.9f
        val grayAlpha = alpha * 0.7f
        val lighterGrayAlpha = alpha * 0.5f

        // 多段梯度：中心高亮小、外圈快速衰减，突出中心
        val colors = intArrayOf(
            withAlpha(colorWhite, whiteAlpha), // 中心高亮
            withAlpha(colorWhite, whiteAlpha),
            withAlpha(colorLightGray, lightGrayAlpha), // 中间过渡
            withAlpha(colorGray, grayAlpha),
            withAlpha(colorGray, lighterGrayAlpha),
            0 // 外圈完全透明
        )
        // Full strength covers only the inner 15% of the radius and fades to transparent at the
        // edge; with a baseAlpha of 0.8 the stop alphas are 204, 204, 183, 142, 102 and 0.
        val positions = floatArrayOf(
            0f,    // 中心
            0.15f, // 中心高亮只占很小区域
            0.35f, // 再过渡
            0.6f,
            0.85f,
            1f     // 最外延至透明
        )

        val radialGradient = RadialGradient(
            centerX,
            centerY,
            radius,
            colors,
            positions,
            Shader.TileMode.CLAMP
        )

        glowPaint.shader = radialGradient
        canvas.drawCircle(centerX, centerY, radius, glowPaint)
    }

    /**
     * 给颜色设置透明度（alpha 为 0f-1f）
     */
    private fun withAlpha(color: Int, alpha: Float): Int {
        // Scales the color's existing alpha, so opaque white with alpha 0.5 gives 127 after
        // truncation; results outside 0..255 are clamped.
        val a = (Color.alpha(color) * alpha).toInt().coerceIn(0, 255)
        val r = Color.red(color)
        val g = Color.green(color)
        val b = Color.blue(color)
        return Color.argb(a, r, g, b)
    }

    companion object {
        private const val DEFAULT_VALUE = 0
    }
}
