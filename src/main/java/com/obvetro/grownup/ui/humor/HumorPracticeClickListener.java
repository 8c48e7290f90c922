/*
 * Handles the humor practice dialog's buttons: mode 0 submits the quiz, mode 3 closes practice and
 * opens the training main dialog, and every other mode just dismisses.
 */
package com.obvetro.grownup.ui.humor;

import android.content.DialogInterface;

public final class HumorPracticeClickListener implements DialogInterface.OnClickListener {
    /**
     * Mode 0 is the one used as the positive button of the unanswered-questions prompt in
     * HumorPracticeNavClickListener.
     */
    public final int mode;
    public final HumorPracticeDialogFragment fragment;

    public HumorPracticeClickListener(HumorPracticeDialogFragment humorPracticeDialogFragment, int i) {
        this.mode = i;
        this.fragment = humorPracticeDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                {
                    this.fragment.submitQuiz();
                    return;
                }
            case 1:
                this.fragment.dismiss();
                return;
            case 2:
                this.fragment.dismiss();
                return;
            case 3:
                {
                    HumorPracticeDialogFragment fragment = this.fragment;
                    fragment.dismiss();
                    // The parent fragment manager is read from the practice fragment after
                    // dismiss, and the new dialog is shown there under the tag
                    // "HumorTrainingMain".
                    new HumorTrainingMainDialogFragment().show(fragment.getParentFragmentManager(), "HumorTrainingMain");
                    return;
                }
            default:
                this.fragment.dismiss();
                return;
        }
    }
}
