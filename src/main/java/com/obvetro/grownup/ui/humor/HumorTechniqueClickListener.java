/*
 * Handles the training main dialog's buttons: mode 0 closes the dialog, and every other mode opens
 * the introduction for one humor technique.
 */
package com.obvetro.grownup.ui.humor;

import android.view.View;

import com.obvetro.grownup.data.model.HumorTechnique;

public final class HumorTechniqueClickListener implements View.OnClickListener {
    /**
     * Modes map to techniques as 1 REVERSAL, 2 SELF_MOCKERY, 3 EXAGGERATION, 4 CONTRAST and 5
     * HOMOPHONE, with every other value, negative ones included, opening ROAST. Whoever creates
     * these listeners must pass numbers that follow this mapping.
     */
    public final int mode;
    public final HumorTrainingMainDialogFragment fragment;

    public HumorTechniqueClickListener(HumorTrainingMainDialogFragment humorTrainingMainDialogFragment, int i) {
        this.mode = i;
        this.fragment = humorTrainingMainDialogFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.fragment.dismiss();
                return;
            case 1:
                this.fragment.showTechniqueIntro(HumorTechnique.REVERSAL);
                return;
            case 2:
                this.fragment.showTechniqueIntro(HumorTechnique.SELF_MOCKERY);
                return;
            case 3:
                this.fragment.showTechniqueIntro(HumorTechnique.EXAGGERATION);
                return;
            case 4:
                this.fragment.showTechniqueIntro(HumorTechnique.CONTRAST);
                return;
            case 5:
                this.fragment.showTechniqueIntro(HumorTechnique.HOMOPHONE);
                return;
            default:
                this.fragment.showTechniqueIntro(HumorTechnique.ROAST);
                return;
        }
    }
}
