/*
 * Supplies a Kotlin no-argument callback for the about dialog. Mode 0 starts the data sync on the
 * fragment, and any other mode starts the permission check and logo save, each after a debug log.
 */
package com.obvetro.grownup.ui.about;

import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class AboutDataSyncAction implements Function0<Unit> {
    public final int mode;
    public final AboutDialogFragment fragment;

    public AboutDataSyncAction(AboutDialogFragment fragment, int i) {
        mode = i;
        this.fragment = fragment;
    }

    @Override
    public final Unit invoke() {
        // Any nonzero mode, not just 1, takes the logo-saving branch.
        if (mode != 0) { // 点击Logo - 保存到相册
            Log.d("AboutDialogFragment", "点击Logo - 保存到相册");
            this.fragment.checkPermissionAndSaveLogo();
        } else { // 确认数据同步
            Log.d("AboutDialogFragment", "用户确认数据同步");
            // performDataSync runs the sync in the fragment's lifecycle scope.
            this.fragment.performDataSync();
        }
        // Unit is the return value that a Kotlin () -> Unit callback expects.
        return Unit.INSTANCE;
    }
}
