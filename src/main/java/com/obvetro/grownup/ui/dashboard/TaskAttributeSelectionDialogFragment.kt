/*
 * Inflates the selection layout and wires it to helper objects rather than inline code:
 * TaskTypeSelectAction with index 0 or 1 for the two cards, TaskTypeConfirmAction 0 or 1 for
 * cancel and confirm, and DashboardUpdateCallback kind 4 for taps in the attribute list. Each
 * helper is given this fragment, whose public fields taskType, attributeType and callback hold the
 * choice. applySelection repaints the cards and the list from taskType, both when the dialog is
 * built and through the select actions' arguments.
 */
package com.obvetro.grownup.ui.dashboard

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.TouchAnimationHelper

/**
 * 任务类型选择弹窗：通用任务，或某一维度的任务。
 * The choice goes to [callback] on confirm (TaskTypeConfirmAction); a GENERAL choice passes no attribute.
 */
class TaskAttributeSelectionDialogFragment : DialogFragment() {

    enum class TaskType { GENERAL, ATTRIBUTE }

    @JvmField var taskType: TaskType = TaskType.GENERAL
    @JvmField var attributeType: AttributeType? = null
    @JvmField var callback: ((TaskType, AttributeType?) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = requireActivity().layoutInflater.inflate(R.layout.dialog_task_attribute_selection, null)
        val generalCard = view.findViewById<MaterialCardView>(R.id.card_general_task)
        val attributeCard = view.findViewById<MaterialCardView>(R.id.card_attribute_task)
        val generalLabel = view.findViewById<TextView>(R.id.tv_general_task_icon)
        val attributeLabel = view.findViewById<TextView>(R.id.tv_attribute_task_icon)
        val rvAttributes = view.findViewById<RecyclerView>(R.id.rv_attributes)

        rvAttributes.layoutManager = LinearLayoutManager(requireContext())
        // Every AttributeType is listed, each item built with true and null.
        rvAttributes.adapter = AttributeSelectionAdapter(
            AttributeType.values().map { AttributeSelectionItem(it, true, null) },
            DashboardUpdateCallback(4, this)
        )

        val selectGeneral = TaskTypeSelectAction(this, generalCard, attributeCard, generalLabel, attributeLabel, rvAttributes, 0)
        val selectAttribute = TaskTypeSelectAction(this, generalCard, attributeCard, generalLabel, attributeLabel, rvAttributes, 1)
        // Card taps go through TouchAnimationHelper rather than a plain click listener.
        TouchAnimationHelper.bindTouchListener(generalCard) { selectGeneral.invoke() }
        TouchAnimationHelper.bindTouchListener(attributeCard) { selectAttribute.invoke() }
        val cancel = TaskTypeConfirmAction(this, 0)
        val confirm = TaskTypeConfirmAction(this, 1)
        view.findViewById<View>(R.id.btn_cancel).setOnClickListener { cancel.invoke() }
        view.findViewById<View>(R.id.btn_confirm).setOnClickListener { confirm.invoke() }

        // Called once before the dialog shows, so the starting state is drawn: GENERAL unless
        // taskType was changed before showing, which hides the attribute list.
        applySelection(this, generalCard, attributeCard, generalLabel, attributeLabel, rvAttributes)
        return AlertDialog.Builder(requireActivity()).setView(view).create()
    }

    companion object {
        /**
         * The only place callback is set; a fragment made otherwise has none.
         */
        fun newInstance(callback: (TaskType, AttributeType?) -> Unit): TaskAttributeSelectionDialogFragment {
            val fragment = TaskAttributeSelectionDialogFragment()
            fragment.callback = callback
            return fragment
        }

        /** Marks the chosen type's card and shows the attribute list only for ATTRIBUTE. */
        @JvmStatic
        fun applySelection(
            fragment: TaskAttributeSelectionDialogFragment,
            generalCard: MaterialCardView, attributeCard: MaterialCardView,
            generalLabel: TextView, attributeLabel: TextView, optionList: RecyclerView
        ) {
            val primaryColor = ThemeUtils.getPrimaryColor(fragment.requireContext())
            val general = fragment.taskType == TaskType.GENERAL
            // A 2 dp border, 6 px at density 3; the unchosen card gets 0, so only the chosen one
            // shows a stroke.
            val strokeWidth = (2 * fragment.resources.displayMetrics.density).toInt()
            generalCard.strokeWidth = if (general) strokeWidth else 0
            attributeCard.strokeWidth = if (general) 0 else strokeWidth
            generalCard.strokeColor = primaryColor
            attributeCard.strokeColor = primaryColor
            generalLabel.setTextColor(if (general) primaryColor else Color.GRAY)
            attributeLabel.setTextColor(if (general) Color.GRAY else primaryColor)
            // GONE also drops the list's space from the layout.
            optionList.visibility = if (general) View.GONE else View.VISIBLE
        }
    }
}
