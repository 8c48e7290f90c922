/*
 * Forces this layout into a square whose side fits the space it is offered, so its children are
 * measured inside that square.
 */
package com.obvetro.grownup.ui.games

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * 正方形FrameLayout，以宽高中较小的值作为边长
 */
class SquareFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val originalWidth = MeasureSpec.getSize(widthMeasureSpec)
        val originalHeight = MeasureSpec.getSize(heightMeasureSpec)

        // 使用较小的值作为正方形边长，确保不会超出任何一边
        val squareSize = minOf(originalWidth, originalHeight)

        // Both specs use EXACTLY with the same size, so an offer of 1080 by 800 yields 800 by 800.
        // The incoming modes are ignored, because getSize reads only the size.
        val squareWidthMeasureSpec = MeasureSpec.makeMeasureSpec(squareSize, MeasureSpec.EXACTLY)
        val squareHeightMeasureSpec = MeasureSpec.makeMeasureSpec(squareSize, MeasureSpec.EXACTLY)

        super.onMeasure(squareWidthMeasureSpec, squareHeightMeasureSpec)

        // Logs on every measure pass, and a view can be measured several times per layout.
        println("🎮 SquareFrameLayout: 原始宽度=${originalWidth}, 原始高度=${originalHeight}, 正方形边长=${squareSize}")
    }
}
