/*
 * Routes a click on one of the permission dialog's buttons. The kind fixed at construction chooses
 * which of the fragment's two callbacks runs, and the dialog is dismissed afterwards in every
 * branch.
 */
package app.permission.actions;

import android.view.View;

import com.obvetro.grownup.ui.mirror.PermissionResultCallback;
import com.obvetro.grownup.ui.permission.CameraMicrophonePermissionDialogFragment;

public final class PermissionButtonClickListener implements View.OnClickListener {
    public final int kind;
    public final CameraMicrophonePermissionDialogFragment fragment;

    public PermissionButtonClickListener(CameraMicrophonePermissionDialogFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View it) {
        // Kinds 0 and 1 both run secondaryMirror, and any other value runs primaryMirror. A null
        // callback is simply skipped, so dismissal still happens.
        switch (this.kind) {
            case 0: {
                PermissionResultCallback callback = this.fragment.secondaryMirror;
                if (callback != null) {
                    callback.invoke();
                }

                // Dismissal comes after the callback, so the callback runs while the dialog is
                // still attached.
                this.fragment.dismiss();
                return;
            }
            case 1: {
                PermissionResultCallback callback = this.fragment.secondaryMirror;
                if (callback != null) {
                    callback.invoke();
                }

                this.fragment.dismiss();
                return;
            }
            default: {
                PermissionResultCallback callback = this.fragment.primaryMirror;
                if (callback != null) {
                    callback.invoke();
                }

                this.fragment.dismiss();
                return;
            }
        }
    }
}
