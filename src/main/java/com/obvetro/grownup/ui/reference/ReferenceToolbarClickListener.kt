/*
 * Handles three toolbar clicks, chosen by kind: 0 opens the search box with the keyboard, 1 closes
 * it and resets the search, and any other kind opens the favorites dialog for the selected
 * attribute.
 */
package com.obvetro.grownup.ui.reference

import android.content.Context
import android.os.Bundle
import android.view.View
import com.obvetro.grownup.ui.record.FavoritesDialogFragment

class ReferenceToolbarClickListener(
    private val fragment: ReferenceFragment,
    private val kind: Int
): View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                // 显示搜索框
                fragment.searchContainer.visibility = View.VISIBLE
                // Focus is requested first because showSoftInput targets the focused view.
                fragment.editSearch.requestFocus()
                val imm = fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
                imm.showSoftInput(fragment.editSearch, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT)
                println("✅ [ReferenceFragment] 显示搜索框")
            }
            1 -> {
                // 隐藏搜索框并清空搜索条件
                fragment.searchContainer.visibility = View.GONE
                fragment.editSearch.text.clear()
                val imm = fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
                // The window token comes from the search field, which stays attached while it is
                // GONE.
                imm.hideSoftInputFromWindow(fragment.editSearch.windowToken, 0)
                // Runs the search with an empty query to match the cleared field.
                fragment.search("")
                println("✅ [ReferenceFragment] 隐藏搜索框")
            }
            else -> {
                val currentAttribute = fragment.selectedAttribute
                val dialog = FavoritesDialogFragment().apply {
                    // The dialog receives the attribute under the same "attribute_type" key that
                    // the pager pages use.
                    arguments = Bundle().apply { putSerializable("attribute_type", currentAttribute) }
                }
                dialog.show(fragment.parentFragmentManager, "FavoritesDialog")
            }
        }
    }
}
