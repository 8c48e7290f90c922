/*
 * Click handler for the two policy links in the phone binding dialog: type 0 opens the user
 * agreement and any other type opens the privacy policy. Each branch builds a
 * WebViewDialogFragment from a fixed address and title, shows it under its own tag and logs the
 * address. Any Exception thrown while building or showing the page is caught, logged as an error
 * and reported to the user in a short toast, so it does not propagate out of onClick.
 */
package com.obvetro.grownup.ui.settings;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.obvetro.grownup.ui.webview.WebViewDialogFragment;

public final class PhoneBindingLinkListener implements android.view.View.OnClickListener {
    public final int type;
    public final PhoneBindingDialogFragment fragment;

    public PhoneBindingLinkListener(PhoneBindingDialogFragment fragment, int i) {
        this.type = i;
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(android.view.View view) {
        switch (this.type) {
            case 0:
                {
                    Fragment host = this.fragment;
                    try {
                        // The parent fragment manager is the one that holds the binding dialog, so
                        // the web view dialog is added beside it rather than as its child.
                        WebViewDialogFragment.Companion
                                .newInstance("https://privacy.company.example/npc/EULA_zhcn.html", "\u7528\u6237\u534f\u8bae")
                                .show(host.getParentFragmentManager(), "UserAgreementDialog");
                        Log.d("PhoneBindingDialog",
                                "\u663e\u793a\u7528\u6237\u534f\u8bae: https://privacy.company.example/npc/EULA_zhcn.html");
                    } catch (Exception e) {
                        Log.e("PhoneBindingDialog", "\u663e\u793a\u7528\u6237\u534f\u8bae\u5931\u8d25", e);
                        // The second argument 0 is Toast.LENGTH_SHORT.
                        Toast.makeText(host.getContext(), "\u65e0\u6cd5\u6253\u5f00\u7528\u6237\u534f\u8bae", 0).show();
                    }
                    return;
                }
            default:
                {
                    Fragment host = this.fragment;
                    try {
                        // Same flow as case 0, but with the privacy policy page and the
                        // PrivacyPolicyDialog tag, so the two dialogs can be found separately by
                        // tag.
                        WebViewDialogFragment.Companion
                                .newInstance("https://privacy.company.example/npc/privacy_zhcn.html", "\u9690\u79c1\u653f\u7b56")
                                .show(host.getParentFragmentManager(), "PrivacyPolicyDialog");
                        Log.d("PhoneBindingDialog",
                                "\u663e\u793a\u9690\u79c1\u653f\u7b56: https://privacy.company.example/npc/privacy_zhcn.html");
                    } catch (Exception e) {
                        Log.e("PhoneBindingDialog", "\u663e\u793a\u9690\u79c1\u653f\u7b56\u5931\u8d25", e);
                        Toast.makeText(host.getContext(), "\u65e0\u6cd5\u6253\u5f00\u9690\u79c1\u653f\u7b56", 0).show();
                    }
                    return;
                }
        }
    }

}
