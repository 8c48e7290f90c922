/*
 * Dialog-button handler in QuickActivitiesManagerDialogFragment for one QuickActivity: mode 0
 * records it, and any other mode deletes it. Both paths give the fragment the activity captured at
 * construction.
 */
package com.obvetro.grownup.ui.record;

import android.content.DialogInterface;

import com.obvetro.grownup.data.model.QuickActivity;

public final class QuickActivityDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final QuickActivitiesManagerDialogFragment fragment;
    /**
     * The activity the dialog was opened for. It is fixed when the listener is built, so the same
     * object is used even if the list changes before the button is pressed.
     */
    public final QuickActivity activity;

    public QuickActivityDialogClickListener(QuickActivitiesManagerDialogFragment quickActivitiesManagerDialogFragment, QuickActivity quickActivity, int i) {
        this.mode = i;
        this.fragment = quickActivitiesManagerDialogFragment;
        this.activity = quickActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The button index argument is not used; only the mode chooses between record and delete.
        switch (this.mode) {
            case 0:
                QuickActivitiesManagerDialogFragment quickActivitiesManagerDialogFragment = this.fragment;
                // The record runs in the fragment's lifecycle scope. The handler itself does
                // nothing else.
                quickActivitiesManagerDialogFragment.recordQuickActivity(this.activity);
                return;
            default:
                QuickActivitiesManagerDialogFragment quickActivitiesManagerDialogFragment2 = this.fragment;
                // The delete runs in the same way as the record.
                quickActivitiesManagerDialogFragment2.deleteQuickActivity(this.activity);
                return;
        }
    }
}
