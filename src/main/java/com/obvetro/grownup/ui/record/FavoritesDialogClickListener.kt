/*
 * Handles clicks for the favorites dialog by action code. Code 0 toggles the fragment between its
 * title header and an inline search field, and any other code dismisses the dialog. The toggle
 * state lives in the fragment's tabRestored flag. This listener flips that flag first and then
 * reads it to pick a branch.
 */
package com.obvetro.grownup.ui.record

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.obvetro.grownup.R

class FavoritesDialogClickListener(
    private val fragment: FavoritesDialogFragment,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                fragment.tabRestored = !fragment.tabRestored
                val titleTextView = fragment.view?.findViewById<TextView>(R.id.tv_dialog_title)
                val searchInput = fragment.view?.findViewById<TextInputEditText>(R.id.et_search_inline)

                if (fragment.tabRestored) {
                    titleTextView?.visibility = View.GONE
                    searchInput?.visibility = View.VISIBLE
                    searchInput?.setText("")
                    // Focus is requested before showSoftInput, since the input method attaches to
                    // the focused view.
                    searchInput?.requestFocus()
                    // requireContext throws if the fragment is no longer attached to a context.
                    val imm = fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT)
                } else {
                    titleTextView?.visibility = View.VISIBLE
                    searchInput?.visibility = View.GONE
                    // Leaving search hides the keyboard using the field's window token and empties
                    // the field. It then calls filterExamples with empty text, so the filter
                    // matches the cleared field.
                    val imm = fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(searchInput?.windowToken, 0)
                    searchInput?.setText("")
                    fragment.filterExamples("")
                }
            }
            else -> {
                fragment.dismiss()
            }
        }
    }
}
