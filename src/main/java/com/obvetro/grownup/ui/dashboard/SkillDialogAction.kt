/*
 * Runs one of two actions for the skill edit dialog, chosen by kind and reading the fragment's
 * state. Kind 0 either saves an existing skill directly or validates a new name before a coroutine
 * asks for confirmation. Any other kind hands the fragment's attribute and slot to a skill
 * selection dialog.
 */
package com.obvetro.grownup.ui.dashboard

import android.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

// kind 0：保存或创建技能；其他：打开技能选择弹窗
class SkillDialogAction(val fragment: SkillEditDialogFragment, val dialog: AlertDialog, val kind: Int) : Function0<Unit> {

    override fun invoke() {
        when (kind) {
            0 -> {
                val fragment = this.fragment as com.obvetro.grownup.ui.dashboard.SkillEditDialogFragment
                val dialog = this.dialog
                // A non-null existingSkill means an edit, so the name check below is skipped.
                if (fragment.existingSkill != null) {
                    fragment.saveSkill(dialog)
                } else {
                    val skillName = fragment.nameEditText.text?.toString()?.trim()
                    // Trimming comes first, so a name made only of spaces counts as empty and just
                    // shows the toast.
                    if (!skillName.isNullOrEmpty()) {
                        // The check runs in the fragment's lifecycleScope, which cancels it if the
                        // fragment is destroyed.
                        fragment.lifecycleScope.launch {
                            fragment.checkAndConfirmCreateSkill(skillName, dialog)
                        }
                    } else {
                        android.widget.Toast.makeText(fragment.requireContext(), "请输入技能名称", android.widget.Toast.LENGTH_SHORT).show()
                    }
                }
                return
            }
            else -> {
                val fragment = this.fragment as com.obvetro.grownup.ui.dashboard.SkillEditDialogFragment
                val attributeType = fragment.attributeType
                val slotIndex = fragment.slotIndex
                val savedCallback = ClickActionHandler(8, dialog, fragment)
                val selectedCallback = DashboardUpdateCallback(3, fragment)
                val dialogFragment = SkillSelectionDialogFragment()
                val args = android.os.Bundle()
                args.putSerializable("attribute_type", attributeType)
                args.putInt("slot_index", slotIndex)
                dialogFragment.arguments = args
                // Both callbacks are set before show, so they are in place by the time the dialog
                // can act.
                dialogFragment.onSavedCallback = savedCallback
                dialogFragment.onSelectedCallback = selectedCallback
                dialogFragment.show(fragment.parentFragmentManager, "skill_selection_dialog")
                println("打开技能选择弹窗: " + fragment.attributeType.displayName + " 槽位:" + fragment.slotIndex)
                return
            }
        }
    }

}
