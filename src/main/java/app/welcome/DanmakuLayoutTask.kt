/*
 * Lays out welcome-page views from the container's measured size. Type 0 animates a progress bar
 * to a fraction of the container width. Type 1 places each text child at a random height and hands
 * it a staggered start delay. The two public constructors fix the type and store the payload as
 * Any, and run casts it back by type. Because it reads the container's width, height and children,
 * it needs a container that is already laid out and whose children are TextViews in the same order
 * as the texts.
 */
package app.welcome

import android.animation.ValueAnimator
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.obvetro.grownup.ui.welcome.WelcomePageFragment

/**
 * Private so that type and payload always match: only the two constructors below set them.
 */
class DanmakuLayoutTask private constructor(
    @JvmField val type: Int,
    @JvmField val container: FrameLayout,
    @JvmField val fragment: WelcomePageFragment,
    @JvmField val progress: Float,
    @JvmField val payload: Any
) : Runnable {
    constructor(
        container: FrameLayout,
        fragment: WelcomePageFragment,
        progress: Float,
        dp: WelcomePageFragment.维度数据
    ) : this(0, container, fragment, progress, dp as Any)

    constructor(
        container: FrameLayout,
        texts: List<*>,
        fragment: WelcomePageFragment,
        progress: Float
    ) : this(1, container, fragment, progress, texts as Any)

    override fun run() {
        when (type) {
            0 -> {
                val dimen = payload as WelcomePageFragment.维度数据
                // The dpToPx(4) amount is subtracted before scaling. Example: progress 0.5, width
                // 408 px and a dpToPx result of 8 give (400 * 0.5).toInt() = 200 px.
                val targetWidth = (progress * (container.width - fragment.dpToPx(4))).toInt()
                val params = dimen.barView.layoutParams as FrameLayout.LayoutParams
                // The animation starts from the current width, so a repeated run continues from
                // where the bar is. Each frame writes the width and reassigns layoutParams, which
                // makes the view request a new layout.
                ValueAnimator.ofInt(params.width, targetWidth).apply {
                    duration = 200
                    addUpdateListener { anim ->
                        params.width = anim.animatedValue as Int
                        dimen.barView.layoutParams = params
                    }
                    start()
                }
            }
            else -> {
                val texts = payload as List<*>
                val containerHeight = container.height
                println("🔍 [弹幕布局] 容器高度: ${containerHeight}px")

                var maxTextHeight = 0
                for (i in 0 until container.childCount) {
                    val child = container.getChildAt(i) as TextView
                    // UNSPECIFIED specs let each child report its natural height, and the tallest
                    // becomes the band kept free at the bottom.
                    child.measure(
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    )
                    val h = child.measuredHeight
                    maxTextHeight = maxOf(maxTextHeight, h)
                }
                println("🔍 [弹幕布局] 最大文本高度: ${maxTextHeight}px")

                // The scroll area starts at the top and keeps one text height free at the bottom
                val scrollTop = 0
                val scrollBottom = containerHeight - maxTextHeight
                val scrollHeight = scrollBottom - scrollTop
                println("🔍 [弹幕布局] 滚动区域: 上边距=${scrollTop}px, 下边距=${maxTextHeight}px, 高度=${scrollHeight}px")

                val totalDuration = 20000L
                // texts must not be empty, because size 0 makes this Long division throw
                // ArithmeticException. Example: 5 texts give 4000 ms, so the delays are 0, 4000,
                // 8000, 12000 and 16000 ms in shuffled order.
                val staggerInterval = totalDuration / texts.size
                // Start delays spread evenly over the total duration, in random order
                val delays = (0 until texts.size).map { it * staggerInterval }.shuffled()
                println("🔍 [弹幕启动] 在${totalDuration}ms内启动${texts.size}个弹幕，平均间隔${staggerInterval}ms")

                val topPositions = mutableListOf<Int>()
                // The text height is subtracted a second time, so tops lie in 0 until
                // containerHeight - 2 * maxTextHeight. Example: height 600 and text height 40 give
                // scrollBottom 560 and maxSafeTop 520. A container shorter than two text heights
                // makes safeRange negative, and the tops then come out zero or negative.
                val maxSafeTop = scrollBottom - maxTextHeight
                val safeRange = maxSafeTop - scrollTop
                println("🔍 [弹幕布局] 安全滚动高度: ${maxSafeTop}px (滚动区域${scrollBottom}px - 文本高度${maxTextHeight}px)")

                for (i in texts.indices) {
                    // Math.random is in [0, 1), so with a positive range randomY is in 0 until
                    // safeRange. Positions are drawn independently, so texts can overlap.
                    val randomY = (Math.random() * safeRange).toInt()
                    topPositions.add(randomY)
                }

                for ((i, text) in texts.withIndex()) {
                    // Child i takes topPositions[i] and delays[i], so the container needs at least
                    // texts.size children. Otherwise getChildAt returns null and the cast fails.
                    val tv = container.getChildAt(i) as TextView
                    val topPos = topPositions[i]
                    val lp = tv.layoutParams as FrameLayout.LayoutParams
                    lp.topMargin = topPos
                    tv.layoutParams = lp
                    println("🔍 [弹幕$i] Y位置: ${topPos}px (范围: ${scrollTop}px ~ ${maxSafeTop}px)")
                    val startDelay = delays[i]
                    // Posting queues the runnable on the view's message queue, behind the margin
                    // change just applied. It receives the index, the progress and this text's
                    // start delay.
                    tv.post(DelayedFadeRunnable(fragment, tv, i, progress, startDelay))
                }
            }
        }
    }
}
