/*
 * Removes a not-yet-saved sub-task from the edit dialog's pending list once the delete is
 * confirmed, then redraws the list and shows a toast.
 */
package com.obvetro.grownup.ui.dashboard;

import android.content.DialogInterface;
import android.widget.Toast;

    // 删除确认
    public final class PendingSubTaskDeleteListener implements DialogInterface.OnClickListener {
        public final TaskEditDialogFragment fragment;
        public final int position;
        public final PendingSubTask pendingSubTask;
        public PendingSubTaskDeleteListener(TaskEditDialogFragment fragment, int position, PendingSubTask pendingSubTask) {
            this.fragment = fragment;
            this.position = position;
            this.pendingSubTask = pendingSubTask;
        }
        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // 暂存子任务删除逻辑
            this.fragment.pendingSubTasks.remove(this.position);
            // Must follow the removal so the rows on screen match the updated list.
            this.fragment.renderPendingSubTasks();
            System.out.println("暂存子任务已删除: " + this.pendingSubTask.getName());
            Toast.makeText(this.fragment.requireContext(), "子任务已删除", Toast.LENGTH_SHORT).show();
        }
    }
