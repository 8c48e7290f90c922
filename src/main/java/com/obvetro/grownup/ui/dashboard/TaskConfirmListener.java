/*
 * Handles the positive button of task confirmation dialogs in the task edit dialog. Mode 0 deletes
 * the task in a coroutine; mode 1 and every other mode run the fragment's task completion.
 */
package com.obvetro.grownup.ui.dashboard;

import android.content.DialogInterface;

import androidx.lifecycle.LifecycleOwnerKt;

import com.obvetro.grownup.data.model.Task;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

    /**
     * Built with the edit fragment and the task the confirmation was shown for; mode decides
     * between delete and complete.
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
            switch (mode) {
                case 0: {
                    TaskEditDialogFragment taskEditDialog = this.fragment;
                    Task task = this.task;
                    // deleteTask is a suspend function, so it is started in the fragment's
                    // lifecycle scope. With default start it is scheduled right away and cancelled
                    // if that lifecycle is destroyed.
                    BuildersKt.launch(
                            LifecycleOwnerKt.getLifecycleScope(taskEditDialog),
                            EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                            (scope, continuation) -> TaskEditDialogFragmentDeleteTaskKt.deleteTask(taskEditDialog, task, continuation));
                    break;
                }
                // Mode 1 and the default branch make the same call, so only mode 0 behaves
                // differently.
                case 1: {
                    TaskEditDialogFragment taskEditDialog = this.fragment;
                    taskEditDialog.performTaskCompletion(this.task);
                    break;
                }
                default: {
                    TaskEditDialogFragment taskEditDialog = this.fragment;
                    taskEditDialog.performTaskCompletion(this.task);
                    break;
                }
            }
        }
    }
