/*
 * A Kotlin no-argument function that performs the same callback-then-dismiss sequence as the
 * permission buttons, for code that expects a Function0. The kind chosen at construction picks
 * which callback runs.
 */
package app.permission.actions;

import com.obvetro.grownup.ui.mirror.PermissionResultCallback;
import com.obvetro.grownup.ui.permission.CameraMicrophonePermissionDialogFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PermissionDismissAction implements Function0<Unit> {
    public final int kind;
    public final CameraMicrophonePermissionDialogFragment fragment;

    public PermissionDismissAction(CameraMicrophonePermissionDialogFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public Unit invoke() {
        // Kind 0 runs primaryMirror, while kind 1 and any other value run secondaryMirror. Each
        // callback is skipped when null, and the dialog is dismissed either way.
        switch (kind) {
            case 0: {
                PermissionResultCallback callback = fragment.primaryMirror;
                if (callback != null) {
                    callback.invoke();
                }

                fragment.dismiss();
                break;
            }
            case 1: {
                PermissionResultCallback callback = fragment.secondaryMirror;
                if (callback != null) {
                    callback.invoke();
                }

                fragment.dismiss();
                break;
            }
            default: {
                PermissionResultCallback callback = fragment.secondaryMirror;
                if (callback != null) {
                    callback.invoke();
                }

                fragment.dismiss();
                break;
            }
        }
        // A Function0<Unit> has to return the Unit singleton, so callers get no result.
        return Unit.INSTANCE;
    }
}
