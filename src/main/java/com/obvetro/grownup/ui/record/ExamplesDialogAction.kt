/*
 * A callable object that runs one of five actions on an ExamplesDialogFragment, chosen by the code
 * given at construction, so one class can serve as several () -> Unit callbacks. Code 0 refreshes
 * the example list and runs exampleHelper; 1 toggles inline search; 2 opens the favorites dialog;
 * 3 and any other value move to the previous or next attribute in the saved order. It reads and
 * writes the fragment's fields directly. View lookups are null-safe, but requireContext() throws
 * when the fragment is not attached.
 */
package com.obvetro.grownup.ui.record

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.obvetro.grownup.R

class ExamplesDialogAction(
    private val fragment: ExamplesDialogFragment,
    private val action: Int
) : () -> Unit {

    override fun invoke() {
        when (action) {
            0 -> {
                fragment.simpleExampleAdapter?.notifyDataSetChanged()
                fragment.exampleHelper?.invoke()
            }

            1 -> {
                // The flag flips first, so the branch below applies the new mode.
                fragment.isSearchMode = !fragment.isSearchMode

                val toggle = fragment.view?.findViewById<TextView>(R.id.tv_dialog_title)
                val etSearch = fragment.view?.findViewById<TextInputEditText>(R.id.et_search_inline)

                if (fragment.isSearchMode) {
                    toggle?.visibility = View.GONE
                    etSearch?.visibility = View.VISIBLE
                    // Entering search mode always starts with an empty query.
                    etSearch?.setText("")

                    etSearch?.requestFocus()
                    val imm = fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT)
                } else {
                    toggle?.visibility = View.VISIBLE
                    etSearch?.visibility = View.GONE

                    val imm = fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(etSearch?.windowToken, 0)

                    etSearch?.setText("")
                    // Clearing the text alone may not reset the results, so an empty query is
                    // pushed explicitly.
                    fragment.onSearchQueryChanged("")
                }
            }

            2 -> {
                val favoritesDialog = FavoritesDialogFragment().apply {
                    arguments = Bundle().apply {
                        // The attribute type is passed as a Serializable under "attribute_type".
                        putSerializable("attribute_type", fragment.attributeType)
                    }
                    // Each helper is copied into the favorites dialog only when it is non-null.
                    fragment.categoryHelper?.let { profileQuotes = it }
                    fragment.exampleHelper?.let { profileState = it }
                }
                favoritesDialog.show(fragment.parentFragmentManager, "FavoritesDialog")

                println("⭐ 打开收藏列表弹窗")
            }

            3 -> {
                // 循环切换（左）
                val order = fragment.attributeOrderManager.loadOrder()
                val i = order.indexOf(fragment.attributeType)
                // Wraps to the end: with order [A, B, C] and current A (i = 0), prev = 2 selects
                // C. An attribute missing from the order (i = -1) also selects the last entry, and
                // an empty order throws on order[-1].
                val prev = if (i > 0) i - 1 else order.size - 1
                fragment.switchToAttribute(order[prev])
            }

            else -> {
                // 循环切换（右）
                val order = fragment.attributeOrderManager.loadOrder()
                val i = order.indexOf(fragment.attributeType)
                // Wraps to the start: current C (i = 2) gives next = 0, which is A. A missing
                // attribute (i = -1) selects the first entry, and an empty order throws on
                // order[0].
                val next = if (i < order.size - 1) i + 1 else 0
                fragment.switchToAttribute(order[next])
            }
        }
    }
}
