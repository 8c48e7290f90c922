/*
 * Click handler for RecordSuccessDialogFragment. Mode 0 adds the recorded description to quick
 * activities under its attribute type, and any other mode dismisses the dialog.
 */
package com.obvetro.grownup.ui.record;

import android.view.View;

import com.obvetro.grownup.data.model.AttributeType;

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
                AttributeType attributeType = recordSuccessDialogFragment.getAttributeType();
                // Both the attribute type and the description must be non-null; if either is
                // missing, the click does nothing.
                if (attributeType != null) {
                    String str = recordSuccessDialogFragment.getDescription();
                    if (str == null) {
                        return;
                    }
                    // This path does not dismiss, so the dialog stays open after the add.
                    recordSuccessDialogFragment.addToQuickActivities(str, attributeType);
                    return;
                }
                return;
            default:
                this.fragment.dismiss();
                return;
        }
    }
}
