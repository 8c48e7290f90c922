/*
 * Runs a deferred click on one of several list adapters, picked by kind: kinds 0 and 1 pass an
 * AttributeType to a dimension adapter's callback, kind 2 toggles a category in a CategoryAdapter,
 * and any other kind selects a subcategory there. The adapter and the value are cast according to
 * kind, so a mismatched pair throws ClassCastException.
 */
package com.obvetro.grownup.ui.reference

import androidx.recyclerview.widget.RecyclerView
import com.obvetro.grownup.data.model.AttributeType

/**
 * 延迟执行的适配器操作
 */
class DeferredAdapterAction(
    private val adapter: RecyclerView.Adapter<*>,
    private val value: Any,
    private val kind: Int
) : (() -> Unit) {
    override fun invoke() {
        when (kind) {
            0 -> {
                val typedAdapter = adapter as DimensionDropdownHelper.DimensionAdapter
                val param = value as AttributeType
                typedAdapter.listener.invoke(param)
            }
            1 -> {
                val typedAdapter = adapter as DimensionSelectorDialogFragment.DimensionAdapter
                val param = value as AttributeType
                typedAdapter.selectionCallback.invoke(param)
            }
            2 -> {
                val typedAdapter = adapter as CategoryAdapter
                val categoryName = value as String

                // Tapping the selected category again collapses it and clears both selections.
                // Picking another category with subcategories [x, y] selects it and x and reports
                // (category, x). A category with no subcategories reports nothing and keeps the
                // old subcategory.
                if (typedAdapter.selectedCategory == categoryName) {
                    typedAdapter.selectedCategory = null
                    typedAdapter.selectedSubcategory = null
                } else {
                    typedAdapter.selectedCategory = categoryName
                    val subcategories = typedAdapter.categoryMap[categoryName]
                    if (!subcategories.isNullOrEmpty()) {
                        typedAdapter.selectedSubcategory = subcategories.first()
                        typedAdapter.listener.invoke(categoryName, subcategories.first())
                    }
                }
                // rebuildDisplayItems runs before notifyDataSetChanged, so the refresh comes after
                // the rebuilt list.
                typedAdapter.rebuildDisplayItems()
                typedAdapter.notifyDataSetChanged()
            }
            else -> {
                val typedAdapter = adapter as CategoryAdapter
                val subcategoryDisplay = value as CategoryAdapter.DisplayItem.Subcategory

                val subcategory = subcategoryDisplay.subcategoryName
                typedAdapter.selectedSubcategory = subcategory
                typedAdapter.notifyDataSetChanged()
                // The category passed on comes from the tapped item, not from selectedCategory.
                typedAdapter.listener.invoke(subcategoryDisplay.categoryName, subcategory)
            }
        }
    }
}
