/*
 * Handles a tap on a category row by toggling which category is selected on CategoryAdapter,
 * defaulting to its first subcategory and reporting the choice through categoryListener. All
 * selection state lives on the adapter, which is rebuilt and fully redrawn after every tap.
 */
package com.obvetro.grownup.ui.record

import android.view.View

class CategoryClickListener(
    val adapter: CategoryAdapter,
    val item: CategoryAdapter.CategoryItem,
    val category: CategoryAdapter.DisplayItem.Category,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val clickedCategoryName = item.name
        val clickedOriginalIndex = category.originalIndex

        // Clicking the selected category again collapses it.
        val isCurrentlySelected = adapter.selectedCategoryName == clickedCategoryName
        // Both selections are cleared first, so a collapse leaves nothing chosen and a new pick
        // never keeps the previous subcategory.
        adapter.selectedCategoryName = null
        adapter.selectedSubcategoryName = null

        if (!isCurrentlySelected) {
            adapter.selectedCategoryName = clickedCategoryName
            adapter.selectedPosition = clickedOriginalIndex

            val selectedCategory = adapter.visibleCategories.find { it.name == clickedCategoryName }
            if (selectedCategory?.subcategories?.isNotEmpty() == true) {
                adapter.selectedSubcategoryName = selectedCategory.subcategories.first()
            }

            // If the name is missing from visibleCategories, the name at the original index in
            // categories is reported instead. Collapsing never calls the listener.
            adapter.categoryListener((selectedCategory ?: adapter.categories[clickedOriginalIndex]).name, adapter.selectedSubcategoryName)
        }

        adapter.rebuildDisplayItems()
        adapter.notifyDataSetChanged()
    }
}
