/*
 * Handles a chip being checked in one of three dialogs, chosen by kind: 1 is the idiom dialog, 0
 * the English word dialog, and any other value the tongue-twister dialog. When a chip is checked,
 * it becomes the only checked chip in its group and value becomes the fragment's mode or level.
 * The content for that value is then reloaded and the value is saved to shared preferences, either
 * directly or through the fragment. Unchecking is ignored, so all state changes come from the
 * newly checked chip.
 */
package com.obvetro.grownup.ui.games

import android.widget.CompoundButton
import androidx.core.content.edit
import androidx.fragment.app.DialogFragment
import com.google.android.material.chip.Chip

class ChipCheckListener(
    val fragment: DialogFragment,
    val chip: Chip,
    val value: Int,
    val kind: Int,
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (kind) {
            1 -> {
                // The cast throws if kind is 1 but the fragment is another dialog type; after it,
                // fragment is smart-cast for the rest of the branch.
                fragment as IdiomDialogFragment
                if (isChecked) {
                    // Unchecking the other chips fires their own listeners with isChecked false,
                    // which this code ignores, so only this chip's value is applied.
                    for (i in 0 until fragment.chipGroupMode.childCount) {
                        val otherChip = fragment.chipGroupMode.getChildAt(i) as Chip
                        if (otherChip !== chip && otherChip.isChecked) {
                            otherChip.isChecked = false
                        }
                    }
                    fragment.selectedMode = value
                    fragment.loadIdiomsByMode(value)
                    // Mode 0 is Context.MODE_PRIVATE; the mode is written under the fragment's own
                    // key.
                    val prefs = fragment.requireContext().getSharedPreferences(fragment.prefsName, 0)
                    prefs.edit {
                        putInt(fragment.keySelectedMode, value)
                    }
                    println("成语学习：保存用户选择的模式=$value")
                    // Colors are refreshed last, after the selection and saved mode are both
                    // updated.
                    fragment.updateChipColors()
                }
            }
            0 -> {
                // This branch hands unchecking, saving and restyling to the fragment's helpers,
                // and also scrolls the chip into view.
                fragment as EnglishWordDialogFragment
                if (isChecked) {
                    fragment.uncheckOtherChips(chip)
                    fragment.selectedLevel = value
                    fragment.loadLevel(value)
                    fragment.saveSelectedLevel(value)
                    fragment.refreshChipStyles()
                    fragment.scrollChipIntoView(chip)
                }
            }
            else -> {
                // Every kind other than 0 and 1 lands here, so a wrong kind fails on this cast.
                fragment as TongueTwisterDialogFragment
                if (isChecked) {
                    for (i in 0 until fragment.chipGroupLevel.childCount) {
                        val otherChip = fragment.chipGroupLevel.getChildAt(i) as Chip
                        if (otherChip !== chip && otherChip.isChecked) {
                            otherChip.isChecked = false
                        }
                    }
                    fragment.level = value
                    fragment.loadTwisters(value)
                    val prefs = fragment.requireContext().getSharedPreferences(fragment.prefsName, 0)
                    prefs.edit {
                        putInt(fragment.selectedLevelKey, value)
                    }
                    println("绕口令：保存用户选择的难度=$value")
                    fragment.updateChipStyles()
                }
            }
        }
    }
}
