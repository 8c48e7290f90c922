package com.obvetro.grownup.ui.dashboard;

import android.content.DialogInterface;

import androidx.lifecycle.LifecycleOwnerKt;

import com.obvetro.grownup.data.model.Task;

import kotlinx.coroutines.BuildersKt;

    /**
     * The which argument is ignored, so set this listener only on the confirming button of a
     * prompt.
     */
    public final class TaskConfirmListener implements DialogInterface.OnClickListener {
        public final int mode;
        public final TaskEditDialogFragment fragment;
        public final Task task;
        public TaskConfirmListener(TaskEditDialogFragment fragment, Task task, int mode) {
            this.mode = mode;
            this.fragment = fragment;
            this.task = task;
        }
        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // Mode 0 deletes the task. Mode 1 and any other mode both start task completion for
            // the same task.
            switch (mode) {
                case 0: {
                    TaskEditDialogFragment taskEditDialog = this.fragment;
                    BuildersKt.b(
                            LifecycleOwnerKt.getLifecycleScope(taskEditDialog),
                            null, null, new TaskEditDialogFragment$deleteTask$1$1(this.task, taskEditDialog, null), 3);
                    break;
                }
                case 1: {
                    TaskEditDialogFragment taskEditDialog = this.fragment;
                    BuildersKt.b(
                            LifecycleOwnerKt.getLifecycleScope(taskEditDialog),
                            null, null, new TaskEditDialogFragment$performTaskCompletion$1(this.task, taskEditDialog, null), 3);
                    break;
                }
                default: {
                    TaskEditDialogFragment taskEditDialog = this.fragment;
                    BuildersKt.b(
                            LifecycleOwnerKt.getLifecycleScope(taskEditDialog),
                            null, null, new TaskEditDialogFragment$performTaskCompletion$1(this.task, taskEditDialog, null), 3);
                    break;
                }
            }
        }
    }
