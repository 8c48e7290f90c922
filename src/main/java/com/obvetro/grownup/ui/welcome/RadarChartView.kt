/*
 * Draws a fixed five-axis radar chart: five concentric pentagons with spokes, then one data
 * polygon filled with a yellow gradient, a glowing gold outline, and a dot on each vertex. All
 * values are hard-coded in onDraw, so the view holds no chart state. Its size comes from the
 * view's own width and height, the screen height in pixels, and the hosting fragment's dp
 * conversion. That conversion is the only reason the view keeps a fragment reference. Each draw
 * pass allocates its own paints and paths.
 */
package com.obvetro.grownup.ui.welcome

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.view.View
import com.obvetro.grownup.R

/**
 * 雷达网状图View
 * 支持渐变和发光效果，所有画笔开启抗锯齿
 */
class RadarChartView @JvmOverloads constructor(
    val fragment: WelcomePageFragment,
    context: Context
) : View(context) {
    
    private val colors = listOf(
        context.getColor(R.color.intelligence_primary),
        context.getColor(R.color.physique_primary),
        context.getColor(R.color.agility_primary),
        context.getColor(R.color.charisma_primary),
        context.getColor(R.color.mentality_primary)
    )
    
    /**
     * Every draw recomputes all geometry from the current width and height, so the chart follows
     * any layout size without extra state.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerX = width / 2f
        val centerY = height / 2f
        // 蜘蛛网外圈半径：根据屏幕高度选择缩放比例
        val padding = fragment.dp(80).toFloat()  // 边距
        // Worked example on a 1080x1200 view at density 3 with a 2400 px tall screen: padding is
        // 240, availableSize is 1080, and maxRadius is (1080 - 240) / 2 * 0.7 = 294.
        val availableSize = Math.min(width, height).toFloat()
        // The size bucket uses the whole display height in pixels, not this view's height, so the
        // same view size can get a different ratio on different devices.
        val screenHeight = resources.displayMetrics.heightPixels
        
        // 小屏幕：60%，中等屏幕：65%，大屏幕：70%
        val scaleRatio = when {
            screenHeight < 1000 -> 0.6f  // 小屏幕
            screenHeight < 1500 -> 0.65f  // 中等屏幕
            else -> 0.7f  // 大屏幕：70%
        }
        
        // 最大半径 = (可用尺寸 - 边距) / 2 * 缩放比例
        val maxRadius = ((availableSize - padding) / 2f) * scaleRatio
        
        // Screen y grows downward, so -90 degrees points straight up. Vertex i sits at -90 + 72 *
        // i: i = 1 is at -18 (upper right) and i = 2 is at 54 (lower right).
        val startAngle = -90f // 从顶部开始
        val angleStep = 360f / 5f // 每个维度72度
        
        // 绘制背景网格（5层）
        val paint = Paint().apply {
            color = context.getColor(R.color.white_40)
            strokeWidth = 2f
            style = Paint.Style.STROKE
            isAntiAlias = true
        }
        
        for (level in 1..5) {
            // The rings are evenly spaced fifths of maxRadius. With maxRadius 294, level 1 has
            // radius 58.8 and level 5 has radius 294, which also sets the outer frame that the
            // spokes reach.
            val radius = (level * maxRadius) / 5f
            val path = Path()
            for (i in 0 until 5) {
                val angle = Math.toRadians((startAngle + i * angleStep).toDouble())
                val x = centerX + (radius * Math.cos(angle)).toFloat()
                val y = centerY + (radius * Math.sin(angle)).toFloat()
                if (i == 0) {
                    path.moveTo(x, y)
                } else {
                    path.lineTo(x, y)
                }
            }
            // Closing the path joins the fifth vertex back to the first, so the stroke draws a
            // full pentagon.
            path.close()
            canvas.drawPath(path, paint)
        }
        
        // 绘制网格线
        for (i in 0 until 5) {
            val angle = Math.toRadians((startAngle + i * angleStep).toDouble())
            val endX = centerX + (maxRadius * Math.cos(angle)).toFloat()
            val endY = centerY + (maxRadius * Math.sin(angle)).toFloat()
            // The spokes reuse the grid paint, so they share its colour and 2px stroke width.
            canvas.drawLine(centerX, centerY, endX, endY, paint)
        }
        
        // 雷达网数值：根据五个维度的排列（智力、体魄、敏捷、魅力、心境）设置不同的数值
        // 顶部：智力 0.55, 右上：体魄 0.45, 右下：敏捷 0.4, 左下：魅力 0.4, 左上：心境 0.45
        val dimensionValues = listOf(0.55f, 0.45f, 0.4f, 0.4f, 0.45f)  // 对应：智力、体魄、敏捷、魅力、心境
        
        // 绘制数据区域（黄色渐变，发光效果）
        val dataPath = Path()
        
        // 计算数据点位置
        var minX = Float.MAX_VALUE
        // These four values collect the bounding box of the data vertices. The gradient below is
        // stretched across that box, so the colour runs corner to corner over the polygon instead
        // of over the whole view.
        var maxX = Float.MIN_VALUE
        var minY = Float.MAX_VALUE
        var maxY = Float.MIN_VALUE
        
        for (i in 0 until 5) {
            val angle = Math.toRadians((startAngle + i * angleStep).toDouble())
            // Each value is a fraction of maxRadius. With maxRadius 294, the top value of 0.55
            // places that vertex 161.7 px above the centre.
            val value = dimensionValues[i]
            val radius = value * maxRadius
            val x = centerX + (radius * Math.cos(angle)).toFloat()
            val y = centerY + (radius * Math.sin(angle)).toFloat()
            minX = Math.min(minX, x)
            maxX = Math.max(maxX, x)
            minY = Math.min(minY, y)
            maxY = Math.max(maxY, y)
            
            if (i == 0) {
                dataPath.moveTo(x, y)
            } else {
                dataPath.lineTo(x, y)
            }
        }
        dataPath.close()
        
        // 绘制数据区域填充（渐变）
        val dataPaint = Paint().apply {
            // The gradient runs from the box's top-left corner to its bottom-right corner at stops
            // 0, 0.5 and 1. CLAMP repeats the end colours outside that span.
            shader = LinearGradient(
                minX, minY, maxX, maxY,
                intArrayOf(
                    Color.argb(200, 255, 235, 100),  // #FFEB64
                    Color.argb(180, 255, 215, 0),
                    Color.argb(160, 255, 180, 0)
                ),
                floatArrayOf(0f, 0.5f, 1f),
                Shader.TileMode.CLAMP
            )
            style = Paint.Style.FILL
            isAntiAlias = true
        }
        
        // 绘制数据边框（带发光效果）
        val borderPaint = Paint().apply {
            color = context.getColor(R.color.gold)
            strokeWidth = 3f
            style = Paint.Style.STROKE
            isAntiAlias = true
            setShadowLayer(8f, 0f, 0f, context.getColor(R.color.gold))
        }
        
        // The fill is drawn first so the glowing outline stays on top of it.
        canvas.drawPath(dataPath, dataPaint)
        canvas.drawPath(dataPath, borderPaint)
        
        // 绘制数据点（带发光效果）
        val pointPaint = Paint().apply {
            color = context.getColor(R.color.gold)
            style = Paint.Style.FILL
            isAntiAlias = true
            setShadowLayer(6f, 0f, 0f, context.getColor(R.color.white_80))
        }
        
        // These points repeat the vertex maths used for dataPath, so each dot lands exactly on a
        // corner of the filled polygon.
        for (i in 0 until 5) {
            val angle = Math.toRadians((startAngle + i * angleStep).toDouble())
            val value = dimensionValues[i]  // 使用实际的维度数值
            val radius = value * maxRadius
            val x = centerX + (radius * Math.cos(angle)).toFloat()
            val y = centerY + (radius * Math.sin(angle)).toFloat()
            canvas.drawCircle(x, y, 6f, pointPaint)
            
            // 绘制内部白点
            val innerPointPaint = Paint().apply {
                color = Color.WHITE
                style = Paint.Style.FILL
                isAntiAlias = true
            }
            // A white 3px circle drawn over the gold 6px circle leaves a gold ring with a white
            // centre.
            canvas.drawCircle(x, y, 3f, innerPointPaint)
        }
    }
    
}
