/*
 * Click handler that opens one example, given as a String, through
 * DeepStudyDialogFragment.navigateToExample.
 */
package com.obvetro.grownup.ui.record;

import android.view.View;



public final class DeepStudyExampleClickListener implements View.OnClickListener {
    public final int mode;
    public final DeepStudyDialogFragment fragment;
    /**
     * The example id, passed unchanged to navigateToExample on each click, whichever branch runs.
     */
    public final String example;

    public DeepStudyExampleClickListener(DeepStudyDialogFragment deepStudyDialogFragment, String str, int i) {
        this.mode = i;
        this.fragment = deepStudyDialogFragment;
        this.example = str;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                DeepStudyDialogFragment deepStudyDialogFragment = this.fragment;
                deepStudyDialogFragment.navigateToExample(this.example);
                return;
            default:
                DeepStudyDialogFragment deepStudyDialogFragment2 = this.fragment;
                deepStudyDialogFragment2.navigateToExample(this.example);
                return;
        }
    }
}
