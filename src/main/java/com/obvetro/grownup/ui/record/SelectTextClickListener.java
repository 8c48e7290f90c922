/*
 * Click listener that holds a detail explanation fragment and a text. Whatever the kind, a click
 * calls navigateToExample with that text, so kind does not change behaviour.
 */
package com.obvetro.grownup.ui.record;

import android.view.View;

public final class SelectTextClickListener implements View.OnClickListener {
    public final int kind;
    public final DetailExplanationDialogFragment fragment;
    public final String text;

    public SelectTextClickListener(DetailExplanationDialogFragment fragment, String str, int i) {
        this.kind = i;
        this.fragment = fragment;
        this.text = str;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                fragment.navigateToExample(text);
                return;
            default:
                fragment.navigateToExample(text);
                return;
        }
    }
}
