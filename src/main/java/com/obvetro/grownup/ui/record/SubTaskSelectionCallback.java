/*
 * Callback for SubTaskSelectionDialogFragment. Modes 0 and 1 only dismiss the dialog. Any other
 * mode passes the fragment's pending sub-task to its callback, if one is set, then dismisses.
 */
package com.obvetro.grownup.ui.record;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SubTaskSelectionCallback implements Function0<Unit> {
    public final int mode;
    public final SubTaskSelectionDialogFragment fragment;

    public SubTaskSelectionCallback(SubTaskSelectionDialogFragment subTaskSelectionDialogFragment, int i) {
        this.mode = i;
        this.fragment = subTaskSelectionDialogFragment;
    }

    @Override
    public final Unit invoke() {
        switch (this.mode) {
            case 0:
                this.fragment.dismiss();
                break;
            case 1:
                this.fragment.dismiss();
                break;
            default:
                SubTaskSelectionDialogFragment subTaskSelectionDialogFragment = this.fragment;
                SubTaskSelectedHandler subTaskSelectedHandler = subTaskSelectionDialogFragment.getCallback();
                if (subTaskSelectedHandler != null) {
                    // The pending sub-task is read only at this point, so the latest choice made
                    // in the dialog is the one handed over.
                    subTaskSelectedHandler.invoke(subTaskSelectionDialogFragment.getPendingSubTask());
                }
                // Dismiss runs whether or not a callback is set, so this path always closes the
                // dialog.
                subTaskSelectionDialogFragment.dismiss();
                break;
        }
        return Unit.INSTANCE;
    }
}
