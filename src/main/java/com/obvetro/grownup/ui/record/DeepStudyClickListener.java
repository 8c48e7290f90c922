/*
 * Click handler for DeepStudyDialogFragment: mode 0 dismisses the dialog, and any other mode calls
 * loadDeepStudy on it.
 */
package com.obvetro.grownup.ui.record;

import android.view.View;

public final class DeepStudyClickListener implements View.OnClickListener {
    /**
     * Fixed at construction, and only the value 0 is treated specially.
     */
    public final int mode;
    public final DeepStudyDialogFragment fragment;

    public DeepStudyClickListener(DeepStudyDialogFragment deepStudyDialogFragment, int i) {
        this.mode = i;
        this.fragment = deepStudyDialogFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.fragment.dismiss();
                return;
            default:
                this.fragment.loadDeepStudy();
                return;
        }
    }
}
