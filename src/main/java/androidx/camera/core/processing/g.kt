/*
 * Runs one of three actions chosen by the tag a, casting the four untyped slots b to e for that
 * branch. Tag 0 passes its arguments to a static method of DefaultSurfaceProcessor. The other two
 * tags scroll a reference page's example list: tag 1 jumps straight to a given position, and any
 * other tag works out the position of a remembered example, scrolls to it and restores its
 * selection.
 */
package androidx.camera.core.processing

import androidx.camera.core.DynamicRange
import androidx.camera.core.impl.DeferrableSurface
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.profileinstaller.a_2
import androidx.recyclerview.widget.LinearLayoutManager

import com.obvetro.grownup.ui.reference.ReferencePageFragment

/**
 * Runnable that runs one of several actions chosen by [a], with [b], [c], [d] and [e] as its arguments.
 */
class g(
    @JvmField val b: Any?,
    @JvmField val c: Any?,
    @JvmField val d: Any?,
    @JvmField val e: Any?,
    @JvmField val a: Int
) : Runnable {
    /**
     * A tag that does not match its argument types throws ClassCastException, and any tag other
     * than 0 or 1 takes the last branch.
     */
    override fun run() {
        when (a) {
            0 -> {
                DefaultSurfaceProcessor.i(
                    b as DefaultSurfaceProcessor,
                    c as DynamicRange,
                    d as ShaderProvider,
                    e as CallbackToFutureAdapter.Completer<DeferrableSurface>
                )
            }
            1 -> {
                val fragment = b as ReferencePageFragment
                val position = c as Int
                val category = d as String
                val pairKey = e as String

                // The cast fails if the list has no LinearLayoutManager. An offset of 0 puts the
                // target item flush with the top.
                val layoutManager = fragment.examplesRecyclerView.layoutManager as LinearLayoutManager
                // 滚动到确切位置
                layoutManager.scrollToPositionWithOffset(position, 0)
                println("✅ [ReferencePageFragment] 精确定位到分类: $category -> $pairKey，位置: $position")
            }
            else -> {
                val fragment = b as ReferencePageFragment
                val example = c as String
                val category = d as String
                val pairKey = e as String

                // 滚动到样例列表中的对应位置
                fragment.scrollToPair(category, pairKey)

                // 计算样例在列表中的位置
                val examples = fragment.examplesByPair.get(Pair(category, pairKey))
                // An example missing from its pair, or a pair missing from examplesByPair, skips
                // the delayed scroll, but the example is still marked selected below.
                if (examples != null) {
                    val exampleIndex = examples.indexOf(example)
                    if (exampleIndex >= 0) {
                        // 计算正确的position：分类标题位置 + 样例索引
                        var pairPosition = fragment.pairPositions.get(Pair(category, pairKey))
                        // A pair with no recorded header position counts from 0.
                        if (pairPosition == null) pairPosition = 0
                        // A header at 12 with example index 3 gives position 15. The position is
                        // handed to a_2 after 300 ms, so that runs after the immediate
                        // scrollToPair call.
                        val position = pairPosition + exampleIndex

                        // 延迟滚动
                        fragment.examplesRecyclerView.postDelayed(
                            a_2(position, 4, fragment, example), 300
                        )
                    }
                }

                // 更新样例适配器的选中项
                fragment.simpleExampleAdapter.setSelectedExample(example)
                println("✅ [ReferencePageFragment] 加载完成，已恢复到上次点击: $category -> $pairKey -> $example")
            }
        }
    }
}
