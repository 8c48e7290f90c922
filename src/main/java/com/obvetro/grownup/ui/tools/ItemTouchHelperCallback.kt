/*
 * Handles vertical drag-to-reorder for the tool list; swiping is turned off. When a drag starts,
 * onSelectedChanged vibrates through the fragment. If the card is a MaterialCardView, it also
 * vibrates once more and draws a grey outline. Each onMove step moves one item within the
 * adapter's list and notifies the adapter. clearView removes the outline and passes the ids, in
 * their new order, to the adapter's onToolLongClick callback, which the fragment uses to save
 * them.
 */
package com.obvetro.grownup.ui.tools

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.obvetro.grownup.ui.dashboard.ToolsAdapter

/**
 * RecyclerView拖拽回调
 * 支持长按拖拽工具卡片重新排序
 */
class ItemTouchHelperCallback(
    private val toolsAdapter: ToolsAdapter,
    private val fragment: ToolsFragment
) : ItemTouchHelper.SimpleCallback(
    ItemTouchHelper.UP or ItemTouchHelper.DOWN,
    0
) {
    
    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        val fromPosition = viewHolder.bindingAdapterPosition
        val toPosition = target.bindingAdapterPosition
        
        // 获取当前工具列表
        val list = toolsAdapter.tools as MutableList
        
        // 检查位置是否有效
        if (fromPosition < 0 || fromPosition >= list.size || 
            toPosition < 0 || toPosition >= list.size) {
            // A holder that is no longer bound reports -1, so the drag step is refused and neither
            // the list nor the view changes.
            return false
        }
        
        // 移动位置
        val movedTool = list.removeAt(fromPosition)
        // Example: moving from 3 to 1 turns [a,b,c,d] into [a,d,b,c]. notifyItemMoved gets the
        // same pair, so the view animates only that one item.
        list.add(toPosition, movedTool)
        
        // 通知适配器
        toolsAdapter.notifyItemMoved(fromPosition, toPosition)
        
        println("🔄 [ToolsAdapter] 拖动: ${movedTool.name} 从位置 $fromPosition 到 $toPosition")
        
        return true
    }
    
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // 不支持滑动删除
    }
    
    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            // 拖拽开始 - 触发震动反馈（复用ToolsFragment的震动方法）
            fragment.vibrateOnDrag(fragment)
            
            // 视觉反馈：高亮显示
            val itemView = viewHolder.itemView
            val context = toolsAdapter.context
            if (itemView is com.google.android.material.card.MaterialCardView) {
                // 卡片震动反馈
                try {
                    // Both branches use safe casts, so a missing service leaves vibrator null and
                    // the card only gets its outline. Any exception thrown here is logged, and the
                    // outline below is still drawn.
                    val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        (context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager)?.defaultVibrator
                    } else {
                        @Suppress("DEPRECATION")
                        context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
                    }
                    if (vibrator != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE))
                        } else {
                            @Suppress("DEPRECATION")
                            vibrator.vibrate(50)
                        }
                    }
                } catch (e: Exception) {
                    println("⚠️ [ToolsAdapter] 震动失败: ${e.message}")
                }
                val density = context.resources.displayMetrics.density
                val color = android.graphics.Color.parseColor("#CCCCCC")
                // This is 2 dp in pixels, truncated toward zero: at density 2.625 the value is
                // 5.25, which gives 5 px.
                itemView.strokeWidth = (2 * density).toInt()
                itemView.setStrokeColor(color)
                println("✨ [ToolsAdapter] 卡片进入拖动状态")
            }
        }
    }
    
    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        
        // 恢复正常状态
        val itemView = viewHolder.itemView
        if (itemView is com.google.android.material.card.MaterialCardView) {
            // A width of 0 hides the outline. The stroke color set at drag start stays on the card
            // but is not drawn.
            itemView.strokeWidth = 0
            println("✅ [ToolsAdapter] 卡片退出拖动状态")
        }
        
        // 保存新的排序
        val newOrder = toolsAdapter.tools.map { it.id }
        println("💾 [ToolsAdapter] 拖动完成，新顺序: ${newOrder.joinToString(", ")}")
        
        // 通知Fragment保存排序
        toolsAdapter.onToolLongClick?.invoke(newOrder)
    }
}
