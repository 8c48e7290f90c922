/*
 * Handles dialog button clicks for several unrelated dialogs, choosing the action by `mode` and
 * casting `target` and `extra` to the types that action expects. Mode 0 reads a typed count for a
 * fitness challenge. Modes 1 and 2 re-check the chip that matches the current difficulty in the
 * memory-match or sudoku dialog. Mode 3 launches a permission request, mode 4 saves trimmed
 * reflection text and mode 5 restarts a reflection with a chosen perspective. Any other mode
 * triggers phone verification, and a target or extra of the wrong type fails with
 * ClassCastException only when the button is clicked.
 */
package com.obvetro.grownup.ui.games;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.material.chip.ChipGroup;
import com.obvetro.grownup.R;
import com.obvetro.grownup.data.model.ReflectionPerspective;
import com.obvetro.grownup.ui.profile.EditProfileDialogFragment;
import com.obvetro.grownup.ui.reflection.DailyReflectionDialogFragment;
import com.obvetro.grownup.ui.settings.PhoneBindingDialogFragment;

import kotlin.NoWhenBranchMatchedException;
import kotlin.text.StringsKt;

public final class DialogActionClickListener implements DialogInterface.OnClickListener {
    /**
     * Values 0 to 5 have their own branches; every other value, negative ones included, falls
     * through to the phone-verification branch.
     */
    public final int mode;
    /**
     * First payload: an EditText, a View, a fragment, a ReflectionPerspective or a phone String,
     * depending on mode.
     */
    public final Object target;
    /**
     * Second payload: usually the fragment to act on, except in mode 3, where it is the permission
     * string.
     */
    public final Object extra;

    public DialogActionClickListener(int i, Object obj, Object obj2) {
        this.mode = i;
        this.target = obj;
        this.extra = obj2;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                {
                    EditText input = (EditText) this.target;
                    FitnessChallengeDialogFragment fragment = (FitnessChallengeDialogFragment) this.extra;
                    String s = input.getText().toString();
                    // Empty input skips parsing and reopens the count dialog with no toast.
                    if (s.length() > 0) {
                        try {
                            // The parsed value is stored before it is checked, so a zero or
                            // negative count stays set when the dialog reopens; text such as "abc"
                            // or "99999999999" makes parseInt throw and goes to the catch below.
                            fragment.setTargetCount(Integer.parseInt(s));
                            // A value such as "0" or "-3" parses but fails here, so a toast is
                            // shown and the input dialog opens again.
                            if (fragment.getTargetCount() > 0) {
                                fragment.startChallenge();
                            } else {
                                Toast.makeText(fragment.requireContext(), "\u6b21\u6570\u5fc5\u987b\u5927\u4e8e0", Toast.LENGTH_SHORT).show();
                                fragment.showCountInputDialog();
                            }
                        } catch (Exception e) {
                            Toast.makeText(fragment.requireContext(), "\u8bf7\u8f93\u5165\u6709\u6548\u6570\u5b57", Toast.LENGTH_SHORT).show();
                            fragment.showCountInputDialog();
                        }
                    } else {
                        fragment.showCountInputDialog();
                    }
                    return;
                }
            case 1:
                {
                    View dialogView = (View) this.target;
                    MemoryMatchGameDialogFragment fragment = (MemoryMatchGameDialogFragment) this.extra;
                    ChipGroup group = (ChipGroup) dialogView.findViewById(R.id.chip_group_difficulty);
                    // Maps difficulty ordinal 0 to the easy chip, 1 to medium and 2 to hard; any
                    // other ordinal throws NoWhenBranchMatchedException, so a new difficulty
                    // constant needs a branch here.
                    int ordinal = fragment.difficulty.ordinal();
                    int chipId;
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            if (ordinal != 2) {
                                throw new NoWhenBranchMatchedException();
                            }
                            chipId = R.id.chip_hard;
                        } else {
                            chipId = R.id.chip_medium;
                        }
                    } else {
                        chipId = R.id.chip_easy;
                    }
                    group.check(chipId);
                    return;
                }
            case 2:
                {
                    View dialogView = (View) this.target;
                    SudokuGameDialogFragment fragment = (SudokuGameDialogFragment) this.extra;
                    ChipGroup group = (ChipGroup) dialogView.findViewById(R.id.chip_group_difficulty);
                    // Same ordinal-to-chip mapping as mode 1, applied to the sudoku dialog's
                    // difficulty group.
                    int ordinal = fragment.difficulty.ordinal();
                    int chipId;
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            if (ordinal != 2) {
                                throw new NoWhenBranchMatchedException();
                            }
                            chipId = R.id.chip_hard;
                        } else {
                            chipId = R.id.chip_medium;
                        }
                    } else {
                        chipId = R.id.chip_easy;
                    }
                    group.check(chipId);
                    return;
                }
            case 3:
                {
                    EditProfileDialogFragment fragment = (EditProfileDialogFragment) this.target;
                    String permission = (String) this.extra;
                    Log.d("EditProfileDialog",
                            "\u7528\u6237\u540c\u610f\u6388\u4e88\u76f8\u518c\u8bbf\u95ee\u6743\u9650\uff0c\u5f00\u59cb\u8bf7\u6c42\u6743\u9650");
                    // The permission request starts only after the user confirms this dialog; its
                    // result goes to whatever callback the fragment registered with
                    // permissionLauncher.
                    fragment.permissionLauncher.launch(permission);
                    return;
                }
            case 4:
                {
                    EditText input = (EditText) this.target;
                    DailyReflectionDialogFragment fragment = (DailyReflectionDialogFragment) this.extra;
                    // Trimming makes whitespace-only input count as empty, so "   " becomes "" and
                    // is saved as null rather than as an empty string.
                    String s = StringsKt.trim(input.getText().toString()).toString();
                    fragment.saveReflection(s.length() <= 0 ? null : s);
                    return;
                }
            case 5:
                {
                    ReflectionPerspective perspective = (ReflectionPerspective) this.target;
                    DailyReflectionDialogFragment fragment = (DailyReflectionDialogFragment) this.extra;
                    String s = "\u2705 [\u6bcf\u65e5\u4e09\u7701] \u7528\u6237\u9009\u62e9\u518d\u6b21\u81ea\u68c0\uff1a"
                            + perspective.getDisplayName();
                    System.out.println(s);
                    // Runs the reflection again with the perspective the user just picked.
                    fragment.startReflection(perspective);
                    return;
                }
            default:
                {
                    String phone = (String) this.target;
                    PhoneBindingDialogFragment fragment = (PhoneBindingDialogFragment) this.extra;
                    Log.d("PhoneBindingDialog", "\u7528\u6237\u786e\u8ba4\u53d1\u9001\u9a8c\u8bc1\u7801\u5230: " + phone);
                    // The phone value is only logged here; handleGetVerificationCode reads it from
                    // the phone field.
                    fragment.handleGetVerificationCode();
                    return;
                }
        }
    }
}
