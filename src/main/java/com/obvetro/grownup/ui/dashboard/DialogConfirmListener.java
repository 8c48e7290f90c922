/*
 * Handles the positive button of three confirmation dialogs, and the mode given at construction
 * picks the action. Mode 0 marks a task as not complete in the task detail dialog. Mode 1 deletes
 * a sub-task from the task edit dialog inside a coroutine. Any other mode saves a skill from the
 * skill edit dialog. The fragment and payload are cast to the types each mode expects, so a
 * mismatched pair throws ClassCastException on click.
 */
package com.obvetro.grownup.ui.dashboard;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LifecycleOwnerKt;

import com.obvetro.grownup.data.model.SubTask;
import com.obvetro.grownup.data.model.Task;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

    // 确认对话框按钮逻辑
    public final class DialogConfirmListener implements DialogInterface.OnClickListener {
        /**
         * Selects the branch in onClick; any value other than 0 or 1 falls through to the skill
         * save branch, which reads payload as the Dialog to save from.
         */
        public final int mode;
        public final DialogFragment fragment;
        public final Object payload;
        public DialogConfirmListener(DialogFragment fragment, Object payload, int mode) {
            this.mode = mode;
            this.fragment = fragment;
            this.payload = payload;
        }
        @Override
        public final void onClick(DialogInterface dialog, int which) {
            switch (mode) {
                case 0: {
                    TaskDetailDialogFragment taskDetailDialog = (TaskDetailDialogFragment) this.fragment;
                    Task task = (Task) this.payload;
                    TaskDetailDialogFragment.Companion companion = TaskDetailDialogFragment.Companion;
                    taskDetailDialog.setTaskIncomplete(task);
                    break;
                }
                case 1: {
                    TaskEditDialogFragment editTaskDialog = (TaskEditDialogFragment) this.fragment;
                    SubTask subTask = (SubTask) this.payload;
                    // deleteSubTask is a suspend call, so it runs in the edit dialog's lifecycle
                    // scope, which starts it right away and cancels it if that lifecycle is
                    // destroyed first.
                    BuildersKt.launch(
                            LifecycleOwnerKt.getLifecycleScope(editTaskDialog),
                            EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                            (scope, continuation) -> TaskEditDialogFragmentDeleteSubTaskKt.deleteSubTask(editTaskDialog, subTask, continuation));
                    break;
                }
                default:
                    ((SkillEditDialogFragment) this.fragment).saveSkill((Dialog) this.payload);
                    break;
            }
        }
    }
