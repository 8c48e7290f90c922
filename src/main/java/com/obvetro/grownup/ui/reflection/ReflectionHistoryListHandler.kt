/*
 * Takes the current list of history records, shows either the empty view or the list, and gives
 * the history dialog's adapter the narrowest change notification that fits. A longer list is
 * treated as the old list with records appended at the end, because only the tail is announced as
 * inserted. The list replaces the adapter's items wholesale in every non-empty case.
 */
package com.obvetro.grownup.ui.reflection

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.obvetro.grownup.data.model.DailySelfReflection

class ReflectionHistoryListHandler(
    val emptyView: LinearLayout,
    val recyclerView: RecyclerView,
    val historyFragment: ReflectionHistoryDialogFragment
) : (List<*>) -> Unit {
    override fun invoke(reflections: List<*>) {
        println("📜 收到分页数据，共${reflections.size}条记录")

        if (reflections.isEmpty()) {
            emptyView.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        } else {
            emptyView.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE

            // 增量加载优化，避免重复刷新
            val adapter = historyFragment.adapter
            val oldSize = adapter.items.size
            val newSize = reflections.size

            // Example: with 20 shown and 30 received, positions 20 to 29 are inserted via
            // notifyItemRangeInserted(20, 10). With 0 shown, the whole list is redrawn.
            if (newSize > oldSize) {
                // 新数据比旧数据多，只添加新增部分（增量加载）
                adapter.items = reflections as List<DailySelfReflection>

                if (oldSize == 0) {
                    // 首次加载，通知整个列表
                    adapter.notifyDataSetChanged()
                    println("🔄 Adapter首次加载，刷新全部${newSize}条数据")
                } else {
                    // 增量加载，只通知新增的项
                    val addedCount = newSize - oldSize
                    adapter.notifyItemRangeInserted(oldSize, addedCount)
                    println("🔄 Adapter增量加载，新增${addedCount}条数据（总计${newSize}条）")
                }
            } else {
                // 数据减少或持平，全量刷新
                adapter.items = reflections as List<DailySelfReflection>
                // A list of equal or smaller size may hold different records at the same
                // positions, so only a full redraw shows it correctly.
                adapter.notifyDataSetChanged()
                println("🔄 Adapter数据重置，刷新全部${newSize}条数据")
            }
        }
    }
}
