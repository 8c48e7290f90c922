/*
 * Runs one of two answers to the camera-and-audio permission prompt of the record dialog, picked
 * by the mode given at construction. Mode 0 starts the fragment's permission launcher with the
 * companion's required permission list. Any other mode logs, shows a long toast and dismisses the
 * dialog. invoke returns Unit.INSTANCE, which fits Kotlin's Function0 contract for a function with
 * no useful result.
 */
package com.obvetro.grownup.ui.mirror;

import android.widget.Toast;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PermissionResultCallback implements Function0 {
    public final MirrorPracticeRecordDialogFragment fragment;
    public final int mode;

    public PermissionResultCallback(MirrorPracticeRecordDialogFragment mirrorPracticeRecordDialogFragment, int i) {
        this.mode = i;
        this.fragment = mirrorPracticeRecordDialogFragment;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                // user accepted the explanation: ask the system for the permissions
                System.out.println((Object) "\ud83d\udcf9 \u7528\u6237\u540c\u610f\u6388\u6743\uff0c\u8bf7\u6c42\u7cfb\u7edf\u6743\u9650");
                this.fragment.getPermissionLauncher().launch(MirrorPracticeRecordDialogFragment.Companion.getREQUIRED_PERMISSIONS());
                break;
            default:
                {
                    System.out.println((Object) "\ud83d\udcf9 \u7528\u6237\u62d2\u7edd\u6743\u9650\u8bf7\u6c42");
                    MirrorPracticeRecordDialogFragment dialog = this.fragment;
                    // requireContext throws if the fragment is no longer attached, so this branch
                    // must run while the dialog is still attached. Duration 1 is
                    // Toast.LENGTH_LONG.
                    Toast.makeText(dialog.requireContext(),
                            "\u9700\u8981\u76f8\u673a\u548c\u5f55\u97f3\u6743\u9650\u624d\u80fd\u4f7f\u7528\u5bf9\u955c\u7ec3\u4e60",
                            1).show();
                    dialog.dismiss();
                    break;
                }
        }
        return Unit.INSTANCE;
    }
}
