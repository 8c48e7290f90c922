package com.obvetro.grownup.ui.reference

import androidx.recyclerview.widget.LinearLayoutManager

/**
 * 参考页延迟任务
 * kind 0 syncs the category list with the pair the examples list shows, 1 scrolls the examples
 * list to a pair's first example (position), anything else restores the last clicked example.
 */
class ReferencePageRunnable(
    private val fragment: ReferencePageFragment,
    private val value: Any,
    private val category: String,
    private val pairKey: String,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val subcategory = pairKey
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
            1 -> {
                val position = value as Int
                val layoutManager = fragment.examplesRecyclerView.layoutManager as LinearLayoutManager
                // 滚动到确切位置
                layoutManager.scrollToPositionWithOffset(position, 0)
                println("✅ [ReferencePageFragment] 精确定位到分类: $category -> $pairKey，位置: $position")
            }
            else -> {
                val example = value as String

                // 滚动到样例列表中的对应位置
                fragment.scrollToPair(category, pairKey)

                // 计算样例在列表中的位置
                val examples = fragment.examplesByPair[Pair(category, pairKey)]
                if (examples != null) {
                    // If the example is not in its pair's list, no scroll is posted, but the
                    // example is still marked selected below.
                    val exampleIndex = examples.indexOf(example)
                    if (exampleIndex >= 0) {
                        // 计算正确的position：分类起始位置 + 样例索引
                        // A pair with no recorded position falls back to 0, so the index then
                        // counts from the list start.
                        val position = (fragment.pairPositions[Pair(category, pairKey)] ?: 0) + exampleIndex

                        // 延迟滚动
                        fragment.examplesRecyclerView.postDelayed({
                            val layoutManager = fragment.examplesRecyclerView.layoutManager as LinearLayoutManager
                            layoutManager.scrollToPositionWithOffset(position, fragment.examplesRecyclerView.height / 3)
                            println("✅ [ReferencePageFragment] 已滚动到上次点击: $example，位置: $position")
                        }, 300)
                    }
                }

                // 更新样例适配器的选中项
                fragment.simpleExampleAdapter.setSelectedExample(example)
                println("✅ [ReferencePageFragment] 加载完成，已恢复到上次点击: $category -> $pairKey -> $example")
            }
        }
    }
}
