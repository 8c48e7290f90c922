/*
 * Click handler for the activity detail dialog, chosen by type. Type 0 asks for confirmation in an
 * AlertDialog whose delete button hands over to ActivityDeleteConfirmListener, while its cancel
 * button only closes the alert. Type 1 and any other type dismiss the detail dialog. This class
 * deletes nothing itself; removal starts only after the user confirms.
 */
package com.obvetro.grownup.ui.statistics;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class ActivityDeleteClickListener implements android.view.View.OnClickListener {
    public final int type;
    public final ActivityDetailDialogFragment fragment;

    public ActivityDeleteClickListener(ActivityDetailDialogFragment activityDetailDialogFragment, int i) {
        this.type = i;
        this.fragment = activityDetailDialogFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(android.view.View view) {
        switch (this.type) {
            case 0:
                {
                    ActivityDetailDialogFragment fragment;
                    // requireContext throws if the fragment is not attached, so the alert can only
                    // be built while the detail dialog is attached.
                    AlertDialog.Builder builder = new AlertDialog.Builder((fragment = this.fragment).requireContext());
                    builder.setTitle("\u5220\u9664\u6d3b\u52a8\u8bb0\u5f55");
                    builder.setMessage("\u786e\u5b9a\u8981\u5220\u9664\u8fd9\u6761\u6d3b\u52a8\u8bb0\u5f55\u5417\uff1f\n\n\u5220\u9664\u540e\u8bb0\u5f55\u5c06\u4e0d\u518d\u663e\u793a\uff0c\u4f46\u5df2\u83b7\u5f97\u7684\u7ecf\u9a8c\u503c\u4e0d\u4f1a\u51cf\u5c11\u3002");
                    builder.setPositiveButton("\u5220\u9664", new ActivityDeleteConfirmListener(fragment));
                    // With a null listener, the cancel button still closes the alert and does
                    // nothing else.
                    builder.setNegativeButton("\u53d6\u6d88", null);
                    builder.show();
                    return;
                }
            case 1:
                this.fragment.dismiss();
                return;
            default:
                this.fragment.dismiss();
                return;
        }
    }

}
