/*
 * Turns a tap on a history row into a call to the adapter's item-click function, passing the
 * record this listener was built with. The adapter and record are captured at construction, so the
 * row this listener was attached to decides which record is reported.
 */
package com.obvetro.grownup.ui.mirror;

import android.view.View;

import com.obvetro.grownup.data.model.MirrorPracticeRecord;

public final class HistoryItemClickListener implements View.OnClickListener {
    public final MirrorPracticeHistoryDialogFragment.HistoryAdapter adapter;
    public final MirrorPracticeRecord record;
    public final int mode;

    public HistoryItemClickListener(MirrorPracticeHistoryDialogFragment.HistoryAdapter adapter, MirrorPracticeRecord record, int i) {
        this.mode = i;
        this.adapter = adapter;
        this.record = record;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.adapter.getOnItemClick().invoke(this.record);
                return;
            default:
                this.adapter.getOnItemClick().invoke(this.record);
                return;
        }
    }
}
