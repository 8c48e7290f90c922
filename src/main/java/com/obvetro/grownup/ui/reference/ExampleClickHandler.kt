/*
 * Handles a tap on an example. Mode 0 selects and saves it, then opens a detail dialog over the
 * examples the adapter currently shows, with change and refresh callbacks attached. Any other mode
 * only shows a toast.
 */
package com.obvetro.grownup.ui.reference

import android.widget.Toast
import com.obvetro.grownup.ui.record.DetailExplanationDialogFragment

/**
 * 范例点击处理器
 * 
 * 处理范例点击事件，包括简单范例点击和收藏范例点击
 */
class ExampleClickHandler(
    private val fragment: ReferencePageFragment,
    private val mode: Int
) : (String) -> Unit {
    override fun invoke(example: String) {
        when (mode) {
            0 -> {
                // 简单范例点击回调
                fragment.simpleExampleAdapter.setSelectedExample(example)
                fragment.saveLastClicked(example, fragment.selectedCategory, fragment.selectedSubcategory)
                // The visible examples are copied into a new list, so the dialog and
                // ExampleChangeHandler share one fixed list even if the adapter's visible examples
                // change later.
                val currentSimpleExamples = fragment.simpleExampleAdapter.visibleExamples.toList()
                val currentExamplesArrayList = ArrayList(currentSimpleExamples)
                val dialog = DetailExplanationDialogFragment.newInstance(
                    example,
                    fragment.attributeType,
                    category = fragment.selectedCategory,
                    subcategory = fragment.selectedSubcategory,
                    examplesList = currentExamplesArrayList
                )
                dialog.onExampleChanged = ExampleChangeHandler(fragment, currentExamplesArrayList)
                // Mode 1 makes the callback reload this page's example list when the dialog
                // reports an icon change.
                dialog.referenceListener = ReferenceCallbackAction(fragment, 1)
                dialog.show(fragment.parentFragmentManager, "ExampleDetail")
            }
            else -> {
                // 收藏范例点击回调
                Toast.makeText(fragment.requireContext(), "收藏功能开发中", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
