/*
 * Runnable that refreshes RecordFragment for one AttributeType. It loads the skills, then the
 * tasks for that attribute, then calls updateExpButtonsVisibility. The three calls run in this
 * order with the stored type in every mode.
 */
package com.obvetro.grownup.ui.record;

import com.obvetro.grownup.data.model.AttributeType;

public final class RecordFragmentTask implements Runnable {
    public final int mode;
    public final RecordFragment fragment;
    public final AttributeType type;

    public RecordFragmentTask(RecordFragment recordFragment, AttributeType attributeType, int i) {
        this.mode = i;
        this.fragment = recordFragment;
        this.type = attributeType;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                RecordFragment recordFragment = this.fragment;
                AttributeType type = this.type;
                // Skills and tasks are loaded before the button update, and all three calls get
                // the same type.
                recordFragment.loadSkillsForAttribute(type);
                recordFragment.loadTasksForAttribute(type);
                recordFragment.updateExpButtonsVisibility(type);
                return;
            default:
                RecordFragment recordFragment2 = this.fragment;
                AttributeType type2 = this.type;
                recordFragment2.loadSkillsForAttribute(type2);
                recordFragment2.loadTasksForAttribute(type2);
                recordFragment2.updateExpButtonsVisibility(type2);
                return;
        }
    }
}
