/*
 * Click handler for a PresetTaskSelectionDialogFragment. The title view's visibility is the only
 * toggle state, and the inline search field is always set to the opposite visibility.
 */
package com.obvetro.grownup.ui.dashboard

import android.content.Context
import android.view.inputmethod.InputMethodManager

// kind 为 0 时关闭对话框，否则在标题与内联搜索框之间切换，并显示或隐藏软键盘
class SearchToggleClickListener(
    private val fragment: PresetTaskSelectionDialogFragment,
    private val kind: Int
) : android.view.View.OnClickListener {

    override fun onClick(view: android.view.View) {
        when (kind) {
            0 -> fragment.dismiss()
            else -> {
                if (fragment.titleView.visibility == android.view.View.VISIBLE) {
                    fragment.titleView.visibility = android.view.View.GONE
                    fragment.inlineSearchEditText.visibility = android.view.View.VISIBLE
                    // Focus is requested before showSoftInput because the input method attaches to
                    // the focused view.
                    fragment.inlineSearchEditText.requestFocus()

                    val imm = fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(fragment.inlineSearchEditText, InputMethodManager.SHOW_IMPLICIT)

                    // Copies searchEditText's current text into the inline field and puts the
                    // cursor at its end. For example, "abc" puts the cursor at 3, and null text
                    // falls back to 0.
                    fragment.inlineSearchEditText.setText(fragment.searchEditText.text)
                    fragment.inlineSearchEditText.setSelection(fragment.inlineSearchEditText.text?.length ?: 0)
                } else {
                    fragment.titleView.visibility = android.view.View.VISIBLE
                    fragment.inlineSearchEditText.visibility = android.view.View.GONE

                    val imm = fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // Hiding uses the inline field's window token, and the inline text is not
                    // copied back to searchEditText.
                    imm.hideSoftInputFromWindow(fragment.inlineSearchEditText.windowToken, 0)
                }
            }
        }
    }
}
