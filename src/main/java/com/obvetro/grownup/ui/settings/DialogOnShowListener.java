/*
 * Dialog show callback that does one of two jobs, chosen by the integer type given at
 * construction. Type 0 treats the fragment as the theme selection dialog and resizes the alert's
 * window once it is on screen. Any other type passes the alert, the fragment and the shown dialog
 * to VipDialogFragment.onDialogShow. Each branch casts the fragment field to its own concrete
 * class, so a fragment and type that do not match fail with a ClassCastException when the dialog
 * shows.
 */
package com.obvetro.grownup.ui.settings;

import android.content.DialogInterface;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.obvetro.grownup.ui.vip.VipDialogFragment;

public final class DialogOnShowListener implements android.content.DialogInterface.OnShowListener {
    /**
     * Picks the branch in onShow: 0 for the theme dialog, any other value for the VIP dialog.
     */
    public final int type;
    public final androidx.appcompat.app.AlertDialog dialog;
    public final androidx.fragment.app.DialogFragment fragment;

    public DialogOnShowListener(androidx.appcompat.app.AlertDialog alertDialog, androidx.fragment.app.DialogFragment dialogFragment, int i) {
        this.type = i;
        this.dialog = alertDialog;
        this.fragment = dialogFragment;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(android.content.DialogInterface dialogInterface) {
        switch (this.type) {
            case 0:
                {
                    Fragment themeFragment = (ThemeSelectionDialogFragment) this.fragment;
                    Window window = this.dialog.getWindow();
                    // 90% of the screen width, height wraps its content
                    int width = (int) (themeFragment.requireContext().getResources().getDisplayMetrics().widthPixels * 0.9);
                    // getWindow can return null; the resize is then skipped and the dialog keeps
                    // its default size.
                    if (window != null) {
                        window.setLayout(width, -2);
                    }
                    return;
                }
            default:
                {
                    VipDialogFragment vipFragment = (VipDialogFragment) this.fragment;
                    VipDialogFragment.onDialogShow(this.dialog, vipFragment, dialogInterface);
                    return;
                }
        }
    }

}
