package com.obvetro.grownup.ui.record;

import android.content.DialogInterface;

import androidx.lifecycle.LifecycleOwnerKt;

import com.obvetro.grownup.data.model.QuickActivity;

import kotlinx.coroutines.BuildersKt;

/**
 * Dialog button handler for a quick activity. Mode 0 records it and any other mode deletes it; the
 * button index argument is ignored.
 */
public final class QuickActivityDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final QuickActivitiesManagerDialogFragment fragment;
    public final QuickActivity activity;

    public QuickActivityDialogClickListener(QuickActivitiesManagerDialogFragment quickActivitiesManagerDialogFragment, QuickActivity quickActivity, int i) {
        this.mode = i;
        this.fragment = quickActivitiesManagerDialogFragment;
        this.activity = quickActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                QuickActivitiesManagerDialogFragment quickActivitiesManagerDialogFragment = this.fragment;
                // The record block is handed to BuildersKt.b with this fragment's lifecycle scope.
                // The handler itself does nothing else.
                BuildersKt.b(LifecycleOwnerKt.getLifecycleScope(quickActivitiesManagerDialogFragment), null, null, new QuickActivitiesManagerDialogFragment$recordQuickActivity$1(quickActivitiesManagerDialogFragment, this.activity, null), 3);
                return;
            default:
                QuickActivitiesManagerDialogFragment quickActivitiesManagerDialogFragment2 = this.fragment;
                // The delete block is handed to BuildersKt.b in the same way as the record block.
                BuildersKt.b(LifecycleOwnerKt.getLifecycleScope(quickActivitiesManagerDialogFragment2), null, null, new QuickActivitiesManagerDialogFragment$deleteQuickActivity$1(quickActivitiesManagerDialogFragment2, this.activity, null), 3);
                return;
        }
    }
}
