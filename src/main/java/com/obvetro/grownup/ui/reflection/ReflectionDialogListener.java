/*
 * Handles the positive button of a confirmation dialog for DailyReflectionDialogFragment: action 0
 * saves the reflection with a null argument, 1 dismisses the fragment, and any other value returns
 * to perspective selection. The which argument is not read, so the listener acts the same on
 * whatever button it is attached to.
 */
package com.obvetro.grownup.ui.reflection;

import android.content.DialogInterface;

public final class ReflectionDialogListener implements DialogInterface.OnClickListener {
    // Selects which confirmation this listener handles
    public final int action;
    public final DailyReflectionDialogFragment fragment;

    public ReflectionDialogListener(DailyReflectionDialogFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.action) {
            case 0: {
                DailyReflectionDialogFragment reflectionFragment = this.fragment;
                reflectionFragment.saveReflection(null);
                return;
            }
            case 1: {
                DailyReflectionDialogFragment reflectionFragment = this.fragment;
                reflectionFragment.dismiss();
                return;
            }
            default: {
                DailyReflectionDialogFragment reflectionFragment = this.fragment;
                reflectionFragment.showPerspectiveSelection();
                return;
            }
        }
    }
}
