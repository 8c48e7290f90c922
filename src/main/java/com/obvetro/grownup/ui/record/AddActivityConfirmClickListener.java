/*
 * Handles the two buttons of the add-activity confirm dialog, chosen by mode. Mode 0 launches
 * addActivityRecord as a coroutine in the dialog fragment's lifecycle scope, and any other mode
 * dismisses the dialog.
 */
package com.obvetro.grownup.ui.record;

import android.view.View;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class AddActivityConfirmClickListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick: 0 records the activity, and any other value dismisses the
     * dialog.
     */
    public final int mode;
    public final AddActivityConfirmDialogFragment fragment;

    public AddActivityConfirmClickListener(AddActivityConfirmDialogFragment addActivityConfirmDialogFragment, int i) {
        this.mode = i;
        this.fragment = addActivityConfirmDialogFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                AddActivityConfirmDialogFragment addActivityConfirmDialogFragment = this.fragment;
                // The coroutine is tied to the fragment's lifecycle and is cancelled when that
                // lifecycle is destroyed. The click returns at once without waiting for the record
                // to finish.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(addActivityConfirmDialogFragment), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        (scope, continuation) -> AddActivityRecordKt.addActivityRecord(addActivityConfirmDialogFragment, continuation));
                return;
            default:
                this.fragment.dismiss();
                return;
        }
    }
}
