package com.obvetro.grownup.ui.record;

import android.view.View;

import androidx.lifecycle.LifecycleOwnerKt;

import com.obvetro.grownup.data.model.AttributeType;

import kotlinx.coroutines.BuildersKt;

/**
 * Mode 0 adds the recorded activity to quick activities. Any other mode closes the dialog.
 */
public final class RecordSuccessClickListener implements View.OnClickListener {
    public final int mode;
    public final RecordSuccessDialogFragment fragment;

    public RecordSuccessClickListener(RecordSuccessDialogFragment recordSuccessDialogFragment, int i) {
        this.mode = i;
        this.fragment = recordSuccessDialogFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                RecordSuccessDialogFragment recordSuccessDialogFragment = this.fragment;
                AttributeType attributeType = recordSuccessDialogFragment.attributeType;
                // Adding needs both attributeType and description. If either is null, the click
                // does nothing and the dialog stays open.
                if (attributeType != null) {
                    String str = recordSuccessDialogFragment.description;
                    if (str == null) {
                        return;
                    }
                    // The dialog is not dismissed here.
                    BuildersKt.b(LifecycleOwnerKt.getLifecycleScope(recordSuccessDialogFragment), null, null, new RecordSuccessDialogFragment$addToQuickActivities$1(recordSuccessDialogFragment, str, attributeType, null), 3);
                    return;
                }
                return;
            default:
                this.fragment.dismiss();
                return;
        }
    }
}
