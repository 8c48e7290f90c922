/*
 * Lets the user drag cards of the three-column tool grid in any of four directions to reorder
 * them; swiping is turned off. When a drag starts, onSelectedChanged vibrates through the fragment
 * and lifts the card. Each onMove step moves one item in the adapter's list and tells the adapter.
 * clearView then settles the card and passes the resulting id order to the adapter's
 * onToolLongClick callback, which the fragment uses to save the order.
 */
package com.obvetro.grownup.ui.tools

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.obvetro.grownup.ui.dashboard.GridToolsAdapter

/**
 * 九宫格专用拖拽回调
 */
class GridItemTouchHelperCallback(
    private val gridAdapter: GridToolsAdapter,
    private val fragment: ToolsFragment
) : ItemTouchHelper.SimpleCallback(
    ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
    0
) {
    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        val fromPosition = viewHolder.bindingAdapterPosition
        val toPosition = target.bindingAdapterPosition
        
        // Both positions must index this list. A holder that is no longer bound reports -1, and
        // the move is then refused with no change.
        val list = gridAdapter.tools as MutableList
        
        if (fromPosition < 0 || fromPosition >= list.size || 
            toPosition < 0 || toPosition >= list.size) return false
            
        // 移动数据
        val item = list.removeAt(fromPosition)
        // Removing and then inserting moves one item: from 0 to 2, [a,b,c,d] becomes [b,c,a,d],
        // which matches notifyItemMoved(0, 2).
        list.add(toPosition, item)
        
        // 通知 Adapter 数据变动
        gridAdapter.notifyItemMoved(fromPosition, toPosition)
        return true
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        val itemView = viewHolder.itemView
        
        // 恢复动画
        itemView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start()
        // This is 6 dp in pixels (12 px at density 2). It undoes the 16 dp lift that
        // onSelectedChanged sets when the drag starts.
        itemView.elevation = 6 * itemView.context.resources.displayMetrics.density
        
        // 保存顺序
        val newOrder = gridAdapter.tools.map { it.id }
        gridAdapter.onToolLongClick?.invoke(newOrder)
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            fragment.vibrateOnDrag(fragment)
            val itemView = viewHolder.itemView
            itemView.animate().scaleX(1.05f).scaleY(1.05f).setDuration(100).start()
            itemView.elevation = 16 * itemView.context.resources.displayMetrics.density
        }
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // 不支持滑动
    }
}
