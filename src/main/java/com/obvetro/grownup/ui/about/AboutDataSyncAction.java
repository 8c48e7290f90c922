package com.obvetro.grownup.ui.about;

import android.util.Log;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.BuildersKt;

public final class AboutDataSyncAction implements Function0 {
    public final int mode;
    public final AboutDialogFragment fragment;

    public AboutDataSyncAction(AboutDialogFragment fragment, int i) {
        mode = i;
        this.fragment = fragment;
    }

    /**
     * Mode 0 confirms the data sync, and any other value saves the logo to the album.
     */
    @Override
    public final Object invoke() {
        if (mode != 0) { // 点击Logo - 保存到相册
            Log.d("AboutDialogFragment", "点击Logo - 保存到相册");
            this.fragment.checkPermissionAndSaveLogo();
        } else { // 确认数据同步
            Log.d("AboutDialogFragment", "用户确认数据同步");
            AboutDialogFragment aboutFragment = this.fragment;
            // Passes the fragment's lifecycle scope and AboutDialogFragment$performDataSync$1 to
            // BuildersKt.b.
            BuildersKt.b(
                LifecycleOwnerKt.getLifecycleScope(aboutFragment), 
                null, 
                null, 
                new AboutDialogFragment$performDataSync$1(aboutFragment, null), 
                3
            );
        }
        return Unit.INSTANCE;
    }
}
