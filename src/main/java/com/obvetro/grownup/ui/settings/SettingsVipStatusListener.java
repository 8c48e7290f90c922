/*
 * Fragment result listener that tells the settings dialog about VIP status changes. It reads three
 * optional entries from the bundle, logs them, reloads the VIP status through the fragment and,
 * when the bundle asks for it, dismisses the settings dialog. The request key is not checked.
 */
package com.obvetro.grownup.ui.settings;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentResultListener;

public final class SettingsVipStatusListener implements FragmentResultListener {
    public final SettingsDialogFragment fragment;

    public SettingsVipStatusListener(SettingsDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override // androidx.fragment.app.FragmentResultListener
    public final void onFragmentResult(String requestKey, Bundle bundle) {
        // Missing keys fall back to false or an empty string. The VIP flag and the expiry only
        // feed the log line; neither is passed to loadVipStatus.
        boolean isVip = bundle.getBoolean("vip_status", false);
        String expireDate = bundle.getString("vip_expire_date", "");
        boolean closeDialog = bundle.getBoolean("close_settings_dialog", false);
        Log.d("SettingsDialogFragment",
                "\ud83d\udc51 [SettingsDialog] \u6536\u5230VIP\u72b6\u6001\u53d8\u66f4\u901a\u77e5: VIP=" + isVip
                + ", \u5230\u671f=" + expireDate + ", \u5173\u95ed\u5bf9\u8bdd\u6846=" + closeDialog);
        SettingsDialogFragment fragment = this.fragment;
        // The reload comes before any dismiss, so it runs even when the dialog is about to close.
        fragment.loadVipStatus();
        if (closeDialog) {
            Log.d("SettingsDialogFragment",
                    "\ud83d\udeaa [SettingsDialog] \u6536\u5230\u5173\u95ed\u901a\u77e5\uff0c\u6b63\u5728\u5173\u95ed\u8bbe\u7f6e\u5bf9\u8bdd\u6846");
            fragment.dismiss();
        }
    }
}
