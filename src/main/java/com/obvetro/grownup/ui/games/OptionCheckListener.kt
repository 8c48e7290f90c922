/*
 * Reacts to a toggle in one of two dialogs. Kind 0 is the English word dialog's favorites chip,
 * and checking it selects level 15 with the same reload, save, restyle and scroll steps as a level
 * chip. Any other kind is the sudoku assist switch. It stores the flag on the fragment and in the
 * sudoku_settings preferences, refreshes the assist UI, shows candidates or hides their container,
 * and then re-runs the difficulty handler.
 */
package com.obvetro.grownup.ui.games

import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import androidx.core.content.edit
import androidx.fragment.app.DialogFragment
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.obvetro.grownup.R

class OptionCheckListener(
    val fragment: DialogFragment,
    val view: View,
    val kind: Int,
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (kind) {
            0 -> {
                fragment as EnglishWordDialogFragment
                val favoriteChip = view as Chip
                if (isChecked) {
                    fragment.uncheckOtherChips(favoriteChip)
                    // 15 is the level number that WordDialogClickListener treats as the favorites
                    // list.
                    fragment.selectedLevel = 15
                    fragment.loadLevel(15)
                    fragment.saveSelectedLevel(15)
                    fragment.refreshChipStyles()
                    fragment.scrollChipIntoView(favoriteChip)
                }
            }
            else -> {
                fragment as SudokuGameDialogFragment

                // 更新辅助功能状态
                fragment.assistEnabled = isChecked

                // 保存候选数开关状态到偏好设置
                val context = fragment.context
                // A detached fragment has no context, so the flag is not saved, but the in-memory
                // flag and the UI still change.
                if (context != null) {
                    val prefs = context.getSharedPreferences("sudoku_settings", 0)
                    prefs.edit { putBoolean("assist_enabled", isChecked) }
                    println("数独设置：已保存候选数开关 - $isChecked")
                }

                fragment.updateAssistUi()

                if (isChecked) {
                    fragment.showCandidates()
                } else {
                    // The safe calls make this a no-op if the fragment has no view or the
                    // container is missing.
                    fragment.view?.findViewById<LinearLayout>(R.id.candidate_selector_container)?.visibility = View.GONE
                }

                // The difficulty group is searched inside the view passed at construction, not
                // inside buttonView.
                val diffGroup = view.findViewById<ChipGroup>(R.id.chip_group_difficulty)
                val selectedDiff = diffGroup.checkedChipId
                // checkedChipId is View.NO_ID (-1) when no difficulty chip is checked, and that
                // value is passed on as is.
                fragment.onDifficultyChanged(selectedDiff, view)
            }
        }
    }
}
