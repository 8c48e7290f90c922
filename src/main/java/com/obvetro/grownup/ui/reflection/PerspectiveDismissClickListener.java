/*
 * Click listener that closes a PerspectiveSelectionDialogFragment; every action value, 0 to 3 and
 * any other, ends in the same dismiss() call, so the value changes nothing about the outcome.
 */
package com.obvetro.grownup.ui.reflection;

import android.view.View;

import androidx.fragment.app.DialogFragment;

public final class PerspectiveDismissClickListener implements View.OnClickListener {
    public final int action;
    public final PerspectiveSelectionDialogFragment fragment;

    public PerspectiveDismissClickListener(PerspectiveSelectionDialogFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Case 0 calls dismiss() through the concrete type, and cases 1 to 3 and default call it
        // through the DialogFragment type of the same object, with the same result.
        switch (this.action) {
            case 0: {
                PerspectiveSelectionDialogFragment perspectiveSelectionDialogFragment = this.fragment;
                perspectiveSelectionDialogFragment.dismiss();
                return;
            }
            case 1: {
                DialogFragment dialogFragment = this.fragment;
                // getClass() has no effect here beyond throwing NullPointerException when the
                // fragment field is null, before dismiss() would.
                dialogFragment.getClass();
                dialogFragment.dismiss();
                return;
            }
            case 2: {
                DialogFragment dialogFragment = this.fragment;
                dialogFragment.getClass();
                dialogFragment.dismiss();
                return;
            }
            case 3: {
                DialogFragment dialogFragment = this.fragment;
                dialogFragment.getClass();
                dialogFragment.dismiss();
                return;
            }
            default: {
                DialogFragment dialogFragment = this.fragment;
                dialogFragment.getClass();
                dialogFragment.dismiss();
                return;
            }
        }
    }
}
