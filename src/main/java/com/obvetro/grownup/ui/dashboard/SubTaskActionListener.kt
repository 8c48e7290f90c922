/*
 * Handles a tap on a sub-task's edit or delete control. Action 0 opens an edit dialog pre-filled
 * from the sub-task, and any other value opens a delete confirmation. The edit dialog is styled by
 * fragment.applyThemeToSubTaskDialog and hands saving to SubTaskSaveListener along with the
 * sub-task and the dialog. Deletion is passed to DialogConfirmListener only when the positive
 * button is pressed. Every dialog is built on fragment.requireContext(), so the fragment must be
 * attached when onClick runs.
 */
package com.obvetro.grownup.ui.dashboard

import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageButton
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.SubTask

/**
 * 子任务编辑/删除监听器
 */
class SubTaskActionListener(
    private val fragment: TaskEditDialogFragment,
    private val subTask: SubTask,
    private val action: Int
) : View.OnClickListener {
    private companion object {
        const val ACTION_EDIT = 0
    }

    override fun onClick(v: View?) {
        when (action) {
            ACTION_EDIT -> showEditSubTaskDialog(subTask)
            else -> showDeleteConfirmDialog(subTask)
        }
    }

    /**
     * 显示编辑子任务对话框
     */
    private fun showEditSubTaskDialog(subTask: SubTask) {
        // Inflated with a null parent because AlertDialog supplies its own container through
        // setView. The layout's title and save-button text are overwritten further down for
        // editing.
        val dialogView = fragment.layoutInflater.inflate(R.layout.dialog_subtask_add, null)

        // 应用主题样式
        fragment.applyThemeToSubTaskDialog(dialogView)

        val dialog = AlertDialog.Builder(fragment.requireContext())
            .setView(dialogView)
            .create()

        // 设置Dialog的window背景为透明
        dialog.setOnShowListener {
            // The window background is replaced once the dialog shows, which leaves only the
            // inflated layout's own background visible.
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        // These three inputs are used without null checks, so the layout must contain them. Later
        // lookups use safe calls and tolerate missing views.
        val nameInput = dialogView.findViewById<com.google.android.material.textfield.TextInputEditText>(R.id.et_subtask_name)
        val descriptionInput = dialogView.findViewById<com.google.android.material.textfield.TextInputEditText>(R.id.et_subtask_description)
        val requiredExpInput = dialogView.findViewById<com.google.android.material.textfield.TextInputEditText>(R.id.et_subtask_required_exp)
        val requiredExpLayout = dialogView.findViewById<TextInputLayout>(R.id.layout_subtask_required_exp)

        // 预填充现有数据（编辑模式可以修改所需经验值）
        nameInput.setText(subTask.name)
        descriptionInput.setText(subTask.description)
        requiredExpInput.setText(subTask.requiredExp.toString())
        // Required EXP is explicitly enabled and made fully opaque here, so the edit dialog always
        // allows changing it, whatever state the layout starts in.
        requiredExpLayout.isEnabled = true
        requiredExpInput.isEnabled = true
        requiredExpInput.alpha = 1.0f

        // 显示子任务的当前经验值（只读）
        val currentExp = subTask.currentExp
        val currentExpDisplay = dialogView.findViewById<android.widget.TextView>(R.id.tv_subtask_current_exp)

        if (currentExpDisplay != null) {
            currentExpDisplay.text = "已获得: $currentExp EXP"
        }
        currentExpDisplay?.visibility = View.VISIBLE

        // 根据主题设置状态卡片的显示
        val isNightMode = (fragment.requireContext().resources.configuration.uiMode and
            android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES

        if (isNightMode) {
            // 夜间模式：深灰色背景，浅色文字
            currentExpDisplay?.setBackgroundColor(android.graphics.Color.parseColor("#2A2A2A"))
            currentExpDisplay?.setTextColor(android.graphics.Color.parseColor("#E1E1E1"))
        } else {
            // 日间模式：浅灰色背景，深色文字
            currentExpDisplay?.setBackgroundResource(R.drawable.rounded_background_light)
            currentExpDisplay?.setTextColor(android.graphics.Color.parseColor("#666666"))
        }

        println("📊 显示子任务经验值: $currentExp EXP (${if (isNightMode) "夜间" else "日间"}模式)")

        // 设置标题
        val titleText = dialogView.findViewById<android.widget.TextView>(R.id.tv_dialog_title)
        titleText?.text = "编辑子任务"

        val saveBtn = dialogView.findViewById<MaterialButton>(R.id.btn_save)
        saveBtn?.text = "保存"

        val closeBtn = dialogView.findViewById<ImageButton>(R.id.btn_close)
        closeBtn?.setOnClickListener { dialog.dismiss() }

        saveBtn?.setOnClickListener(
            SubTaskSaveListener(
                nameInput,
                descriptionInput,
                requiredExpInput,
                fragment,
                subTask,
                dialog
            )
        )

        dialog.show()
    }

    /**
     * 显示删除确认对话框
     */
    private fun showDeleteConfirmDialog(subTask: SubTask) {
        // The negative button has no listener and only closes the dialog. Only the positive button
        // reaches DialogConfirmListener with the sub-task.
        AlertDialog.Builder(fragment.requireContext())
            .setTitle("删除子任务")
            .setMessage("确定要删除子任务「${subTask.name}」吗？")
            .setPositiveButton("删除", DialogConfirmListener(fragment, subTask, 1))
            .setNegativeButton("取消", null)
            .show()
    }
}
