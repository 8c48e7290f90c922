/*
 * Draws a non-interactive golden glow made of three stacked radial-gradient circles, with randomly
 * generated rays drawn on top that rotate and pulse. onSizeChanged derives the center and
 * glowRadius that every draw call depends on. A single ValueAnimator advances three shared fields
 * (animationProgress, rayRotation, rayPulseProgress) and calls invalidate, and onDraw reads those
 * fields. The animation starts whenever a visibility change reports VISIBLE, and it is cancelled
 * on any other visibility or on detach. The ray set is created once in init.
 */
package com.obvetro.grownup.ui.vip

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

class VipCrownGlowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Shared by the three glow layers; its shader is replaced before each circle.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Shader, width and cap are reset for each ray before it is drawn.
     */
    private val rayPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    // 金色滤镜主色调（焦黄色、金黄色、橙色黄）
    private val goldBright = Color.parseColor("#FFD700")      // 明亮的金色（焦黄色）
    private val goldMedium = Color.parseColor("#FFC107")      // 金黄色
    private val goldSoft = Color.parseColor("#FFD54F")       // 柔和的金色（橙色黄）
    private val goldLight = Color.parseColor("#FFF59D")      // 浅金色（淡黄色）

    /**
     * Swings between 0 and 1 and raises the alpha of the glow layers.
     */
    private var animationProgress = 0f
    /**
     * Null while stopped; startAnimation always replaces it.
     */
    private var animator: ValueAnimator? = null

    // 光效半径
    private var glowRadius = 0f

    // 圆的中心点和最大半径
    private var centerX = 0f
    private var centerY = 0f
    /**
     * Half of the shorter side, so the base circle fits inside the view.
     */
    private var maxRadius = 0f

    // 随机数量、粗细随机的金色光线
    private var rayRotation = 0f
    /**
     * Shared pulse clock kept in [0, 1); each ray adds its own phase to it.
     */
    private var rayPulseProgress = 0f
    /**
     * Filled only by initializeRays, so a resize or a restart keeps the same rays.
     */
    private val rays = mutableListOf<Ray>()

    init {
        setClickable(false)
        setFocusable(false)
        // 初始化随机光线
        initializeRays()
    }

    /**
     * angle is in degrees before rotation, length is in pixels beyond the start radius, and phase
     * is an offset in [0, 1) that staggers the pulses.
     */
    data class Ray(
        val angle: Float,        // 角度（度）
        val length: Float,       // 长度
        val width: Float,        // 粗细（随机）
        val phase: Float         // 相位（用于拖影效果）
    )
    
    private fun adjustAlpha(color: Int, alpha: Float): Int {
        /**
         * Scales the color's existing alpha instead of replacing it. For example, an opaque color
         * with factor 0.35 gives 89, and the clamp stops factors above 1 from going past 255.
         */
        val a = (Color.alpha(color) * alpha).toInt().coerceIn(0, 255)
        return Color.argb(a, Color.red(color), Color.green(color), Color.blue(color))
    }
    
    /**
     * 初始化随机数量、粗细随机的金色光线
     */
    private fun initializeRays() {
        rays.clear()
        // The upper bound is exclusive, so the count ranges from 8 to 12.
        val rayCount = Random.nextInt(8, 13) // 8-12根光线，随机数量
        // For example, 10 rays are spaced 36° apart; with ±15° jitter, two neighbours can end up
        // as little as 6° apart.
        val baseAngle = 360f / rayCount
        val randomOffset = Random.nextFloat() * 360f // 随机起始偏移
        
        repeat(rayCount) { index ->
            // 基础角度 + 随机偏移（±15度）
            val angle = randomOffset + index * baseAngle + (Random.nextFloat() * 30f - 15f)
            // 长度随机（80-110）
            val baseLength = 80f + Random.nextFloat() * 30f
            // Lengths and widths are raw pixels and are not scaled by density.
            val length = baseLength
            // 粗细随机（细光线，8-16px）
            val width = 8f + Random.nextFloat() * 8f
            // 相位（用于拖影效果，错开闪烁）
            val phase = Random.nextFloat()
            rays.add(Ray(angle, length, width, phase))
        }
    }
    
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels the animator so its updates stop invalidating a detached view.
        stopAnimation()
    }
    
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // 计算圆的中心点和最大半径
        centerX = w / 2f
        centerY = h / 2f
        // For example, 300×200 gives center (150, 100), maxRadius 100 and glowRadius 120, so the
        // outer glow layer (radius 108) reaches past the top and bottom edges.
        maxRadius = min(w, h) / 2f
        // 基础光效半径（稍微大一点，让光效更显著）
        glowRadius = maxRadius * 1.2f
    }
    
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is drawn unless the view itself is VISIBLE.
        if (visibility != View.VISIBLE) return
        
        // 先绘制金色光晕，再绘制旋转的金色光线
        drawGoldenGlow(canvas)
        // Drawn after the glow so the rays sit on top of it.
        drawGoldenRays(canvas)
    }
    
    /**
     * 绘制金色多层渐变光晕
     */
    private fun drawGoldenGlow(canvas: Canvas) {
        // 第一层：小范围内层光晕（透明度最高）
        val outerRadius = glowRadius * 0.5f
        // The layers overlap at the center. Their alpha factors swing over 0.15–0.35, 0.1–0.3 and
        // 0.05–0.2 as animationProgress moves, despite the variable names.
        drawGlowLayer(canvas, outerRadius, 0.15f + animationProgress * 0.2f)
        
        // 第二层：中层光晕（中等范围，透明度适中）
        val middleRadius = glowRadius * 0.7f
        drawGlowLayer(canvas, middleRadius, 0.1f + animationProgress * 0.2f)
        
        // 第三层：大范围外层光晕（透明度最低）
        val innerRadius = glowRadius * 0.9f
        drawGlowLayer(canvas, innerRadius, 0.05f + animationProgress * 0.15f)
    }
    
    /**
     * 绘制单层光晕（辅助方法）
     */
    private fun drawGlowLayer(canvas: Canvas, radius: Float, alpha: Float) {
        // A new gradient is built on every frame because the alpha changes. Its last stop is
        // transparent at the circle's edge, so the layer fades out smoothly.
        val radialGradient = RadialGradient(
            centerX, centerY, radius,
            intArrayOf(
                adjustAlpha(goldBright, alpha),    // 中心：明亮的金色（焦黄色）
                adjustAlpha(goldMedium, alpha),    // 中层：金黄色
                adjustAlpha(goldSoft, alpha * 0.9f), // 中外层：柔和的金色过渡
                adjustAlpha(goldLight, alpha * 0.7f), // 外层：浅金色
                adjustAlpha(goldLight, alpha * 0.5f), // 更外层：更淡的金色
                Color.TRANSPARENT                   // 最外层：完全透明
            ),
            floatArrayOf(0f, 0.15f, 0.35f, 0.6f, 0.85f, 1f),
            Shader.TileMode.CLAMP
        )
        
        paint.shader = radialGradient
        canvas.drawCircle(centerX, centerY, radius, paint)
    }
    
    /**
     * 绘制金色光线
     * 实现顺滑的光束旋转动画和拖影效果
     */
    private fun drawGoldenRays(canvas: Canvas) {
        val strokeCap = Paint.Cap.ROUND
        
        // 计算光线起点（从中心向外，有起始半径）
        val startRadius = glowRadius * 0.3f // 起始半径为总半径的30%
        
        // 绘制每条光线（长度和透明度随相位变化）
        rays.forEachIndexed { index, ray ->
            // 计算当前角度（添加顺滑的旋转动画）
            val currentAngle = Math.toRadians((ray.angle + rayRotation).toDouble())
            
            // 计算相位（用于拖影效果）
            val phase = (rayPulseProgress + ray.phase) % 1f
            
            // 计算长度（使用拖影效果）
            val lengthFactor = if (phase < 0.5f) {
                phase * 2f
            } else {
                2f - phase * 2f
            }
            val currentLength = ray.length * (lengthFactor * lengthFactor)
            
            // 透明度随相位变化
            val alpha = lengthFactor * 0.9f
            
            // 如果长度系数太小，跳过绘制
            if (lengthFactor * lengthFactor < 0.05f) return@forEachIndexed
            
            // 计算光线的起点和终点（从起始半径开始向外延伸）
            val startX = centerX + cos(currentAngle).toFloat() * startRadius
            val startY = centerY + sin(currentAngle).toFloat() * startRadius
            val endX = centerX + cos(currentAngle).toFloat() * (startRadius + currentLength)
            val endY = centerY + sin(currentAngle).toFloat() * (startRadius + currentLength)
            
            // 使用渐变使光线更自然
            val linearGradient = LinearGradient(
                startX, startY, endX, endY,
                intArrayOf(
                    adjustAlpha(goldBright, alpha),      // 起点：最亮（焦黄色）
                    adjustAlpha(goldMedium, alpha * 0.8f), // 中间：稍暗（金黄色）
                    adjustAlpha(goldSoft, alpha * 0.5f),   // 接近终点：更暗（橙色黄）
                    Color.TRANSPARENT                      // 终点：透明
                ),
                floatArrayOf(0f, 0.3f, 0.6f, 1f),
                Shader.TileMode.CLAMP
            )
            
            // 绘制光线（使用粗细和圆角）
            rayPaint.shader = linearGradient
            rayPaint.strokeWidth = ray.width
            rayPaint.strokeCap = strokeCap
            canvas.drawLine(startX, startY, endX, endY, rayPaint)
        }
    }
    
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        when (visibility) {
            // This also fires for visibility changes of ancestors (changedView); startAnimation
            // stops any running animator first, so repeated VISIBLE calls never stack animators.
            View.VISIBLE -> startAnimation()
            else -> stopAnimation()
        }
    }
    
    fun startAnimation() {
        // Calling stop first keeps at most one animator running; rayRotation and rayPulseProgress
        // carry over, so the motion continues where it left off.
        stopAnimation()
        
        // 主动画：光效扩散和收缩
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 2000L // 2秒
            repeatCount = ValueAnimator.INFINITE
            // With REVERSE, animationProgress runs 0→1 in 2 s and back in 2 s.
            repeatMode = ValueAnimator.REVERSE
            interpolator = LinearInterpolator()
            addUpdateListener { animation ->
                animationProgress = animation.animatedValue as Float
                
                // 顺滑的旋转动画（0-360度循环，像钟表指针一样旋转）
                rayRotation += 0.375075f // 每帧旋转约0.375度
                if (rayRotation >= 360f) {
                    rayRotation -= 360f
                }
                
                // 拖影效果（每条光线交错闪烁，先暗后亮像拖影一样）
                rayPulseProgress += 0.0041675004f
                if (rayPulseProgress >= 1f) {
                    rayPulseProgress -= 1f
                }
                
                // Requests onDraw so the new values show on the next frame.
                invalidate()
            }
        }
        animator?.start()
    }
    
    fun stopAnimation() {
        // Cancelling stops further updates; the field values are kept.
        animator?.cancel()
        animator = null
    }
}
