/*
 * Handles clicks in the task detail dialog. Any mode other than 1 closes the dialog. Mode 1 asks
 * for confirmation before marking the shown task as not complete.
 */
package com.obvetro.grownup.ui.dashboard;

import android.app.AlertDialog;
import android.view.View;

import com.obvetro.grownup.data.model.Task;

    public final class TaskDetailClickListener implements View.OnClickListener {
        public final int mode;
        public final TaskDetailDialogFragment fragment;
        public TaskDetailClickListener(TaskDetailDialogFragment fragment, int mode) {
            this.mode = mode;
            this.fragment = fragment;
        }
        @Override
        public final void onClick(View it) {
            switch (mode) {
                case 0: {
                    // 关闭按钮逻辑
                    TaskDetailDialogFragment.Companion companion = TaskDetailDialogFragment.Companion;
                    this.fragment.dismiss();
                    return;
                }
                case 1: {
                    // 显示确认对话框
                    Task task = this.fragment.task;
                    // With no task loaded, the click shows nothing.
                    if (task != null) {
                        // The confirm button uses DialogConfirmListener with mode 0, which calls
                        // setTaskIncomplete on this fragment with the task. Cancel passes a null
                        // listener, so that button only closes the confirmation.
                        new AlertDialog.Builder(this.fragment.requireContext())
                                .setTitle("设为未完结")
                                .setMessage("确认要将任务「" + task.getName() + "」设为未完结状态吗？")
                                .setPositiveButton("确认", new DialogConfirmListener(this.fragment, task, 0))
                                .setNegativeButton("取消", null)
                                .show();
                    }
                    return;
                }
                // Any value other than 0 or 1 closes the dialog the same way as mode 0.
                default: {
                    TaskDetailDialogFragment.Companion companion = TaskDetailDialogFragment.Companion;
                    this.fragment.dismiss();
                    return;
                }
            }
        }
    }
