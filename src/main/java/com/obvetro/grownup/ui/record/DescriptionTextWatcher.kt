/*
 * Shows the description hint only while the field is empty, and keeps the text at no more than
 * 5000 characters by cutting off the rest.
 */
package com.obvetro.grownup.ui.record

import android.text.Editable
import android.text.TextWatcher
import android.view.View

    class DescriptionTextWatcher(
        private val fragment: RecordFragment
    ) : TextWatcher {

        private val maxLength = 5000

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            val text = s?.toString() ?: ""

            fragment.tvDescriptionHint.visibility =
                if (text.isEmpty()) View.VISIBLE else View.GONE

            if (text.length > maxLength) {
                val truncated = text.substring(0, maxLength)
                // setText calls onTextChanged again with exactly 5000 characters. That passes the
                // length check, so truncation runs only once, and the cursor then moves to the
                // end.
                fragment.etDescription.setText(truncated)
                fragment.etDescription.setSelection(truncated.length)
            }
        }

        override fun afterTextChanged(s: Editable?) {}
    }
