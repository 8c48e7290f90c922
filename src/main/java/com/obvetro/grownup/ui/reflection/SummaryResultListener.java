package com.obvetro.grownup.ui.reflection;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.LifecycleOwnerKt;

import kotlinx.coroutines.BuildersKt;

/**
 * When the summary result arrives, launches the showSummaryDialog coroutine in the owner's
 * lifecycle scope, so it ends with that lifecycle. bundle and requestKey are not read.
 */
public final class SummaryResultListener implements FragmentResultListener {
    public final DailyReflectionDialogFragment fragment;

    public SummaryResultListener(DailyReflectionDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override // androidx.fragment.app.FragmentResultListener
    public final void b(Bundle bundle, String requestKey) {
        DailyReflectionDialogFragment owner = this.fragment;
        System.out.println("✅ [每日三省] 汇总对话框已关闭，重新加载今日完成状态并返回视角选择界面");
        BuildersKt.b(LifecycleOwnerKt.getLifecycleScope(owner), null, null, new DailyReflectionDialogFragment$showSummaryDialog$1$1(owner, null), 3);
        owner.getParentFragmentManager().f();
    }
}
