/*
 * Handles the privacy agreement dialog's buttons by kind. Kinds 0 and 1 open the user agreement or
 * the privacy policy in a web-view dialog. Kind 2 records consent in shared preferences and tells
 * the listener, and any other value is the refusal path. The consent and refusal paths close this
 * dialog, while the two document paths leave it open underneath.
 */
package app.privacy.actions;

import android.content.SharedPreferences;
import android.view.View;

import com.obvetro.grownup.ui.privacy.PrivacyAgreementDialogFragment;
import com.obvetro.grownup.ui.webview.WebViewDialogFragment;

public final class PrivacyDialogClickListener implements View.OnClickListener {
    public final int kind;
    public final PrivacyAgreementDialogFragment fragment;

    public PrivacyDialogClickListener(PrivacyAgreementDialogFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View it) {
        switch (kind) {
            case 0: {
                WebViewDialogFragment webViewDialog = WebViewDialogFragment.Companion.newInstance(
                        "https://privacy.studio.example/npc/EULA_zhcn.html",
                        "用户协议"
                );
                // Shown through the parent fragment manager with its own tag, so the web view
                // appears beside this dialog rather than as its child.
                webViewDialog.show(this.fragment.getParentFragmentManager(), "UserAgreement");
                return;
            }
            case 1: {
                WebViewDialogFragment webViewDialog = WebViewDialogFragment.Companion.newInstance(
                        "https://privacy.studio.example/npc/privacy_zhcn.html",
                        "隐私政策"
                );
                webViewDialog.show(this.fragment.getParentFragmentManager(), "PrivacyPolicy");
                return;
            }
            case 2: {
                // 同意：保存同意状态与时间
                PrivacyAgreementDialogFragment fragment = this.fragment;
                // Mode 0 is Context.MODE_PRIVATE. apply() writes asynchronously, so the listener
                // below can run before the values reach disk.
                SharedPreferences.Editor editor = fragment.requireContext().getSharedPreferences("app_settings", 0).edit();
                editor.putBoolean("privacy_agreement_accepted", true);
                editor.putLong("privacy_agreement_time", System.currentTimeMillis());
                editor.apply();
                System.out.println((Object) "保存隐私协议同意状态: true");
                PrivacyAgreementDialogFragment.OnPrivacyAgreementListener listener = fragment.getAgreementListener();
                if (listener != null) {
                    listener.onPrivacyAgreed();
                }
                fragment.dismiss();
                return;
            }
            default: {
                // 不同意：关闭应用
                PrivacyAgreementDialogFragment fragment = this.fragment;
                // The activity is finished only when a listener is set; with no listener, only the
                // dialog closes.
                PrivacyAgreementDialogFragment.OnPrivacyAgreementListener listener = fragment.getAgreementListener();
                if (listener != null) {
                    System.out.println((Object) "用户不同意隐私协议，退出应用");
                    fragment.requireActivity().finish();
                }
                fragment.dismiss();
                return;
            }
        }
    }
}
