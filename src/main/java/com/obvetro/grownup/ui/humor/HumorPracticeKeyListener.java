/*
 * Intercepts the Back key on the humor practice dialog so that releasing it shows the exit
 * confirmation instead of closing the dialog.
 */
package com.obvetro.grownup.ui.humor;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class HumorPracticeKeyListener implements DialogInterface.OnKeyListener {
    public final HumorPracticeDialogFragment fragment;

    public HumorPracticeKeyListener(HumorPracticeDialogFragment humorPracticeDialogFragment) {
        this.fragment = humorPracticeDialogFragment;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        // Only key-up is consumed; returning true there stops the dialog's own back handling from
        // cancelling it, while key-down and other keys return false and are handled normally.
        if (i == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            this.fragment.showExitConfirmation();
            return true;
        }
        return false;
    }
}
