package com.obvetro.grownup.ui.record;

import android.content.DialogInterface;

import androidx.lifecycle.LifecycleOwnerKt;

import com.obvetro.grownup.data.model.QuickActivity;

import kotlinx.coroutines.BuildersKt;

/**
 * Same mode rule as the quick activity manager, but acting on RecordFragment: mode 0 records, any
 * other mode deletes. The button index is not read.
 */
public final class RecordFragmentDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final RecordFragment fragment;
    public final QuickActivity activity;

    public RecordFragmentDialogClickListener(RecordFragment recordFragment, QuickActivity quickActivity, int i) {
        this.mode = i;
        this.fragment = recordFragment;
        this.activity = quickActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                RecordFragment recordFragment = this.fragment;
                recordFragment.getClass();
                // Only the block passed to BuildersKt.b differs between the two modes. Both use
                // the fragment's lifecycle scope.
                BuildersKt.b(LifecycleOwnerKt.getLifecycleScope(recordFragment), null, null, new RecordFragment$recordQuickActivity$1(recordFragment, this.activity, null), 3);
                return;
            default:
                RecordFragment recordFragment2 = this.fragment;
                recordFragment2.getClass();
                BuildersKt.b(LifecycleOwnerKt.getLifecycleScope(recordFragment2), null, null, new RecordFragment$deleteQuickActivity$1(recordFragment2, this.activity, null), 3);
                return;
        }
    }
}
