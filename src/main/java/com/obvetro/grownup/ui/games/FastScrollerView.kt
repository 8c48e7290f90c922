/*
 * Draws a draggable rounded thumb along the right edge of a RecyclerView and maps its position to
 * the list's scroll offset. attachToRecyclerView must be called first. A scroll listener then
 * keeps the thumb in sync through updateThumb, fades the view in once the list has moved far
 * enough, and fades it out when scrolling stops. Dragging the thumb converts its position to a
 * target scroll offset and scrolls the list by the difference. The view starts fully transparent
 * and hides itself whenever the content fits.
 */
package com.obvetro.grownup.ui.games

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class FastScrollerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val thumbRect = RectF()
    private var recyclerView: RecyclerView? = null

    private var thumbHeight = 0f
    private var thumbOffset = 0f
    private var dragging = false
    private var fadeAnimator: ObjectAnimator? = null
    private var touchStartY = 0f
    private var startThumbOffset = 0f
    /**
     * Becomes true once the list has scrolled showThreshold pixels away from initialScrollOffset
     * and then stays true, so every later scroll shows the thumb without rechecking.
     */
    private var autoShown = false
    private var initialScrollOffset = 0

    private val thumbWidth = 60f
    private val cornerRadius = 30f
    private val minThumbHeight = 120f
    private val maxThumbHeight = 200f
    private val touchPadding = 20f
    private val showThreshold = 300 // 列表滚动多少 px 后才自动显示

    init {
        alpha = 0f
        isClickable = false
    }

    fun attachToRecyclerView(rv: RecyclerView) {
        recyclerView = rv
        initialScrollOffset = rv.computeVerticalScrollOffset()
        autoShown = false
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!dragging) fadeOut()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                updateThumb()
                // 计算从初始位置滚动的距离，超过阈值才自动显示
                if (!autoShown) {
                    // Example: attached at offset 0, a scroll to 250 leaves the thumb hidden,
                    // while reaching 300 sets autoShown.
                    val moved = Math.abs(recyclerView.computeVerticalScrollOffset() - initialScrollOffset)
                    if (moved >= showThreshold) {
                        autoShown = true
                    }
                }
                if (autoShown) {
                    fadeIn()
                }
            }
        })
        updateThumb()
    }

    fun fadeOut() {
        // Cancels any pending fade-out first, so each idle period restarts the 1 s delay before
        // the 0.5 s fade.
        fadeAnimator?.cancel()
        fadeAnimator = null
        fadeAnimator =
            ObjectAnimator.ofFloat(this, "alpha", alpha, 0f).apply {
                duration = 500
                startDelay = 1000
                start()
            }
    }

    fun fadeIn() {
        val rv = recyclerView ?: return
        if (rv.computeVerticalScrollRange() <= rv.computeVerticalScrollExtent()) {
            return
        }
        fadeAnimator?.cancel()
        fadeAnimator = null
        animate().alpha(1f).setDuration(150).start()
    }

    fun updateThumb() {
        val rv = recyclerView ?: return
        val range = rv.computeVerticalScrollRange()
        val extent = rv.computeVerticalScrollExtent()
        val offset = rv.computeVerticalScrollOffset()

        if (range <= extent) {
            alpha = 0f
            return
        }

        val trackHeight = height.toFloat()
        // Example: a track of 1000, extent 1000 and range 20000 give 50, which is raised to 120; a
        // range of 5000 gives exactly 200.
        thumbHeight = (trackHeight * extent / range).coerceIn(minThumbHeight, maxThumbHeight)
        val maxOffset = range - extent
        val fraction = if (maxOffset > 0) offset.toFloat() / maxOffset else 0f
        // With offset 2000 of a maximum 4000 and a 200 px thumb on a 1000 px track, the thumb top
        // lands at 0.5 × 800 = 400.
        thumbOffset = fraction * (trackHeight - thumbHeight)

        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (thumbHeight <= 0f) return
        val primaryColor = com.obvetro.grownup.ui.theme.ThemeUtils.getPrimaryColor(context)
        paint.color = primaryColor
        // Scales the view alpha to at most 200 of 255. The view's own alpha is applied again when
        // it is drawn, so the thumb fades faster than alpha alone suggests.
        paint.alpha = (alpha * 200).toInt()
        val left = width - thumbWidth
        thumbRect.set(left, thumbOffset, width.toFloat(), thumbOffset + thumbHeight)
        canvas.drawRoundRect(thumbRect, cornerRadius, cornerRadius, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val hitLeft = width - thumbWidth - touchPadding
                val hitTop = thumbOffset - touchPadding
                val hitBottom = thumbOffset + thumbHeight + touchPadding
                // The hit area is a right-hand strip thumbWidth plus touchPadding wide, extended
                // touchPadding above and below the thumb. A miss returns false so the touch goes
                // to views beneath.
                if (event.x >= hitLeft && event.y in hitTop..hitBottom) {
                    dragging = true
                    touchStartY = event.y
                    startThumbOffset = thumbOffset
                    fadeAnimator?.cancel()
                    fadeAnimator = null
                    fadeIn()
                    parent.requestDisallowInterceptTouchEvent(true)
                    return true
                }
                return false
            }
            MotionEvent.ACTION_MOVE -> {
                if (!dragging) return false
                // delta is measured from the first touch rather than the last move, so the thumb
                // follows the finger without drift.
                val delta = event.y - touchStartY
                val newOffset = startThumbOffset + delta
                val rv = recyclerView ?: return true
                val maxOffset = height - thumbHeight
                thumbOffset = newOffset.coerceIn(0f, maxOffset)
                val fraction = if (maxOffset > 0) thumbOffset / maxOffset else 0f
                val range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent()
                val targetOffset = (fraction * range).toInt() - rv.computeVerticalScrollOffset()
                // Example: height 1000 with a 200 px thumb at 400 gives a fraction of 0.5; with
                // 4000 scrollable pixels and a current offset of 1800, the list scrolls by 200.
                rv.scrollBy(0, targetOffset)
                invalidate()
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging) {
                    dragging = false
                    parent.requestDisallowInterceptTouchEvent(false)
                    fadeOut()
                    return true
                }
                return false
            }
        }
        return false
    }
}
