/*
 * Runnable with three UI jobs chosen by mode, casting target and payload to the types that mode
 * needs. Mode 0 sets the ExamplesDialogFragment title to a search-result count. Mode 1 shows the
 * soft keyboard for a HistoryDialogFragment search field. Any other mode sizes a MaterialCardView
 * into a square as wide as its container's inner width.
 */
package com.obvetro.grownup.ui.record;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.card.MaterialCardView;
import com.obvetro.grownup.R;

import java.util.ArrayList;

public final class UiActionTask implements Runnable {
    public final int mode;
    /**
     * In mode 0 this is an ExamplesDialogFragment, and in mode 1 a HistoryDialogFragment. In other
     * modes it is the container View.
     */
    public final Object target;
    /**
     * In mode 0 this is an ArrayList of results, and in mode 1 the EditText. In other modes it is
     * the MaterialCardView to size.
     */
    public final Object payload;

    public UiActionTask(int i, Object target, Object payload) {
        this.mode = i;
        this.target = target;
        this.payload = payload;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                Fragment examplesFragment = (ExamplesDialogFragment) this.target;
                ArrayList results = (ArrayList) this.payload;
                View view = examplesFragment.getView();
                TextView textView = view != null ? (TextView) view.findViewById(R.id.tv_dialog_title) : null;
                // A non-empty list puts its size in the title, so 5 results show a count of 5. An
                // empty list shows the no-results text, and with no view or title neither is set.
                if (!results.isEmpty()) {
                    if (textView != null) {
                        textView.setText("搜索结果: " + results.size() + " 条");
                        return;
                    }
                    return;
                }
                if (textView != null) {
                    textView.setText("无搜索结果");
                    return;
                }
                return;
            case 1:
                HistoryDialogFragment historyFragment = (HistoryDialogFragment) this.target;
                EditText etSearch = (EditText) this.payload;
                InputMethodManager inputMethodManager = historyFragment.requireContext().getSystemService(InputMethodManager.class);
                if (inputMethodManager != null) {
                    // Flag 1 is InputMethodManager.SHOW_IMPLICIT, a request the system may decline
                    // because the user did not explicitly ask for the keyboard.
                    inputMethodManager.showSoftInput(etSearch, 1);
                    return;
                }
                return;
            default:
                View pagerContainer = (View) this.target;
                MaterialCardView cardView = (MaterialCardView) this.payload;
                // The inner width is the container width minus both paddings. For example, a 1080
                // px container with 48 px padding on each side gives 1080 - 48 - 48 = 984.
                int width = pagerContainer.getWidth() - pagerContainer.getPaddingLeft();
                ViewGroup.LayoutParams layoutParameters = cardView.getLayoutParams();
                layoutParameters.width = width - pagerContainer.getPaddingRight();
                // The height copies the width so the card is square, 984 by 984 in the example
                // above.
                layoutParameters.height = layoutParameters.width;
                // Setting the params again makes the card request a new layout with the changed
                // size.
                cardView.setLayoutParams(layoutParameters);
                return;
        }
    }
}
