/*
 * Dialog-button handler in RecordFragment for one QuickActivity. Mode 0 launches
 * recordQuickActivity as a coroutine in the fragment's lifecycle scope, and any other mode calls
 * the fragment's deleteQuickActivity.
 */
package com.obvetro.grownup.ui.record;

import android.content.DialogInterface;

import androidx.lifecycle.LifecycleOwnerKt;

import com.obvetro.grownup.data.model.QuickActivity;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class RecordFragmentDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final RecordFragment fragment;
    /**
     * The quick activity the dialog was shown for, handed to either the record path or the delete
     * path.
     */
    public final QuickActivity activity;

    public RecordFragmentDialogClickListener(RecordFragment recordFragment, QuickActivity quickActivity, int i) {
        this.mode = i;
        this.fragment = recordFragment;
        this.activity = quickActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The button index is ignored, and only the mode picks record or delete.
        switch (this.mode) {
            case 0:
                RecordFragment recordFragment = this.fragment;
                // Only the block that is launched differs between the two modes. Both use
                // the fragment's lifecycle scope.
                QuickActivity quickActivity = this.activity;
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(recordFragment), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        (scope, continuation) -> RecordQuickActivityKt.recordQuickActivity(recordFragment, quickActivity, continuation));
                return;
            default:
                RecordFragment recordFragment2 = this.fragment;
                recordFragment2.deleteQuickActivity(this.activity);
                return;
        }
    }
}
