/*
 * Reacts to changes in the whack-a-mole difficulty chips. Changes are ignored while a game runs or
 * when no chip is checked. Otherwise the first checked chip maps to difficulty 1, 2 or 3, and an
 * unknown id keeps the current value. Only a real change is applied: it is saved to the records
 * preferences, and then the fragment applies the difficulty, rebuilds the grid and refreshes its
 * record views, in that order.
 */
package com.obvetro.grownup.ui.games;

import android.content.Context;

import com.google.android.material.chip.ChipGroup;
import com.obvetro.grownup.R;
import com.obvetro.grownup.utils.WhackAMoleRecordManager;

import java.util.List;

public final class WhackAMoleDifficultyListener implements ChipGroup.OnCheckedStateChangeListener {
    public final WhackAMoleGameDialogFragment fragment;

    public WhackAMoleDifficultyListener(WhackAMoleGameDialogFragment whackAMoleGameDialogFragment) {
        this.fragment = whackAMoleGameDialogFragment;
    }

    @Override // com.google.android.material.chip.ChipGroup.OnCheckedStateChangeListener
    public final void onCheckedChanged(ChipGroup chipGroup, List<Integer> arrayList) {
        WhackAMoleGameDialogFragment whackAMoleGameDialogFragment = this.fragment;
        // Blocking changes during a game keeps the running round on a single difficulty. Only the
        // first checked id is read.
        if (!whackAMoleGameDialogFragment.getRunning() && !arrayList.isEmpty()) {
            Integer checkedId = (Integer) arrayList.get(0);
            int chipEasy = R.id.chip_easy;
            int difficultyFromChip;
            if (checkedId == null || checkedId.intValue() != chipEasy) {
                int chipMedium = R.id.chip_medium;
                if (checkedId == null || checkedId.intValue() != chipMedium) {
                    int chipHard = R.id.chip_hard;
                    if (checkedId == null || checkedId.intValue() != chipHard) {
                        // Falling back to the current difficulty makes the equality test below
                        // fail, so an unknown chip causes no work.
                        difficultyFromChip = whackAMoleGameDialogFragment.getDifficulty();
                    } else {
                        difficultyFromChip = 3;
                    }
                } else {
                    difficultyFromChip = 2;
                }
            } else {
                difficultyFromChip = 1;
            }
            if (difficultyFromChip != whackAMoleGameDialogFragment.getDifficulty()) {
                // The in-memory difficulty is set before the context check, so a detached fragment
                // keeps the new value without saving or rebuilding.
                whackAMoleGameDialogFragment.setDifficulty(difficultyFromChip);
                Context context = whackAMoleGameDialogFragment.getContext();
                if (context != null) {
                    // Saved under "difficulty" in the same private preferences file that holds the
                    // whack-a-mole records.
                    context.getSharedPreferences("whack_a_mole_records", 0).edit().putInt("difficulty", difficultyFromChip).apply();
                    String message = "眼手配练习记录：保存难度设置为".concat(WhackAMoleRecordManager.INSTANCE.getDifficultyLabel(difficultyFromChip));
                    System.out.println((Object) message);
                    // The difficulty is applied before buildGrid, so the rebuilt grid and the
                    // refreshed records follow the new setting.
                    whackAMoleGameDialogFragment.applyDifficulty(difficultyFromChip);
                    whackAMoleGameDialogFragment.buildGrid();
                    whackAMoleGameDialogFragment.refreshRecordViews();
                }
            }
        }
    }
}
