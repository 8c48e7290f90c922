/*
 * Acts as both the tab configurer and the chip-group listener for the fragment passed in. The
 * owner must be a SkillSelectionDialogFragment for chip events and a DashboardFragment for tab
 * setup, or the cast throws. A chip change stores the first checked chip's text as
 * selectedCategory, or an empty string when nothing is checked, then reruns filterSkills. Tab
 * setup passes each tab and position to setupCustomTab whatever the type code.
 */
package com.obvetro.grownup.ui.dashboard

import androidx.fragment.app.Fragment
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class DashboardTabChipListener(
    private val owner: Fragment,
    private val type: Int
) : TabLayoutMediator.TabConfigurationStrategy, ChipGroup.OnCheckedStateChangeListener {
    override fun onCheckedChanged(group: ChipGroup, checkedIds: List<Int>) {
        val dialog = owner as SkillSelectionDialogFragment
        val selectedChip = checkedIds.firstOrNull()?.let { id ->
            dialog.chipGroupCategories.findViewById<Chip>(id)
        }
        dialog.selectedCategory = selectedChip?.text?.toString() ?: ""
        dialog.filterSkills()
    }

    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        when (type) {
            0 -> {
                (owner as DashboardFragment).setupCustomTab(tab, position)
            }
            else -> {
                (owner as DashboardFragment).setupCustomTab(tab, position)
            }
        }
    }
}
