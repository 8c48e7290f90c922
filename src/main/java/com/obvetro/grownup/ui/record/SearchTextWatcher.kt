/*
 * Passes each finished text edit to HistoryDialogFragment.filterHistory, so the history list
 * narrows as the user types; a null Editable counts as an empty query, which shows every item.
 */
package com.obvetro.grownup.ui.record

import android.text.Editable
import android.text.TextWatcher

class SearchTextWatcher(val fragment: HistoryDialogFragment) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        val query = s?.toString() ?: ""
        fragment.filterHistory(query)
    }
}
