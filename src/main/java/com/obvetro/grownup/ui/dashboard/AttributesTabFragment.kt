/*
 * Shows the user's attributes twice, as a three-column grid and as a vertical list whose cards can
 * be dragged up and down to reorder them. updateAttributes sorts incoming data by the order loaded
 * from AttributeOrderManager and pushes it to both adapters. Data that arrives before
 * onViewCreated has built the adapters is kept in the pending fields and replayed there.
 * ItemTouchCallback rearranges the list adapter's own list during a drag and highlights the
 * dragged card. On release it repaints the card and reports the new type order through the
 * adapter's dashboardCallbackE.
 */
package com.obvetro.grownup.ui.dashboard

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.UserAttribute
import com.obvetro.grownup.ui.theme.ThemeManager
import com.obvetro.grownup.utils.AttributeOrderManager

class AttributesTabFragment : Fragment() {

    private var attributesRecyclerView: RecyclerView? = null
    /**
     * Internal so ItemTouchCallback can read it. The callback's !! assumes a drag can only begin
     * after onViewCreated has set this field.
     */
    internal var attributesAdapter: AttributesAdapter? = null
    private var orderManager: AttributeOrderManager? = null

    private var attributesGridRecyclerView: RecyclerView? = null
    private var gridAdapter: AttributeGridAdapter? = null

    /**
     * Holds sorted data received while the list adapter is still null. onViewCreated replays it
     * once and then clears it.
     */
    private var pendingAttributes: List<UserAttribute>? = null
    /**
     * onViewCreated copies these counts into the list adapter's maps, replacing their old entries,
     * then resets the field to null so the counts apply only once.
     */
    internal var pendingSkillCounts: Map<String, Int>? = null
    internal var pendingTaskCounts: Map<String, Int>? = null

    var orderListener: ((List<AttributeType>) -> Unit)? = null

    /**
     * Allows vertical drags only. The swipe direction mask is 0, so no swipe gesture is enabled
     * and onSwiped has nothing to handle.
     */
    class ItemTouchCallback(private val fragment: AttributesTabFragment) : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {

        override fun onMove(
            recyclerView: RecyclerView,
            source: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            val sourceIndex = source.adapterPosition
            val targetIndex = target.adapterPosition

            val adapter = fragment.attributesAdapter!!
            val attributes = adapter.attributes

            // A position can be NO_POSITION (-1) while a view holder is being laid out or removed.
            // Rejecting such positions keeps removeAt and add in range.
            if (sourceIndex < 0 || sourceIndex >= attributes.size || targetIndex < 0 || targetIndex >= attributes.size) {
                return false
            }

            // The adapter's list is changed in place, so it must be mutable and shared with the
            // adapter. For example, moving index 3 to 1 on [A,B,C,D] removes D and inserts it to
            // give [A,D,B,C].
            val moved = attributes.removeAt(sourceIndex)
            attributes.add(targetIndex, moved)
            // Only the move is notified here and nothing is saved. The new order is reported once,
            // in clearView, when the drag ends.
            adapter.notifyItemMoved(sourceIndex, targetIndex)

            println("🔄 [AttributesAdapter] 拖动: ${moved.attributeType.displayName} 从位置 $sourceIndex 到 $targetIndex")
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            // No swipe action
        }


        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            // Acts only when a drag starts; the end of a drag is handled in clearView. Items that
            // are not MaterialCardView get no vibration and no border.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
                val adapter = fragment.attributesAdapter!!
                val context = adapter.context
                val itemView = viewHolder.itemView
                val card = itemView as? MaterialCardView ?: return

                try {
                    // From API 31 (S) the vibrator comes from VibratorManager, while older
                    // releases use the deprecated VIBRATOR_SERVICE. A null result just skips the
                    // vibration.
                    val vibrator = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                        (context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager)?.defaultVibrator
                    } else {
                        @Suppress("DEPRECATION")
                        context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
                    }

                    vibrator?.let {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            // Gives a 50 ms one-shot pulse. VibrationEffect does not exist before
                            // API 26 (O), hence the deprecated vibrate(long) in the other branch.
                            it.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE))
                        } else {
                            @Suppress("DEPRECATION")
                            it.vibrate(50)
                        }
                    }
                } catch (e: Exception) {
                    // Vibration errors, such as a SecurityException, are only logged, so the drag
                    // border below is still applied.
                    println("⚠️ [AttributesAdapter] 震动失败: ${e.message}")
                }

                val borderColor = Color.parseColor("#CCCCCC")
                // Converts 2 dp to pixels, e.g. 6 px at density 3.0; toInt drops any fraction.
                card.strokeWidth = (2 * context.resources.displayMetrics.density).toInt()
                card.strokeColor = borderColor

                println("✨ [AttributesAdapter] 卡片进入拖动状态")
            }
        }

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            // ItemTouchHelper calls this when the dragged view is released. The super call resets
            // the drag translation before the card is repainted.
            super.clearView(recyclerView, viewHolder)

            val adapter = fragment.attributesAdapter!!
            val attributes = adapter.attributes

            val itemView = viewHolder.itemView
            val card = itemView as? MaterialCardView
            if (card != null) {
                // bindingAdapterPosition is read after onMove has reordered the list, so it points
                // at the attribute now shown in this card.
                val pos = viewHolder.bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION && pos < attributes.size) {
                    val attr = attributes[pos]
                    val themeManager = ThemeManager(card.getContext())
                    val isNightMode = themeManager.isNightMode()
                    val attrType = attr.attributeType
                    try {
                        val primaryColor = Color.parseColor(attrType.primaryColor)
                        val secondaryColor = Color.parseColor(attrType.secondaryColor)
                        // The base colour and the blend ratios depend on night mode. The ratios
                        // are passed to blendColor as they are, so their effect is decided there.
                        val baseColor = if (isNightMode) Color.parseColor("#1C1C1C") else Color.WHITE
                        val blendRatio = if (isNightMode) 0.8f else 0.7f
                        // Converts a 16 dp corner radius to pixels, e.g. 44 px at density 2.75.
                        val radius = 16f * card.context.resources.displayMetrics.density

                        // Clears the drag border and any background tint before the gradient is
                        // rebuilt, so the card returns to its resting look.
                        card.setCardElevation(1f * card.context.resources.displayMetrics.density)
                        card.setBackgroundTintList(null)
                        card.setBackgroundTintMode(null)
                        card.setStrokeWidth(0)
                        card.setStrokeColor(0)

                        if (isNightMode) {
                            card.setCardBackgroundColor(baseColor)
                            // The gradient is set on the card's first child, not on the card
                            // itself, and is skipped when that child is not a ViewGroup.
                            val jello = card.getChildAt(0) as? ViewGroup
                            jello?.let { container ->
                                val drawable = GradientDrawable()
                                drawable.orientation = GradientDrawable.Orientation.TL_BR
                                // The night gradient is blended towards black, not the card colour
                                val nightBlend1 = AttributesAdapter.blendColor(blendRatio, primaryColor, Color.BLACK)
                                val nightBlend2 = AttributesAdapter.blendColor(0.85f, secondaryColor, Color.BLACK)
                                val nightBlend3 = AttributesAdapter.blendColor(0.82f, primaryColor, Color.BLACK)
                                drawable.colors = intArrayOf(nightBlend1, nightBlend2, nightBlend3)
                                drawable.cornerRadius = radius
                                container.background = drawable
                            }
                        } else {
                            card.setCardBackgroundColor(baseColor)
                            val jello = card.getChildAt(0) as? ViewGroup
                            jello?.let { container ->
                                val drawable = GradientDrawable()
                                drawable.orientation = GradientDrawable.Orientation.TL_BR
                                val dayBlend1 = AttributesAdapter.blendColor(blendRatio, primaryColor, baseColor)
                                val dayBlend2 = AttributesAdapter.blendColor(0.85f, secondaryColor, baseColor)
                                val dayBlend3 = AttributesAdapter.blendColor(0.75f, primaryColor, baseColor)
                                drawable.colors = intArrayOf(dayBlend1, dayBlend2, dayBlend3)
                                drawable.cornerRadius = radius
                                // An alpha of 76 out of 255 gives the primary colour at about 30%
                                // opacity. The night branch sets no stroke at all.
                                val strokeColor = Color.argb(76, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor))
                                val strokeWidth = (2 * card.context.resources.displayMetrics.density).toInt()
                                drawable.setStroke(strokeWidth, strokeColor)
                                container.background = drawable
                            }
                        }
                    } catch (e: Exception) {
                        // A colour string that Color.parseColor cannot read throws
                        // IllegalArgumentException. It lands here and leaves the card only partly
                        // restored.
                        println("⚠️ [AttributesAdapter] 恢复卡片背景失败: ${e.message}")
                    }
                    println("✅ [AttributesAdapter] 卡片退出拖动状态，已重新设置${attr.attributeType.displayName}背景")
                } else {
                    // With no valid position, only the drag border is removed.
                    card.setStrokeWidth(0)
                    card.setStrokeColor(0)
                    println("✅ [AttributesAdapter] 卡片退出拖动状态，已清除拖动边框")
                }
            }

            // The order is reported on every release, even when the card ends where it started. If
            // the callback is null, nothing is reported.
            val callback = adapter.dashboardCallbackE
            val newOrder = attributes.map { it.attributeType }

            println("💾 [AttributesAdapter] 拖动完成，新顺序: ${newOrder.joinToString(" → ") { it.displayName }}")
            println("💾 [AttributesAdapter] onOrderChanged回调是否为空: ${callback == null}")
            callback?.invoke(newOrder)
            println("💾 [AttributesAdapter] 已调用onOrderChanged回调")
        }
    }

    /**
     * Sorts by the saved order only when orderManager exists, which is only after onViewCreated.
     * Calls made earlier keep the incoming order and are sorted when replayed.
     */
    fun updateAttributes(attributes: List<UserAttribute>) {
        println("🔄 [AttributesTabFragment] 收到维度数据更新请求: ${attributes.size}个维度")

        var sortedAttrs = attributes
        val orderManager = orderManager
        if (orderManager != null) {
            val savedOrder = orderManager.loadOrder()
            println("📋 [AttributesTabFragment] 读取保存的维度顺序: ${savedOrder.joinToString(" → ") { it.displayName }}")

            // associateBy keeps the last attribute for each type, and mapNotNull drops saved types
            // that have no data. Attributes whose type is absent from the saved order are left
            // out. For example, saved [A,B,C] with data [C,A] gives [A,C].
            val attrMap = attributes.associateBy { it.attributeType }
            val orderedList = savedOrder.mapNotNull { attrMap.get(it) }

            println("📋 [AttributesTabFragment] 排序后的维度: ${orderedList.joinToString(" → ") { it.attributeType.displayName }}")
            sortedAttrs = orderedList
        }

        // The grid adapter is updated whenever it exists, but data is buffered only when the list
        // adapter is absent.
        if (gridAdapter != null) {
            gridAdapter!!.setAttributes(sortedAttrs)
            println("✅ [AttributesTabFragment] 已更新网格适配器数据")
        }

        if (attributesAdapter != null) {
            attributesAdapter!!.updateAttributes(sortedAttrs)
            println("✅ [AttributesTabFragment] 已更新列表适配器数据（已排序）")
        } else {
            println("⚠️ [AttributesTabFragment] 适配器未初始化，数据将在初始化后设置")
            pendingAttributes = sortedAttrs
        }
    }

    /**
     * Passes both the type and the whole attribute as Serializable arguments, so both types must
     * implement Serializable. The dialog is shown on the parent fragment manager.
     */
    fun showAttributeDetail(attribute: UserAttribute) {
        val bundle = Bundle()
        bundle.putSerializable("attribute_type", attribute.attributeType)
        bundle.putSerializable("user_attribute", attribute)

        val dialog = AttributeDetailFragment()
        dialog.arguments = bundle

        dialog.show(parentFragmentManager, "AttributeDetailDialog")

        println("显示维度详情弹窗: ${attribute.attributeType.displayName}")
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_attributes_tab, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        println("🏗️ [AttributesTabFragment] 开始设置维度网格")
        attributesGridRecyclerView = view.findViewById(R.id.rv_attributes_grid)
        // Lays the grid out in three columns.
        attributesGridRecyclerView!!.layoutManager = GridLayoutManager(requireContext(), 3)
        gridAdapter = AttributeGridAdapter(requireContext(), AttributesTabCallback(this, 4))
        attributesGridRecyclerView!!.adapter = gridAdapter
        println("✅ [AttributesTabFragment] 维度网格设置完成")

        println("🏗️ [AttributesTabFragment] 开始设置RecyclerView")
        attributesRecyclerView = view.findViewById(R.id.attributes_recycler_view)

        // Must be set before the pending data is replayed below, so that the replay is sorted.
        orderManager = AttributeOrderManager.getInstance(requireContext())

        attributesAdapter = AttributesAdapter(
            requireContext(),
            AttributesTabCallback(this, 0),
            AttributesTabCallback(this, 1),
            AttributesTabCallback(this, 2),
            AttributesTabCallback(this, 3)
        )

        attributesRecyclerView!!.layoutManager = LinearLayoutManager(attributesRecyclerView!!.context)
        attributesRecyclerView!!.adapter = attributesAdapter

        // Drag support is attached to the list only; the grid cannot be reordered.
        val itemTouchHelper = ItemTouchHelper(ItemTouchCallback(this))
        itemTouchHelper.attachToRecyclerView(attributesRecyclerView!!)
        println("✅ [AttributesTabFragment] ItemTouchHelper设置完成，支持拖动排序")

        println("✅ [AttributesTabFragment] RecyclerView设置完成")

        // A pending list is passed through updateAttributes again here, so it is sorted by the
        // saved order and reaches both the grid and the list adapters.
        if (pendingAttributes != null) {
            println("🔄 [AttributesTabFragment] 设置之前保存的维度数据: ${pendingAttributes!!.size}个维度")
            val pending = pendingAttributes!!
            pendingAttributes = null
            updateAttributes(pending)
        }

        if (pendingSkillCounts != null) {
            println("🔄 [AttributesTabFragment] 设置之前保存的技能数量数据")
            attributesAdapter!!.skillCounts.clear()
            attributesAdapter!!.skillCounts.putAll(pendingSkillCounts!!)
            // notifyDataSetChanged rebinds every row so the copied counts are shown.
            attributesAdapter!!.notifyDataSetChanged()
            pendingSkillCounts = null
        }

        if (pendingTaskCounts != null) {
            println("🔄 [AttributesTabFragment] 设置之前保存的任务数量数据")
            attributesAdapter!!.taskCounts.clear()
            attributesAdapter!!.taskCounts.putAll(pendingTaskCounts!!)
            attributesAdapter!!.notifyDataSetChanged()
            pendingTaskCounts = null
        }
    }
}
