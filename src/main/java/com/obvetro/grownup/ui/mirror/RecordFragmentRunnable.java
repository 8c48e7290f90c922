/*
 * A Runnable that advances the record dialog's subtitle by calling showNextSubtitle on the
 * captured fragment each time it runs, whatever the mode.
 */
package com.obvetro.grownup.ui.mirror;

public final class RecordFragmentRunnable implements Runnable {
    public final MirrorPracticeRecordDialogFragment fragment;
    public final int mode;

    public RecordFragmentRunnable(MirrorPracticeRecordDialogFragment mirrorPracticeRecordDialogFragment, int i) {
        this.mode = i;
        this.fragment = mirrorPracticeRecordDialogFragment;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.fragment.showNextSubtitle();
                return;
            default:
                this.fragment.showNextSubtitle();
                return;
        }
    }
}
