/*
 * Shows reference categories in a side list as one flat list: a row for each category, followed by
 * that category's subcategory rows only when it is the selected category. categoryMap,
 * selectedCategory and selectedSubcategory are the shared state. rebuildDisplayItems turns them
 * into displayItems, which getItemCount, getItemViewType and onBindViewHolder all read by
 * position. A selection change that alters which rows exist needs a rebuild and then an adapter
 * refresh, or positions stop matching rows. Both row kinds inflate the same layout and differ only
 * in how their bind fills and styles it. Clicks go to DeferredAdapterAction along with this
 * adapter.
 */
package com.obvetro.grownup.ui.reference

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.obvetro.grownup.R
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.TouchAnimationHelper

/**
 * 参考资料分类侧边栏适配器
 * 
 * 点击分类时通知外部加载数据。
 */
class CategoryAdapter(
    private val context: Context,
    var categoryMap: Map<String, List<String>>,
    val listener: ReferenceCategorySelectedHandler
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    
    /**
     * These are the flat rows derived from categoryMap and selectedCategory. Only
     * rebuildDisplayItems refills them, so assigning categoryMap directly leaves them stale until
     * a rebuild.
     */
    private val displayItems = mutableListOf<DisplayItem>()
    var selectedCategory: String? = null
    /**
     * SubcategoryViewHolder.bind compares this by subcategory name only, not together with its
     * category.
     */
    var selectedSubcategory: String? = null
    
    /**
     * 显示项类型
     */
    sealed class DisplayItem {
        /**
         * subcategoryCount is the size of the category's list and is shown as the "N个子类" label
         * even while the category is collapsed.
         */
        data class Category(
            val name: String,
            val subcategoryCount: Int
        ) : DisplayItem()
        
        data class Subcategory(
            val categoryName: String,
            val subcategoryName: String
        ) : DisplayItem()
    }
    
    companion object {
        private const val VIEW_TYPE_CATEGORY = 0
        private const val VIEW_TYPE_SUBCATEGORY = 1
    }
    
    init {
        // 默认选中第一个分类
        if (categoryMap.isNotEmpty()) {
            selectedCategory = categoryMap.keys.first()
            // If the first category's list is empty, selectedSubcategory stays null, so no
            // subcategory row is highlighted.
            categoryMap[selectedCategory]?.firstOrNull()?.let {
                selectedSubcategory = it
            }
        }
        // The list must be built here because getItemCount reads displayItems before any update
        // call.
        rebuildDisplayItems()
    }
    
    /**
     * 更新分类数据
     */
    fun updateCategories(newCategories: Map<String, List<String>>) {
        // The selection always resets to the first key, even if the old selected category still
        // exists in the new map.
        categoryMap = newCategories
        // 重置选中状态为第一个分类
        if (newCategories.isNotEmpty()) {
            selectedCategory = newCategories.keys.first()
            selectedSubcategory = newCategories[selectedCategory]?.firstOrNull()
        } else {
            selectedCategory = null
            selectedSubcategory = null
        }
        rebuildDisplayItems()
        // A full refresh is used because both the row count and the order can change in any way.
        notifyDataSetChanged()
    }
    
    fun rebuildDisplayItems() {
        displayItems.clear()
        
        // For example, {A: [a1, a2], B: [b1]} with A selected gives rows A, a1, a2, B. Selecting B
        // instead gives A, B, b1.
        categoryMap.forEach { (category, subcategories) ->
            // 添加分类项
            displayItems.add(DisplayItem.Category(category, subcategories.size))
            
            // 如果该分类被选中，添加其子分类
            if (selectedCategory == category) {
                subcategories.forEach { subcategory ->
                    displayItems.add(DisplayItem.Subcategory(category, subcategory))
                }
            }
        }
    }
    
    override fun getItemCount(): Int = displayItems.size
    
    /**
     * The view type comes from the item's class, so it always matches the row built at the same
     * position.
     */
    override fun getItemViewType(position: Int): Int {
        return when (displayItems[position]) {
            is DisplayItem.Category -> VIEW_TYPE_CATEGORY
            is DisplayItem.Subcategory -> VIEW_TYPE_SUBCATEGORY
        }
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Both view types share item_category. Each holder shows or hides the count and the
        // indicator itself.
        val view = inflater.inflate(R.layout.item_category, parent, false)
        
        return when (viewType) {
            VIEW_TYPE_CATEGORY -> CategoryViewHolder(view)
            VIEW_TYPE_SUBCATEGORY -> SubcategoryViewHolder(view)
            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }
    
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // These casts rely on onCreateViewHolder having made the holder for the view type of this
        // same position.
        when (val item = displayItems[position]) {
            is DisplayItem.Category -> (holder as CategoryViewHolder).bind(item)
            is DisplayItem.Subcategory -> (holder as SubcategoryViewHolder).bind(item)
        }
    }
    
    /**
     * 一级分类ViewHolder
     */
    inner class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val nameView: TextView = view.findViewById(R.id.tv_category_name)
        private val countView: TextView = view.findViewById(R.id.tv_subcategory_count)
        private val indicatorView: View = view.findViewById(R.id.subcategory_indicator)
        /**
         * The root of item_category must be a MaterialCardView, or this cast throws.
         */
        private val cardView: MaterialCardView = view as MaterialCardView
        
        fun bind(item: DisplayItem.Category) {
            // 隐藏指示器
            indicatorView.visibility = View.GONE
            
            nameView.text = item.name
            countView.text = "${item.subcategoryCount}个子类"
            countView.visibility = View.VISIBLE
            
            // 读取保存的主题色
            val primaryColor = ThemeUtils.getPrimaryColor(context)
            val isNight = ThemeUtils.isNightModeEnabled(context)
            
            // 根据选中状态设置卡片样式
            if (selectedCategory == item.name) {
                // 选中状态：半透明主题色背景
                if (isNight) {
                    nameView.setTextColor(Color.WHITE)
                    countView.setTextColor(Color.parseColor("#CCCCCC"))
                } else {
                    nameView.setTextColor(Color.BLACK)
                    countView.setTextColor(Color.parseColor("#777777"))
                }
                // An alpha of 0x33 is 51 out of 255, so the card gets about a 20% tint of the
                // theme color.
                cardView.setCardBackgroundColor(Color.argb(0x33, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor)))
                // Three dp are turned into pixels and truncated. At density 2.0 that is 6 px; at
                // 2.625 it is 7 px.
                cardView.strokeWidth = (3 * context.resources.displayMetrics.density).toInt()
                cardView.setStrokeColor(primaryColor)
                nameView.textSize = 14f
                nameView.setTypeface(null, android.graphics.Typeface.BOLD)
            } else {
                // 未选中状态：精致边框
                val strokeWidth = (1.5f * context.resources.displayMetrics.density).toInt()
                
                if (isNight) {
                    // 夜间模式：精致深色背景，文字更清晰
                    nameView.setTextColor(Color.parseColor("#999999"))
                    countView.setTextColor(Color.parseColor("#888888"))
                    cardView.setCardBackgroundColor(Color.parseColor("#2A2A2A"))
                    cardView.strokeWidth = strokeWidth
                    cardView.setStrokeColor(Color.parseColor("#555555")) // 深灰色边框
                } else {
                    // 日间模式：精致浅色背景，存在边框
                    nameView.setTextColor(Color.parseColor("#333333"))
                    countView.setTextColor(Color.parseColor("#777777"))
                    cardView.setCardBackgroundColor(Color.parseColor("#F5F5F5"))
                    cardView.strokeWidth = strokeWidth
                    cardView.setStrokeColor(Color.parseColor("#666666")) // 灰色边框
                }
                nameView.textSize = 14f
                nameView.setTypeface(null, android.graphics.Typeface.BOLD)
            }
            
            // 应用触摸动画并设置点击监听器
            // Changing the category changes which subcategories are listed, so the list is rebuilt
            // before the full refresh. The listener runs last and sees the new state.
            // 通知外部处理：加载数据 + 折叠抽屉
            TouchAnimationHelper.bindTouchListener(itemView, DeferredAdapterAction(this@CategoryAdapter, item.name, 2))
        }
    }
    
    /**
     * 二级分类ViewHolder
     */
    inner class SubcategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val nameView: TextView = view.findViewById(R.id.tv_category_name)
        private val countView: TextView = view.findViewById(R.id.tv_subcategory_count)
        private val indicatorView: View = view.findViewById(R.id.subcategory_indicator)
        private val cardView: MaterialCardView = view as MaterialCardView
        
        fun bind(item: DisplayItem.Subcategory) {
            // 显示指示器
            indicatorView.visibility = View.VISIBLE
            
            nameView.text = item.subcategoryName
            countView.visibility = View.GONE
            
            // 读取保存的主题色
            val primaryColor = ThemeUtils.getPrimaryColor(context)
            val isNight = ThemeUtils.isNightModeEnabled(context)
            
            // 简化的精美子分类设计
            if (selectedSubcategory == item.subcategoryName) {
                // 选中状态：主题色文字与指示器 + 加粗
                nameView.setTextColor(primaryColor)
                indicatorView.setBackgroundColor(primaryColor)
                if (isNight) {
                    // 夜间模式：精致深色背景
                    cardView.setCardBackgroundColor(Color.parseColor("#2A2A2A"))
                } else {
                    // 日间模式：中灰背景，更明显
                    cardView.setCardBackgroundColor(Color.parseColor("#E8E8E8"))
                }
                cardView.strokeWidth = 0
                nameView.textSize = 14f
                nameView.setTypeface(null, android.graphics.Typeface.BOLD)
            } else {
                // 未选中状态：精致简洁
                if (isNight) {
                    // 夜间模式：浅灰文字，精致深色
                    nameView.setTextColor(Color.parseColor("#CCCCCC"))
                    indicatorView.setBackgroundColor(Color.parseColor("#CCCCCC"))
                    cardView.setCardBackgroundColor(Color.parseColor("#1E1E1E"))
                    cardView.strokeWidth = 0
                } else {
                    // 日间模式：深灰文字，白色背景 + 半透明主题色边框
                    nameView.setTextColor(Color.parseColor("#333333"))
                    indicatorView.setBackgroundColor(Color.parseColor("#E0E0E0"))
                    cardView.setCardBackgroundColor(Color.WHITE)
                    // 半透明主题色边框，非常柔和
                    val borderColor = Color.argb(50, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor))
                    // At a density below 1.0, 1 dp truncates to 0 px and the border disappears.
                    cardView.strokeWidth = (1 * context.resources.displayMetrics.density).toInt()
                    cardView.setStrokeColor(borderColor)
                }
                nameView.textSize = 14f
                nameView.setTypeface(null, android.graphics.Typeface.BOLD)
            }
            
            // 应用触摸动画并设置点击监听器
            // Only the highlight changes here and the list structure stays the same, so no rebuild
            // is needed. selectedCategory is left as it was.
            // 通知外部更新路径并加载资料
            TouchAnimationHelper.bindTouchListener(itemView, DeferredAdapterAction(this@CategoryAdapter, item, 3))
        }
    }
}
