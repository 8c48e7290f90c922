/*
 * Click handler for IconSelectionDialogFragment. Mode 0 only dismisses the dialog. Any other mode
 * first runs the fragment's callback, if one is set, then dismisses.
 */
package com.obvetro.grownup.ui.record;

import android.view.View;

public final class IconSelectionClickListener implements View.OnClickListener {
    public final int mode;
    public final IconSelectionDialogFragment fragment;

    public IconSelectionClickListener(IconSelectionDialogFragment iconSelectionDialogFragment, int i) {
        this.mode = i;
        this.fragment = iconSelectionDialogFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.fragment.dismiss();
                return;
            default:
                IconSelectionDialogFragment fragment = this.fragment;
                // The callback runs before dismiss, while the dialog is still showing. With no
                // callback, the click only closes the dialog.
                RecordFragmentActionHandler recordFragmentActionHandler = fragment.getCallback();
                if (recordFragmentActionHandler != null) {
                    recordFragmentActionHandler.invoke();
                }
                fragment.dismiss();
                return;
        }
    }
}
