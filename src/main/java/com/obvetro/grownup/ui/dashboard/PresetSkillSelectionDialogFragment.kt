/*
 * The list dialog is built in code, and its adapter gets two lambdas: one for selection and one
 * for the explanation icon, both ignoring a null skill. The callbacks and attribute live only in
 * fields set by newInstance, so an instance recreated by the system has no callbacks and shows
 * INTELLIGENCE skills.
 */
package com.obvetro.grownup.ui.dashboard

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.PresetSkillManager
import com.obvetro.grownup.ui.record.DetailExplanationDialogFragment

/**
 * 预设技能选择弹窗：the preset skills of one attribute (PresetSkillManager). A tap hands the
 * skill's name and description to onSkillSelected and closes; the book icon explains the skill;
 * closing without a choice calls onCancel.
 */
class PresetSkillSelectionDialogFragment : DialogFragment() {

    private var attributeType: AttributeType = AttributeType.INTELLIGENCE
    private var onSkillSelected: ((Pair<String, String>) -> Unit)? = null
    private var onCancel: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val recyclerView = RecyclerView(requireContext())
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        val adapter = PresetSkillAdapter(
            { skill ->
                if (skill != null) {
                    onSkillSelected?.invoke(skill.name to skill.description)
                    // Cleared before dismiss, so onDismiss does not also report a cancel after a
                    // choice.
                    onCancel = null
                    dismiss()
                }
            },
            { skill ->
                if (skill != null) {
                    DetailExplanationDialogFragment().apply {
                        arguments = Bundle().apply {
                            putString("example_text", skill.name)
                            putString("character", "我是NPC-解释属性技能")
                            putBoolean("IS_SKILL_DETAIL", true)
                        }
                    }.show(parentFragmentManager, "skill_detail_explanation")
                }
            }
        )
        // Skills are read once, when the dialog is created.
        adapter.skills.addAll(PresetSkillManager.getPresetSkillsByAttribute(attributeType))
        recyclerView.adapter = adapter
        return AlertDialog.Builder(requireActivity())
            .setTitle("选择${attributeType.displayName}预设技能")
            .setView(recyclerView)
            .setNegativeButton("取消", null)
            .create()
    }

    /**
     * Runs on every close (back, an outside tap, the 取消 button with its null listener, or a
     * choice) and calls onCancel unless a selection has cleared it.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onCancel?.invoke()
    }

    companion object {
        /**
         * The only place attributeType and both callbacks are set, so instances should be built
         * here rather than by the constructor.
         */
        fun newInstance(
            attributeType: AttributeType,
            onSkillSelected: (Pair<String, String>) -> Unit,
            onCancel: () -> Unit
        ): PresetSkillSelectionDialogFragment {
            val fragment = PresetSkillSelectionDialogFragment()
            fragment.attributeType = attributeType
            fragment.onSkillSelected = onSkillSelected
            fragment.onCancel = onCancel
            return fragment
        }
    }
}
