/*
 * Runs one of five actions, chosen by kind, through a single zero-argument Kotlin callback type.
 * The constructor stores an untyped target and item, and invoke casts both to the types that kind
 * needs. Kinds 0 and 1 forward an example or a history description to the adapter's listener,
 * kinds 2 and 3 open a confirmation dialog for a quick activity, and any other kind shows a guide
 * step. kind must match the target and item types, or the casts fail.
 */
package com.obvetro.grownup.ui.record;

import android.app.AlertDialog;

import com.obvetro.grownup.data.model.ActivityExample;
import com.obvetro.grownup.data.model.QuickActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * 按 kind 分派的无参回调：示例/历史条目点击、快捷活动完成确认弹窗、引导步骤展示
 */
public final class DialogActionCallback implements Function0<Unit> {
    public final int kind;
    public final Object target;
    public final Object item;

    public DialogActionCallback(int kind, Object target, Object item) {
        this.kind = kind;
        this.target = target;
        this.item = item;
    }

    @Override
    public final Unit invoke() {
        switch (this.kind) {
            case 0:
                ExamplesAdapter examplesAdapter = (ExamplesAdapter) this.target;
                ActivityExample example = (ActivityExample) this.item;
                examplesAdapter.getListener().invoke(example);
                return Unit.INSTANCE;
            case 1:
                HistoryAdapter historyAdapter = (HistoryAdapter) this.target;
                HistoryAdapter.HistoryItem item2 = (HistoryAdapter.HistoryItem) this.item;
                // Only the history item's description reaches the listener, not the whole item.
                historyAdapter.getListener().invoke(item2.getDescription());
                return Unit.INSTANCE;
            case 2:
                QuickActivitiesManagerDialogFragment quickActivitiesManagerDialogFragment = (QuickActivitiesManagerDialogFragment) this.target;
                QuickActivity quickActivity = (QuickActivity) this.item;
                // The message is the description, a blank line, then the gain; for example, a gain
                // of 5 reads "将获得 5 经验值". The negative button has no listener, so cancelling only
                // closes the dialog.
                new AlertDialog.Builder(quickActivitiesManagerDialogFragment.requireContext()).setTitle("确认完成活动").setMessage(quickActivity.getDescription() + "\n\n将获得 " + quickActivity.getExpGained() + " 经验值").setPositiveButton("确认", new QuickActivityDialogClickListener(quickActivitiesManagerDialogFragment, quickActivity, 0)).setNegativeButton("取消", null).create().show();
                return Unit.INSTANCE;
            case 3:
                RecordFragment recordFragment = (RecordFragment) this.target;
                QuickActivity recordQuickActivity = (QuickActivity) this.item;
                // This builds the same dialog as kind 2, but confirmation goes through
                // RecordFragmentDialogClickListener on the record fragment.
                new AlertDialog.Builder(recordFragment.requireContext()).setTitle("确认完成活动").setMessage(recordQuickActivity.getDescription() + "\n\n将获得 " + recordQuickActivity.getExpGained() + " 经验值").setPositiveButton("确认", new RecordFragmentDialogClickListener(recordFragment, recordQuickActivity, 0)).setNegativeButton("取消", null).create().show();
                return Unit.INSTANCE;
            default:
                ((RecordGuideHelper) this.target).showStep((RecordGuideHelper.GuideStep) this.item);
                return Unit.INSTANCE;
        }
    }
}
