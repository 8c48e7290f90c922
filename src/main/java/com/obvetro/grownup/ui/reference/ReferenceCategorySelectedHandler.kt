/*
 * Saves the chosen category and subcategory on the page before scrolling, so both fields already
 * hold the new values when scrollToPair runs.
 */
package com.obvetro.grownup.ui.reference

/**
 * 参考分类选择处理器
 * 
 * 处理用户选择分类后的回调
 */
class ReferenceCategorySelectedHandler(
    private val fragment: ReferencePageFragment
) : (String, String) -> Unit {
    override fun invoke(category: String, subcategory: String) {
        fragment.selectedCategory = category
        fragment.selectedSubcategory = subcategory
        fragment.scrollToPair(category, subcategory)
    }
}
