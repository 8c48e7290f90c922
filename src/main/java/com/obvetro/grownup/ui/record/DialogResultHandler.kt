/*
 * Sends list-selection events from dialogs back into the fragment that owns them. The kind value
 * given at construction decides how the two untyped arguments are cast. Kind 0 handles a category
 * click and kind 1 a subcategory click in ExamplesDialogFragment; both update the current
 * category, reload examples (filtered when a search query exists), scroll to the top and save the
 * state. Any other kind treats the arguments as a SubTask and a Boolean and sets or clears
 * SubTaskSelectionDialogFragment's pending subtask.
 */
package com.obvetro.grownup.ui.record

import androidx.fragment.app.DialogFragment
import com.obvetro.grownup.data.model.SubTask
import kotlin.jvm.functions.Function2

/**
 * 对话框选择结果处理器
 */
class DialogResultHandler(
    private val fragment: DialogFragment,
    private val kind: Int
) : Function2<Any?, Any?, Unit> {

    /**
     * The casts throw ClassCastException if the fragment or the arguments do not match what kind
     * expects.
     */
    override fun invoke(first: Any?, second: Any?) {
        when (kind) {
            0 -> {
                // ExamplesDialogFragment
                val f = fragment as ExamplesDialogFragment
                val category = first as CategoryAdapter.CategoryItem
                val position = second as Int
                
                // 更新当前选中的分类
                f.currentCategory = category.name
                
                // 选择新分类后，加载该分类的示例
                if (category.subcategories.isNotEmpty()) {
                    // 如果有子分类，选择第一个子分类
                    f.currentSubcategory = category.subcategories[0]
                    // 如果有搜索词，重新过滤；否则正常加载
                    if (f.searchQuery.isNotEmpty()) {
                        f.loadExamplesWithSearch(category.name, category.subcategories[0], f.searchQuery)
                    } else {
                        f.loadExamples(category.name, category.subcategories[0])
                    }
                    f.scrollExamplesToTop()
                } else {
                    // 如果没有子分类，加载该分类下的所有示例
                    f.currentSubcategory = null
                    // 如果有搜索词，重新过滤；否则正常加载
                    if (f.searchQuery.isNotEmpty()) {
                        f.loadExamplesWithSearch(category.name, null, f.searchQuery)
                    } else {
                        f.loadExamples(category.name, null)
                    }
                    f.scrollExamplesToTop()
                }
                
                // 保存筛选状态
                f.saveSelectionState()
            }
            1 -> {
                // ExamplesDialogFragment - 子分类选择
                val f = fragment as ExamplesDialogFragment
                val category = first as String
                val subcategory = second as String
                // 更新当前选中的分类和子分类
                f.currentCategory = category
                f.currentSubcategory = subcategory
                
                // 选择子分类后，加载该子分类下的所有示例
                if (f.searchQuery.isNotEmpty()) {
                    // Both values come straight from the event, so the category is replaced as
                    // well as the subcategory.
                    f.loadExamplesWithSearch(category, subcategory, f.searchQuery)
                } else {
                    f.loadExamples(category, subcategory)
                }
                f.scrollExamplesToTop()
                
                // 保存筛选状态
                f.saveSelectionState()
            }
            else -> {
                // SubTaskSelectionDialogFragment
                val f = fragment as SubTaskSelectionDialogFragment
                val subTask = first as SubTask
                val selected = second as Boolean
                
                // Only one subtask is held. Selecting a new one replaces the previous one, and any
                // deselection clears the field.
                if (selected) {
                    f.pendingSubTask = subTask
                } else {
                    f.pendingSubTask = null
                }
            }
        }
    }
}
