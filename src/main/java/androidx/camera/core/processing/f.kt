/*
 * Runs one of eleven unrelated actions from a single Runnable, choosing the branch by the integer
 * tag a and casting the untyped slots b, c and d to the types that branch expects. Tags 0 to 4
 * pass their casted arguments straight to static methods on camera and audio classes. Tags 5 to 9
 * and the fallback do UI work: they refresh count maps on an adapter, animate a tapped game view
 * away, route a payment status string, update a category selection, and lay out and animate tool
 * bubbles in a container. The caller must pair each tag with arguments of the matching types in
 * the matching order.
 */
package androidx.camera.core.processing

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.camera.core.ImageProcessor
import androidx.camera.video.internal.audio.AudioSource
import androidx.camera.video.internal.audio.AudioStream
import androidx.camera.video.internal.audio.BufferedAudioStream
import androidx.concurrent.futures.CallbackToFutureAdapter

import com.obvetro.grownup.R
import com.obvetro.grownup.ui.dashboard.DashboardFragment
import com.obvetro.grownup.ui.games.ViewRemovalRunnable
import com.obvetro.grownup.ui.games.WhackAMoleGameDialogFragment
import com.obvetro.grownup.ui.payment.PaymentManager
import com.obvetro.grownup.ui.payment.PaymentOutcomeNotifier
import com.obvetro.grownup.ui.payment.PaymentResultNotifier
import com.obvetro.grownup.ui.record.RecordActionRunnable
import com.obvetro.grownup.ui.reference.ReferencePageFragment
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.ui.welcome.WelcomePageFragment
import com.obvetro.grownup.ui.welcome.WelcomePageFragment.工具数据

import java.util.concurrent.Executor

import kotlin.jvm.internal.Ref
import kotlin.math.sqrt

/**
 * Runnable that runs one of several actions chosen by [a], with [b], [c] and [d] as its arguments.
 */
class f(
    @JvmField val b: Any?,
    @JvmField val c: Any?,
    @JvmField val d: Any?,
    @JvmField val a: Int
) : Runnable {
    /**
     * Nothing checks that b, c and d fit the tag, so a wrong pairing throws ClassCastException at
     * the first cast of that branch. Any tag outside 0 to 9 falls to the last branch.
     */
    override fun run() {
        when (a) {
            0 -> {
                val processor = b as DefaultSurfaceProcessor
                val runnable = c as Runnable
                val shutdownRunnable = d as Runnable
                // Tags 0 to 4 add no logic of their own and pass the three casted slots to their
                // static targets in b, c, d order.
                DefaultSurfaceProcessor.l(processor, runnable, shutdownRunnable)
            }
            1 -> {
                val processor = b as InternalImageProcessor
                val request = c as ImageProcessor.Request
                val completer = d as CallbackToFutureAdapter.Completer<Void>
                InternalImageProcessor.b(processor, request, completer)
            }
            2 -> {
                val node = b as SurfaceProcessorNode
                val request = c as SurfaceEdge
                val effectOutput = d as MutableMap.MutableEntry<*, *>
                SurfaceProcessorNode.a(node, request, effectOutput)
            }
            3 -> {
                val source = b as AudioSource
                val executor = c as Executor
                val callback = d as AudioSource.AudioSourceCallback
                AudioSource.b(source, executor, callback)
            }
            4 -> {
                val stream = b as BufferedAudioStream
                val cb = c as AudioStream.AudioStreamCallback
                val executor = d as Executor
                BufferedAudioStream.e(stream, cb, executor)
            }
            5 -> {
                val fragment = b as DashboardFragment
                val skillCounts = c as Map<String, Int>
                val taskCounts = d as Map<String, Int>
                // If the dashboard has no attributes tab fragment yet, both maps are dropped and
                // only the final log line runs.
                fragment.attributesTabFragment?.let { attributesFragment ->
                    // 更新技能数量
                    println("🔄 [AttributesTabFragment] 收到技能数量更新请求")
                    // With a live adapter, the map's contents are replaced in place and the list
                    // is redrawn. Without one, the map is parked in pendingSkillCounts so the
                    // values are kept.
                    attributesFragment.attributesAdapter?.let { adapter ->
                        adapter.skillCounts.clear()
                        adapter.skillCounts.putAll(skillCounts)
                        adapter.notifyDataSetChanged()
                        println("✅ [AttributesTabFragment] 已更新技能数量")
                    } ?: run {
                        println("⚠️ [AttributesTabFragment] 适配器未初始化，保存技能数量数据")
                        // 保存待更新的数据
                        attributesFragment.pendingSkillCounts = skillCounts
                    }
                    // 更新任务数量
                    println("🔄 [AttributesTabFragment] 收到任务数量更新请求")
                    // The task map follows the same rule but is checked separately, so a present
                    // adapter is redrawn once for each map.
                    attributesFragment.attributesAdapter?.let { adapter ->
                        adapter.taskCounts.clear()
                        adapter.taskCounts.putAll(taskCounts)
                        adapter.notifyDataSetChanged()
                        println("✅ [AttributesTabFragment] 已更新任务数量")
                    } ?: run {
                        println("⚠️ [AttributesTabFragment] 适配器未初始化，保存任务数量数据")
                        // 保存待更新的数据
                        attributesFragment.pendingTaskCounts = taskCounts
                    }
                }
                println("向维度Fragment更新技能和任务数量")
            }
            6 -> {
                val mole = b as ImageView
                val fragment = c as WhackAMoleGameDialogFragment
                val gameContainer = d as FrameLayout

                // A tap counts only once. After the first hit the mole is gone from activeMoles,
                // so later taps during the fade do nothing, and a mole already detached from its
                // parent is ignored.
                if (mole.parent != null && fragment.activeMoles.containsKey(mole)) {
                    fragment.activeMoles.remove(mole)
                    fragment.updateHitRate()

                    // 点击击中效果动画
                    val alphaAnim = ObjectAnimator.ofFloat(mole, "alpha", 1f, 0f)
                    val scaleXAnim = ObjectAnimator.ofFloat(mole, "scaleX", 1f, 0.5f)
                    val scaleYAnim = ObjectAnimator.ofFloat(mole, "scaleY", 1f, 0.5f)

                    val animSet = AnimatorSet()
                    animSet.playTogether(alphaAnim, scaleXAnim, scaleYAnim)
                    // Fading to 0 and shrinking to half run together over 150 ms. The removal
                    // below is posted with the same delay, so the view stays attached until the
                    // fade ends.
                    animSet.duration = 150
                    animSet.start()

                    // 延迟移除地鼠图片
                    fragment.handler.postDelayed(
                        ViewRemovalRunnable(mole, gameContainer), 150
                    )
                }
            }
            7 -> {
                val resultStatus = b as String?
                val manager = c as PaymentManager
                val memo = d as String

                // A null status falls to the else branch. 9000, 8000 and 6001 post notifier
                // runnables to the manager's handler (8000 with 0, 6001 with 1). 4000, 6002, 5000
                // and any other code call notifyError directly, and only the 4000 and unknown
                // messages include memo.
                when (resultStatus) {
                    "9000" -> {
                        System.out.println("🔵 [PaymentManager] 支付宝支付成功")
                        manager.handler.post(PaymentResultNotifier(manager, "支付宝", 0))
                    }
                    "8000" -> {
                        System.out.println("🔵 [PaymentManager] 支付宝支付结果确认中")
                        manager.handler.post(PaymentOutcomeNotifier(manager, 0))
                    }
                    "4000" -> {
                        System.out.println("🔵 [PaymentManager] 支付宝支付失败: $memo")
                        manager.notifyError("支付失败: $memo")
                    }
                    "6001" -> {
                        System.out.println("🔵 [PaymentManager] 支付宝支付取消")
                        manager.handler.post(PaymentOutcomeNotifier(manager, 1))
                    }
                    "6002" -> {
                        System.out.println("🔵 [PaymentManager] 支付宝网络连接出错")
                        manager.notifyError("网络连接出错")
                    }
                    "5000" -> {
                        System.out.println("🔵 [PaymentManager] 支付宝支付重复请求")
                        manager.notifyError("重复请求")
                    }
                    else -> {
                        println("🔵 [PaymentManager] 支付宝未知状态: $resultStatus, $memo")
                        manager.notifyError("支付异常: $memo")
                    }
                }
            }
            8 -> {
                val fragment = b as ReferencePageFragment
                val category = c as String
                val subcategory = d as String

                val adapter = fragment.categoryAdapter
                // 如果一级分类变了，需要重建显示项
                if (adapter.selectedCategory != category) {
                    adapter.selectedCategory = category
                    adapter.rebuildDisplayItems()
                }
                adapter.selectedSubcategory = subcategory
                // 通知UI刷新
                adapter.notifyDataSetChanged()
                println("✅ [CategoryAdapter] 更新选中状态: $category -> $subcategory")
            }
            9 -> {
                val container = b as FrameLayout
                val allTools = c as List<工具数据>
                val fragment = d as WelcomePageFragment

                // 🔥 正确计算容器尺寸
                val containerWidth = container.width
                // Width and height are read at run time, so this must run after layout. An
                // unmeasured container gives 0 for both, and every bubble then gets size 0.
                val containerHeight = container.height

                println("🔍 [气泡布局] 容器尺寸: 宽=${containerWidth}px, 高=${containerHeight}px")

                // 气泡大小根据容器尺寸调整
                val baseSize = (sqrt((containerWidth * containerHeight).toDouble()) * 0.25f).toFloat()
                // baseSize is a quarter of the square root of the container area. A 1000 x 400 px
                // container gives sqrt(400000) ≈ 632.5, so baseSize is about 158 px.
                println("🔍 [气泡布局] 基础气泡大小: ${baseSize}px")

                // 计算工具的x取值范围（用于映射到屏幕宽度）
                val originalMinX = allTools.minOf { it.xRatio }
                // minOf and maxOf throw NoSuchElementException on an empty list, so allTools must
                // hold at least one tool.
                val originalMaxX = allTools.maxOf { it.xRatio }
                println("🔍 [气泡布局] 原始x比例范围: [$originalMinX, $originalMaxX]")

                // 🔥 关键：记录每个气泡的实际位置用于验证
                val bubblePositionsX = mutableListOf<Int>()
                // These four lists are filled in step by index in the loop and are read only by
                // the margin check after it.
                val bubbleSizesList = mutableListOf<Int>()
                val originalXRatios = mutableListOf<Float>()
                val normalizedXRatios = mutableListOf<Float>()

                allTools.forEachIndexed { index, tool ->
                    // 气泡大小（根据 sizeRatio）
                    val bubbleSize = (baseSize * tool.sizeRatio).toInt()

                    // 🔥 将x比例从工具数据的取值范围映射到屏幕宽度
                    val normalizedX = if (originalMaxX > originalMinX) {
                        (tool.xRatio - originalMinX) / (originalMaxX - originalMinX)
                    } else {
                        // When every tool shares one xRatio, including the single-tool case, the
                        // range is zero, so each bubble is centred at 0.5 instead of dividing by
                        // zero.
                        0.5f
                    }

                    // 🔥 v = (w - 图片w) * x
                    // 这里 w = containerWidth * 0.9f (留出边距)
                    val maxX = containerWidth * 0.9f - bubbleSize
                    // x spans the middle 90% of the width. normalizedX 0 puts the left edge at
                    // 0.05w, and normalizedX 1 puts the right edge at 0.95w. With w = 1000 and
                    // size 126, x runs from 50 to 824, so the right edge ends at 950.
                    val bubbleX = (maxX * normalizedX + containerWidth * 0.05f).toInt()

                    // y 坐标：确保在容器内 (y + 图片高 <= 容器高)
                    val maxY = containerHeight - bubbleSize
                    // yRatio is used without normalising, so it must lie in 0..1 to keep the
                    // bubble inside. With height 400 and size 126, yRatio 0.5 gives y = 137.
                    val bubbleY = (maxY * tool.yRatio).toInt()

                    // 记录用于后续验证
                    bubblePositionsX.add(bubbleX)
                    bubbleSizesList.add(bubbleSize)
                    originalXRatios.add(tool.xRatio)
                    normalizedXRatios.add(normalizedX)

                    // 创建气泡视图
                    val bubble = TextView(fragment.context).apply {
                        text = tool.name
                        // 根据大小调整字体
                        textSize = when {
                            // sizeRatio sets text size and padding by the same thresholds. 0.9
                            // gives 15 and 12 px padding, 0.75 gives 12 and 10, and anything below
                            // 0.7 gives 10 and 8.
                            tool.sizeRatio >= 0.85f -> 15f
                            tool.sizeRatio >= 0.7f -> 12f
                            else -> 10f
                        }
                        setTextColor(fragment.requireContext().getColor(R.color.white))
                        setTypeface(null, android.graphics.Typeface.BOLD)
                        gravity = Gravity.CENTER

                        // 设置内边距
                        val padding = when {
                            tool.sizeRatio >= 0.85f -> 12
                            tool.sizeRatio >= 0.7f -> 10
                            else -> 8
                        }
                        setPadding(padding, padding, padding, padding)

                        // 圆形背景
                        background = GradientDrawable().apply {
                            shape = GradientDrawable.OVAL
                            setColor(ThemeUtils.getPrimaryColor(fragment.requireContext()))
                            // An alpha of 180 out of 255 leaves the primary-coloured circle partly
                            // see-through.
                            alpha = 180
                        }
                    }

                    // 添加到布局
                    val layoutParams = FrameLayout.LayoutParams(bubbleSize, bubbleSize).apply {
                        leftMargin = bubbleX
                        topMargin = bubbleY
                    }
                    bubble.layoutParams = layoutParams

                    // 添加到容器
                    bubble.alpha = 0f
                    // The bubble is added already faded and half-scaled, so the animation below
                    // brings it in from that state.
                    bubble.scaleX = 0.5f
                    bubble.scaleY = 0.5f
                    container.addView(bubble)

                    // 交错动画（每个气泡等差时间出现）
                    val delay = 200 + index * 100L  // 200ms 基础延迟 + 100ms 增量
                    // Bubble 0 starts after 200 ms and bubble 3 after 500 ms. Each grows over 400
                    // ms with a slight overshoot, then hands index, fragment, bubble and tool to
                    // RecordActionRunnable.
                    bubble.animate()
                        .alpha(1f)
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(400)
                        .setStartDelay(delay)
                        .setInterpolator(OvershootInterpolator(0.8f))
                        .withEndAction(RecordActionRunnable(index, 2, fragment, bubble, tool))
                        .start()
                }


                // 🔥 关键验证：最左气泡和最右气泡的边距是否相等
                if (bubblePositionsX.isNotEmpty()) {
                    // Leftmost is picked by start x and rightmost by end x (x plus size), and ties
                    // keep the first index. While sizes stay under 0.9w, no bubble starts before
                    // 0.05w or ends after 0.95w, so both margins should come out near 0.05w, give
                    // or take a pixel from Int truncation.
                    val leftmostIndex = bubblePositionsX.indices.minByOrNull { bubblePositionsX[it] } ?: 0
                    val rightmostIndex = bubblePositionsX.indices.maxByOrNull {
                        bubblePositionsX[it] + bubbleSizesList[it]
                    } ?: 0

                    val leftMostX = bubblePositionsX[leftmostIndex]
                    val rightMostX = bubblePositionsX[rightmostIndex]
                    val rightMostEndX = rightMostX + bubbleSizesList[rightmostIndex]

                    val leftMargin = leftMostX
                    val rightMargin = containerWidth - rightMostEndX

                    println("🔍 [气泡布局] 最左气泡: 原始x比例=${originalXRatios[leftmostIndex]}, " +
                            "归一化x比例=${normalizedXRatios[leftmostIndex]}, " +
                            "x=${bubblePositionsX[leftmostIndex]}px, 大小=${bubbleSizesList[leftmostIndex]}px, " +
                            "左边距=${leftMargin}px")
                    println("🔍 [气泡布局] 最右气泡: 原始x比例=${originalXRatios[rightmostIndex]}, " +
                            "归一化x比例=${normalizedXRatios[rightmostIndex]}, " +
                            "x=${bubblePositionsX[rightmostIndex]}px, 大小=${bubbleSizesList[rightmostIndex]}px, " +
                            "右边距=${rightMargin}px")
                    println("🔍 [气泡布局] 边距差异: 右边距-左边距=${rightMargin - leftMargin}px (理论应为0)")
                }
            }
            else -> {
                // Forwards an IntRef, the fragment and a TextView to updateCounterText.
                WelcomePageFragment.updateCounterText(
                    b as Ref.IntRef,
                    c as WelcomePageFragment,
                    d as TextView
                )
            }
        }
    }
}
