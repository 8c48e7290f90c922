/*
 * Positive-button handler for the two confirmation alerts of the settings dialog: type 0 confirms
 * account deletion and any other type confirms unbinding the phone number. Each branch logs the
 * choice, closes the alert, then calls the matching perform method on the settings fragment.
 */
package com.obvetro.grownup.ui.settings;

import android.content.DialogInterface;
import android.util.Log;


public final class SettingsConfirmListener implements android.content.DialogInterface.OnClickListener {
    public final int type;
    public final SettingsDialogFragment fragment;

    public SettingsConfirmListener(SettingsDialogFragment fragment, int i) {
        this.type = i;
        this.fragment = fragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(android.content.DialogInterface dialogInterface, int i) {
        // The button index i is ignored; the branch depends only on the type given at
        // construction.
        switch (this.type) {
            case 0:
                {
                    Log.d("SettingsDialogFragment", "\u7528\u6237\u786e\u8ba4\u6ce8\u9500\u8d26\u6237");
                    // The alert is closed first. The follow-up work then runs in the settings
                    // fragment's lifecycle scope (performDeleteAccount launches it), not the alert's.
                    dialogInterface.dismiss();
                    this.fragment.performDeleteAccount();
                    return;
                }
            default:
                {
                    Log.d("SettingsDialogFragment", "\u7528\u6237\u786e\u8ba4\u89e3\u7ed1\u624b\u673a\u53f7");
                    // Same order as case 0: the alert is dismissed before the unbind work starts
                    // on the settings fragment.
                    dialogInterface.dismiss();
                    this.fragment.performUnbindPhone();
                    return;
                }
        }
    }

}
