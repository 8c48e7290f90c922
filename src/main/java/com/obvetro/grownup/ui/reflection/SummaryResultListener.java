package com.obvetro.grownup.ui.reflection;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

/**
 * When the summary result arrives, reloads today's completed perspectives in the owner's
 * lifecycle scope, so it ends with that lifecycle. bundle and requestKey are not read.
 */
public final class SummaryResultListener implements FragmentResultListener {
    public final DailyReflectionDialogFragment fragment;

    public SummaryResultListener(DailyReflectionDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override // androidx.fragment.app.FragmentResultListener
    public final void onFragmentResult(String requestKey, Bundle bundle) {
        DailyReflectionDialogFragment owner = this.fragment;
        System.out.println("✅ [每日三省] 汇总对话框已关闭，重新加载今日完成状态并返回视角选择界面");
        owner.reloadCompletedPerspectives();
        owner.getParentFragmentManager().executePendingTransactions();
    }
}
