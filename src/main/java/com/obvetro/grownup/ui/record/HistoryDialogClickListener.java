/*
 * Click handler for HistoryDialogFragment. Mode 0 closes the dialog, and any other mode toggles
 * search mode, swapping the title for the search box or back. Entering search shows and focuses
 * the field, asks for the keyboard 100 ms later through UiActionTask, and attaches a fresh
 * SearchTextWatcher. Leaving search hides and clears the field, resets the history filter to an
 * empty query, and hides the keyboard.
 */
package com.obvetro.grownup.ui.record;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obvetro.grownup.R;

public final class HistoryDialogClickListener implements View.OnClickListener {
    public final int mode;
    public final HistoryDialogFragment fragment;

    public HistoryDialogClickListener(HistoryDialogFragment historyDialogFragment, int i) {
        this.mode = i;
        this.fragment = historyDialogFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.fragment.dismiss();
                return;
            default:
                HistoryDialogFragment fragment = this.fragment;
                // The flag is flipped first and the branch below reads the new value, so the first
                // click, with the flag false, enters search mode.
                fragment.setSearchMode(!fragment.getSearchMode());
                View view2 = fragment.getView();
                // getView is null when the fragment has no view. Every view use below is
                // null-checked, so a missing view only skips the view steps.
                TextView textView = view2 != null ? (TextView) view2.findViewById(R.id.tv_dialog_title) : null;
                View view3 = fragment.getView();
                EditText editText = view3 != null ? (EditText) view3.findViewById(R.id.et_search) : null;
                if (fragment.getSearchMode()) {
                    if (textView != null) {
                        // 8 is View.GONE, so the title gives its space to the search field; 0
                        // further down is View.VISIBLE.
                        textView.setVisibility(8);
                    }
                    if (editText != null) {
                        editText.setVisibility(0);
                    }
                    if (editText != null) {
                        editText.requestFocus();
                    }
                    if (editText != null) {
                        // Posting the request 100 ms later runs showSoftInput after this click
                        // handler returns, when the field is already visible and focused.
                        editText.postDelayed(new UiActionTask(1, fragment, editText), 100L);
                    }
                    if (editText != null) {
                        // A new text watcher is added on each switch into search mode, replacing the
                        // one added by the previous switch.
                        Object oldWatcher = editText.getTag(R.id.et_search);
                        if (oldWatcher instanceof TextWatcher) {
                            editText.removeTextChangedListener((TextWatcher) oldWatcher);
                        }
                        SearchTextWatcher watcher = new SearchTextWatcher(fragment);
                        editText.addTextChangedListener(watcher);
                        // The watcher is kept as a view tag under the et_search id, so the next
                        // switch into search mode can find and remove it.
                        editText.setTag(R.id.et_search, watcher);
                    }
                } else {
                    if (textView != null) {
                        textView.setVisibility(0);
                    }
                    if (editText != null) {
                        editText.setVisibility(8);
                    }
                    Editable text = editText != null ? editText.getText() : null;
                    if (text != null) {
                        // Clearing the text can notify the still-attached watcher;
                        // filterHistory("") then resets the list in any case.
                        text.clear();
                    }
                    fragment.filterHistory("");
                    InputMethodManager inputMethodManager = fragment.requireContext().getSystemService(InputMethodManager.class);
                    if (inputMethodManager != null) {
                        // With flags 0 the keyboard is hidden unconditionally; when the field is
                        // missing, a null window token is passed.
                        inputMethodManager.hideSoftInputFromWindow(editText != null ? editText.getWindowToken() : null, 0);
                    }
                }
                return;
        }
    }
}
