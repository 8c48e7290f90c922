/*
 * Handles the buttons of the task edit dialog by mode. Mode 0 closes the dialog. Mode 1 shows a
 * toast saying the task must be created before its sub-tasks can be edited. Mode 2 asks for
 * confirmation before deleting the task. Any other mode opens the task type picker, seeded with
 * the current type and attribute.
 */
package com.obvetro.grownup.ui.dashboard;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.obvetro.grownup.data.model.AttributeType;
import com.obvetro.grownup.data.model.Task;

    public final class TaskEditClickListener implements View.OnClickListener {
        public final int mode;
        public final TaskEditDialogFragment fragment;
        public TaskEditClickListener(TaskEditDialogFragment fragment, int mode) {
            this.mode = mode;
            this.fragment = fragment;
        }
        @Override
        public final void onClick(View it) {
            switch (mode) {
                case 0:
                    // 取消按钮逻辑
                    this.fragment.dismiss();
                    break;
                case 1:
                    Toast.makeText(this.fragment.requireContext(), "请先创建任务后才能编辑子任务", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    // Delete is offered only for an existing task; when task is null, the click
                    // does nothing.
                    Task task = this.fragment.task;
                    if (task != null) {
                        // The confirm button is wired to TaskConfirmListener mode 0, which
                        // launches deleteTask in a coroutine.
                        new AlertDialog.Builder(this.fragment.requireContext())
                                .setTitle("删除任务")
                                .setMessage("确定要删除任务「" + task.getName() + "」吗？此操作不可撤销。")
                                .setPositiveButton("删除", new TaskConfirmListener(this.fragment, task, 0))
                                .setNegativeButton("取消", null)
                                .show();
                    }
                    break;
                default:
                    // With no type chosen yet, the picker starts from GENERAL.
                    TaskAttributeSelectionDialogFragment.TaskType currentType = this.fragment.taskType != null ? this.fragment.taskType : TaskAttributeSelectionDialogFragment.TaskType.GENERAL;
                    TaskAttributeSelectionDialogFragment.Companion companion = TaskAttributeSelectionDialogFragment.Companion;
                    AttributeType attribute = this.fragment.attributeType;
                    // The picker's result comes back to this fragment through
                    // DashboardSelectionCallback built with mode 1.
                    DashboardSelectionCallback callback = new DashboardSelectionCallback(this.fragment, 1);
                    TaskAttributeSelectionDialogFragment dialog = new TaskAttributeSelectionDialogFragment();
                    // The fields are set before show, so the picker starts from this dialog's
                    // current type and attribute, which may be null.
                    dialog.taskType = currentType;
                    dialog.attributeType = attribute;
                    dialog.callback = callback;
                    // Uses the parent fragment manager, so the picker is added next to this dialog
                    // rather than inside it.
                    dialog.show(this.fragment.getParentFragmentManager(), "TaskTypeSelectionDialog");
                    break;
            }
        }
    }
