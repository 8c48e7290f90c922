/*
 * Shows a two-level list as one flat RecyclerView: each visible category is a card row, and the
 * subcategories of the selected category are rows directly below its card. The selection state
 * (selectedCategoryName, selectedSubcategoryName, selectedPosition) is shared by binding and the
 * click handlers. Rows come from displayItems and nowhere else, so any change to visibleCategories
 * or selectedCategoryName must be followed by rebuildDisplayItems() and then a notify call.
 * Category clicks change the state, rebuild, refresh the whole list and report through the two
 * listeners. filterByResults narrows the list to search hits, and selectCategory applies a
 * selection from outside without calling any listener.
 */
package com.obvetro.grownup.ui.record

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.obvetro.grownup.R
import com.obvetro.grownup.ui.theme.ThemeUtils

/**
 * Both listeners receive (categoryName, subcategoryName); categoryListener gets null as the second
 * argument when the clicked category has no subcategories.
 */
class CategoryAdapter(
    val categories: ArrayList<CategoryItem>,
    val categoryListener: (String, String?) -> Unit,
    val subcategoryListener: (String, String?) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Flattened rows in display order: a Category entry for every visible category, each followed
     * by Subcategory entries only when it is the selected one.
     */
    private val displayItems = mutableListOf<DisplayItem>()

    /**
     * Index into visibleCategories, not an adapter position; it becomes -1 when nothing is
     * selected after filtering.
     */
    var selectedPosition = 0
    /**
     * Starts as the same list instance as categories; filterByResults replaces it with a filtered
     * copy or restores categories.
     */
    var visibleCategories = categories  // 可见分类列表
    var selectedCategoryName: String? = null
    var selectedSubcategoryName: String? = null

    /**
     * Preselects the first category and its first subcategory, so the first card starts expanded;
     * an empty list leaves both names null and produces no rows.
     */
    init {
        if (categories.isNotEmpty()) {
            selectedCategoryName = categories[0].name
            if (categories[0].subcategories.isNotEmpty()) {
                selectedSubcategoryName = categories[0].subcategories[0]
            }
        }
        rebuildDisplayItems() // 初始构建
    }

    override fun getItemViewType(position: Int): Int {
        return when (val item = displayItems[position]) {
            is DisplayItem.Category -> TYPE_CATEGORY
            is DisplayItem.Subcategory -> TYPE_SUBCATEGORY
        }
    }

    /**
     * The item_category root must be a MaterialCardView, because CategoryViewHolder casts the
     * inflated view to one.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_CATEGORY -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_category, parent, false)
                CategoryViewHolder(view)
            }
            TYPE_SUBCATEGORY -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_subcategory, parent, false)
                SubcategoryViewHolder(view)
            }
            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // 获取显示项目
        val displayItem = displayItems[position]

        when (displayItem) {
            is DisplayItem.Category -> {
                val categoryItem = displayItem
                val holder = holder as CategoryViewHolder

                val cardView = holder.cardView  // 直接作为 MaterialCardView
                val category = categoryItem.item

                // Shows the subcategory count of this item, e.g. "Food (3)"; after filtering it
                // counts only the subcategories that had results.
                holder.nameView.text = "${category.name} (${category.subcategories.size})"

                val isSelected = selectedCategoryName == category.name
                // The card is highlighted when either its adapter position equals selectedPosition
                // or its name equals selectedCategoryName.
                val isHighlighted = position == selectedPosition || isSelected

                // 获取 context
                val context = holder.itemView.context

                // 获取主题色
                val primaryColor = ThemeUtils.getPrimaryColor(context)
                // 在 onBindViewHolder 中获取是否是深色模式
                val isDarkMode = ThemeUtils.isNightModeEnabled(context)

                // The highlight keeps the primary color's RGB but scales its alpha to 15%; an
                // opaque color (alpha 255) becomes alpha 38, since 255 × 0.15 = 38.25 truncates.
                if (isHighlighted) {
                    // 高亮状态：主题色半透明背景 + 主题色边框
                    cardView.setCardBackgroundColor(
                        Color.argb(
                            (Color.alpha(primaryColor) * 0.15f).toInt(),
                            Color.red(primaryColor),
                            Color.green(primaryColor),
                            Color.blue(primaryColor)
                        )
                    )

                    // Converts 3dp to pixels, e.g. 6 px at density 2.0.
                    cardView.strokeWidth = (3 * holder.itemView.resources.displayMetrics.density).toInt()
                    cardView.strokeColor = primaryColor

                    holder.nameView.setBackgroundResource(android.R.color.transparent)
                    holder.nameView.setTextColor(if (isDarkMode) Color.WHITE else Color.BLACK)

                } else {
                    // 非高亮状态：普通背景 + 灰色边框
                    val cardBackgroundColor = if (isDarkMode) {
                        Color.parseColor("#1E1E1E")  // 深色模式
                    } else {
                        context.getColor(R.color.category_card_unselected)  // 浅色模式
                    }
                    cardView.setCardBackgroundColor(cardBackgroundColor)

                    // 添加边框
                    val dividerWidth = (1.5f * holder.itemView.resources.displayMetrics.density).toInt()
                    val strokeColor = if (isDarkMode) {
                        Color.parseColor("#666666")  // 深色模式 - 深灰色边框
                    } else {
                        context.getColor(R.color.dark_gray)  // 浅色模式
                    }

                    cardView.strokeWidth = dividerWidth
                    cardView.strokeColor = strokeColor

                    // 文字背景透明
                    holder.nameView.setBackgroundResource(android.R.color.transparent)
                    holder.nameView.setTextColor(if (isDarkMode) Color.parseColor("#E0E0E0") else  context.getColor(R.color.md_theme_light_onSurface))
                }

                // The lambda captures this bind's categoryItem, so originalIndex is the category's
                // index in visibleCategories.
                holder.itemView.setOnClickListener {
                    val originalIndex = categoryItem.originalIndex
                    // Clicking the category that is already selected keeps it expanded and calls
                    // neither listener.
                    if (selectedCategoryName == category.name) {
                        // 如果点击已选中的，不取消选择，继续显示二级
                        notifyItemChanged(originalIndex)
                    } else {
                        // The state must change before rebuildDisplayItems(), because the rebuild
                        // expands only the row whose name matches selectedCategoryName; the old
                        // category's subcategories collapse at the same time.
                        selectedPosition = originalIndex
                        selectedCategoryName = category.name
                        selectedSubcategoryName = if (category.subcategories.isNotEmpty()) {
                            category.subcategories[0]
                        } else null

                        rebuildDisplayItems()

                        // 全量刷新
                        notifyDataSetChanged()

                        // 通知分类点击
                        categoryListener(category.name, selectedSubcategoryName)

                        // 再选择该category的第一个subcategory，如果存在
                        if (category.subcategories.isNotEmpty()) {
                            subcategoryListener(category.name, category.subcategories[0])
                        }
                    }

                }
            }
            is DisplayItem.Subcategory -> {
                val subcategoryItem =  displayItem
                val holder = holder as SubcategoryViewHolder
                val textView = holder.nameView

                textView.text = subcategoryItem.subcategoryName

                // Only the selected category's subcategories are ever shown, so comparing names
                // alone picks the right row.
                val isSelected = selectedSubcategoryName == subcategoryItem.subcategoryName
                val isHighlighted = isSelected

                // 获取 context
                val context = holder.itemView.context
                val primaryColor = ThemeUtils.getPrimaryColor(context)
                val isDarkMode = ThemeUtils.isNightModeEnabled(context)

                // 获取竖线View并设置颜色
                val lineView = holder.itemView.findViewById<View>(R.id.vertical_line)
                // The call is null-safe, so a subcategory layout without vertical_line still
                // binds.
                lineView?.setBackgroundColor(if (isDarkMode) Color.parseColor("#666666") else Color.parseColor("#CCCCCC"))

                if (isHighlighted) {
                    // 高亮：主题色半透明圆角背景
                    val bgColor = Color.argb(
                        (Color.alpha(primaryColor) * 0.15f).toInt(),
                        Color.red(primaryColor),
                        Color.green(primaryColor),
                        Color.blue(primaryColor)
                    )

                    // A new rounded background with 6dp corners is built on every bind of a
                    // highlighted row.
                    val bg = GradientDrawable().apply {
                        shape = GradientDrawable.RECTANGLE
                        setColor(bgColor)
                        cornerRadius = 6 * holder.itemView.resources.displayMetrics.density
                    }

                    textView.background = bg
                    // 浅色模式：使用主题色作为字体颜色；深色模式：使用白色字体
                    val textColor = if (isDarkMode) Color.WHITE else primaryColor
                    textView.setTextColor(textColor)
                    // Holders are recycled, so alpha must be reset to 1 after a previous bind may
                    // have set it to 0.8.
                    textView.alpha = 1f
                } else {
                    // 未选中：透明背景
                    textView.setBackgroundResource(android.R.color.transparent)
                    // 深色模式下未选中字体用浅灰色，浅色模式下用黑色
                    val unselectedTextColor = if (isDarkMode) Color.parseColor("#CCCCCC") else Color.BLACK
                    textView.setTextColor(unselectedTextColor)
                    textView.alpha = 0.8f
                }

                // The set of rows does not change here, so no rebuild is needed; rebinding every
                // row clears the old highlight. selectedCategoryName is left unchanged.
                holder.itemView.setOnClickListener {
                    selectedSubcategoryName = subcategoryItem.subcategoryName
                    notifyItemRangeChanged(0, itemCount)
                    subcategoryListener(subcategoryItem.categoryName, subcategoryItem.subcategoryName)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return displayItems.size
    }

    /**
     * Both variants are data classes, so rows compare by value.
     */
    sealed class DisplayItem {
        data class Category(val item: CategoryItem, val originalIndex: Int) : DisplayItem()
        data class Subcategory(val categoryName: String, val subcategoryName: String) : DisplayItem()
    }

    // 按搜索结果过滤分类
    fun filterByResults(categoriesWithResults: Map<String, List<String>>) {
        if (categoriesWithResults.isNotEmpty()) {
            visibleCategories = categories.filter { category ->
                category.name in categoriesWithResults.keys
            }.map { category ->
                // 只保留有结果的二级分类
                CategoryItem(
                    category.name,
                    categoriesWithResults[category.name] ?: emptyList()
                )
            }.toCollection(ArrayList())

            // 重置选中状态（强制取消高亮）
            selectedCategoryName = null
            // With selectedCategoryName null, rebuildDisplayItems() expands no category.
            selectedSubcategoryName = null
            selectedPosition = -1
        } else {
            visibleCategories = categories
            // This looks the name up in the full list; after a non-empty filter has cleared the
            // name, it yields -1.
            selectedPosition = categories.indexOfFirst { it.name == selectedCategoryName }
        }

        rebuildDisplayItems()
        notifyDataSetChanged()
    }

    /**
     * A null name returns at once, and a name missing from visibleCategories changes nothing. If
     * the requested subcategory is absent, the first one is used; if the category has none, the
     * previous subcategory name is kept. No listener is called.
     */
    fun selectCategory(categoryName: String?, subcategoryName: String?) {
        categoryName ?: return

        val index = visibleCategories.indexOfFirst { it.name == categoryName }
        if (index != -1) {
            selectedPosition = index
            selectedCategoryName = categoryName

            val category = visibleCategories[index]
            if (subcategoryName != null && category.subcategories.contains(subcategoryName)) {
                selectedSubcategoryName = subcategoryName
            } else if (category.subcategories.isNotEmpty()) {
                selectedSubcategoryName = category.subcategories[0]
            }

            rebuildDisplayItems()
            notifyDataSetChanged()
        }
    }

    // 重新构建显示项
    fun rebuildDisplayItems() {
        // The list is rebuilt from scratch, so callers must notify the adapter afterwards for the
        // RecyclerView to match.
        displayItems.clear()
        visibleCategories.forEachIndexed { originalIndex, category ->
            displayItems.add(DisplayItem.Category(category, originalIndex))

            if (selectedCategoryName == category.name) {
                category.subcategories.forEach { subcategory ->
                    displayItems.add(DisplayItem.Subcategory(category.name, subcategory))
                }
            }
        }
    }

    data class CategoryItem(
        val name: String,
        val subcategories: List<String>
    )

    inner class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = view.findViewById(R.id.tv_category_name)
        /**
         * This throws ClassCastException if the layout root is not a MaterialCardView.
         */
        val cardView: MaterialCardView = view as MaterialCardView
    }

    inner class SubcategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = view.findViewById(R.id.tv_subcategory_name)
    }

    companion object {
        /**
         * These values must match between getItemViewType and onCreateViewHolder; any other value
         * throws there.
         */
        private const val TYPE_CATEGORY = 0
        private const val TYPE_SUBCATEGORY = 1
    }

}
