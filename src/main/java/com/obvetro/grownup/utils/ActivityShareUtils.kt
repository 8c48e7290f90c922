/*
 * Renders a share image 1080 px wide. The header has the attribute's color bar, the attribute's
 * name and the activity text, and the given view is drawn below it, scaled to the content width.
 * The color and name helpers read fields of AttributeType, and scaleColor darkens the primary
 * color for the night background.
 */
package com.obvetro.grownup.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import com.obvetro.grownup.data.model.AttributeType

/**
 * 活动分享图片的辅助方法：维度颜色和名称、颜色亮度缩放、把参考内容的 View 画成分享图
 */
object ActivityShareUtils {

    /**
     * Color.parseColor throws IllegalArgumentException on a malformed color string.
     */
    fun getAttributeColor(attributeType: AttributeType): Int = Color.parseColor(attributeType.color)

    fun getAttributeName(attributeType: AttributeType): String = attributeType.displayName

    /** 按比例缩放颜色的 RGB 亮度（0.3f 即 30%），保留不透明 */
    fun scaleColor(color: Int, factor: Float): Int = Color.rgb(
        (Color.red(color) * factor).toInt().coerceIn(0, 255),
        (Color.green(color) * factor).toInt().coerceIn(0, 255),
        (Color.blue(color) * factor).toInt().coerceIn(0, 255)
    )

    /**
     * 分享卡片：顶部维度色条和活动名，下方是 view 的截图（1080 px 宽，按比例缩放）
     */
    fun generateShareBitmapFromView(
        context: Context,
        view: View,
        activityText: String,
        attributeType: AttributeType,
        primaryColor: Int,
        isNightMode: Boolean
    ): Bitmap {
        val width = 1080
        val padding = 80
        val contentWidth = width - 2 * padding
        // 未布局过的 View 先按内容宽度测量
        if (view.width == 0 || view.height == 0) {
            // The view is measured at exactly 920 px wide with any height, then laid out at that
            // size, so its own height decides the image height.
            view.measure(
                View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        }
        // coerceAtLeast(1) avoids dividing by zero; a laid-out view 460 px wide gets a scale of
        // 2.0.
        val scale = contentWidth.toFloat() / view.width.coerceAtLeast(1)
        val headerHeight = 220
        // Example: a 920 px wide, 600 px tall view gives 220 + 600 + 160 = 980 px.
        val height = headerHeight + (view.height * scale).toInt() + 2 * padding
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // At night the background is the primary color at 15% brightness, fully opaque.
        canvas.drawColor(if (isNightMode) scaleColor(primaryColor, 0.15f) else Color.WHITE)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = getAttributeColor(attributeType)
        // A 24 px strip in the attribute color across the top edge.
        canvas.drawRect(0f, 0f, width.toFloat(), 24f, paint)
        paint.textSize = 40f
        canvas.drawText(getAttributeName(attributeType), padding.toFloat(), 100f, paint)
        paint.color = if (isNightMode) Color.WHITE else Color.parseColor("#212121")
        paint.textSize = 56f
        canvas.drawText(activityText, padding.toFloat(), 180f, paint)

        // save and restore keep the translate and scale limited to drawing the view.
        canvas.save()
        // The view starts at x 80, below the 220 px header and 80 px of padding.
        canvas.translate(padding.toFloat(), (headerHeight + padding).toFloat())
        canvas.scale(scale, scale)
        view.draw(canvas)
        canvas.restore()
        return bitmap
    }
}
