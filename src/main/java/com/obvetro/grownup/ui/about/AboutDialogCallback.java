/*
 * Serves as a shared no-argument callback whose mode selects one of five behaviours: a logged sync
 * cancel, nothing, two console messages, or delegation to VipDialogFragment.
 */
package com.obvetro.grownup.ui.about;

import android.util.Log;

import com.obvetro.grownup.ui.vip.VipDialogFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class AboutDialogCallback implements Function0 {
    public final int mode;

    public AboutDialogCallback(int i) {
        mode = i;
    }

    @Override
    public final Object invoke() {
        if (mode == 0) { // 数据同步取消回调
            Log.d("AboutDialogFragment", "用户取消数据同步");
        } else if (mode == 1) { // 空操作
            // Mode 1 returns at once with no side effect.
            return Unit.INSTANCE;
        } else if (mode == 2) { // 用户选择重新录制
            System.out.println("📹 用户选择重新录制");
        } else if (mode == 3) { // 引导完成
            System.out.println("✅ [RecordFragment] 引导完成");
        } else {
            // Any mode above 3, or negative, returns whatever defaultCallback gives back rather
            // than Unit.
            return VipDialogFragment.defaultCallback();
        }
        return Unit.INSTANCE;
    }
}
