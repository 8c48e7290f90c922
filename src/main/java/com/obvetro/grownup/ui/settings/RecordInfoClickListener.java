/*
 * Click handler that closes the record info dialog. Both the type 0 branch and every other type
 * call dismiss on the fragment, so the type value does not change the result.
 */
package com.obvetro.grownup.ui.settings;

import android.view.View;

public final class RecordInfoClickListener implements android.view.View.OnClickListener {
    public final int type;
    public final RecordInfoDialogFragment fragment;

    public RecordInfoClickListener(RecordInfoDialogFragment fragment, int i) {
        this.type = i;
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(android.view.View view) {
        switch (this.type) {
            case 0:
                this.fragment.dismiss();
                return;
            default:
                this.fragment.dismiss();
                return;
        }
    }

}
