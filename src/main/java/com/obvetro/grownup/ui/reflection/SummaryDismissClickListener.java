/*
 * Close-button listener shared by the reflection summary and history dialogs. Actions 0 and 1 cast
 * the fragment to ReflectionSummaryDialogFragment and any other value casts it to
 * ReflectionHistoryDialogFragment, so the action must match the fragment passed or the cast throws
 * ClassCastException. Only action 1 also posts a fragment result.
 */
package com.obvetro.grownup.ui.reflection;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

public final class SummaryDismissClickListener implements View.OnClickListener {
    public final int action;
    public final DialogFragment fragment;

    public SummaryDismissClickListener(DialogFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                ReflectionSummaryDialogFragment reflectionSummaryDialogFragment = (ReflectionSummaryDialogFragment) this.fragment;
                reflectionSummaryDialogFragment.dismiss();
                return;
            }
            case 1: {
                ReflectionSummaryDialogFragment reflectionSummaryDialogFragment = (ReflectionSummaryDialogFragment) this.fragment;
                // The result, an empty bundle under reflection_summary_dismissed, is set on the
                // parent FragmentManager before dismiss(), while the fragment is still attached; a
                // listener registered for that key receives it.
                reflectionSummaryDialogFragment.getParentFragmentManager().setFragmentResult("reflection_summary_dismissed", new Bundle());
                reflectionSummaryDialogFragment.dismiss();
                return;
            }
            default: {
                ReflectionHistoryDialogFragment reflectionHistoryDialogFragment = (ReflectionHistoryDialogFragment) this.fragment;
                reflectionHistoryDialogFragment.dismiss();
                return;
            }
        }
    }
}
