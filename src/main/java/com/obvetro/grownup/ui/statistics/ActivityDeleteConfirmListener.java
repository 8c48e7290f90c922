/*
 * Delete-button handler of the confirmation alert. It ignores the dialog and the button index and
 * starts the record deletion through the detail fragment's launchDeleteActivityRecord.
 */
package com.obvetro.grownup.ui.statistics;

import android.content.DialogInterface;

public final class ActivityDeleteConfirmListener implements android.content.DialogInterface.OnClickListener {
    public final ActivityDetailDialogFragment fragment;

    public ActivityDeleteConfirmListener(ActivityDetailDialogFragment activityDetailDialogFragment) {
        this.fragment = activityDetailDialogFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(android.content.DialogInterface dialogInterface, int i) {
        ActivityDetailDialogFragment fragment = this.fragment;
        fragment.launchDeleteActivityRecord();
    }

}
