/*
 * Runs the cancel and confirm buttons of the task type picker as Kotlin no-argument functions.
 * Mode 0 closes the picker. Any other mode reports the chosen type through the fragment's
 * two-argument callback and then closes. The exception is an attribute task with no attribute
 * chosen, which shows a toast and leaves the picker open.
 */
package com.obvetro.grownup.ui.dashboard;

import android.widget.Toast;

import com.obvetro.grownup.data.model.AttributeType;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

    // cancel / confirm button logic
    public final class TaskTypeConfirmAction implements Function0 {
        public final int mode;
        public final TaskAttributeSelectionDialogFragment fragment;
        public TaskTypeConfirmAction(TaskAttributeSelectionDialogFragment fragment, int mode) {
            this.mode = mode;
            this.fragment = fragment;
        }
        @Override
        public final Object invoke() {
            switch (mode) {
                case 0:
                    // cancel button logic
                    this.fragment.dismiss();
                    return Unit.INSTANCE;
                default: {
                    // confirm button logic
                    TaskAttributeSelectionDialogFragment.TaskType type = this.fragment.taskType;
                    // handle different task types
                    int id = type.ordinal();
                    if (id == 0) {
                        // general task
                        Function2 callback = this.fragment.callback;
                        if (callback != null) {
                            // General tasks pass null as the attribute, so the receiver must
                            // accept a null second argument.
                            callback.invoke(TaskAttributeSelectionDialogFragment.TaskType.GENERAL, null);
                        }
                        this.fragment.dismiss();
                    } else {
                        if (id != 1) {
                            throw new NoWhenBranchMatchedException();
                        }
                        // attribute task
                        AttributeType attribute = this.fragment.attributeType;
                        // For example, choosing ATTRIBUTE with no attribute picked shows the toast
                        // and skips the callback. The picker stays open so the user can pick an
                        // attribute or switch to general.
                        if (attribute != null) {
                            Function2 callback = this.fragment.callback;
                            if (callback != null) {
                                callback.invoke(TaskAttributeSelectionDialogFragment.TaskType.ATTRIBUTE, attribute);
                            }
                            this.fragment.dismiss();
                        } else {
                            Toast.makeText(this.fragment.requireContext(), "请选择对应维度或设置为通用任务", Toast.LENGTH_SHORT).show();
                        }
                    }
                    return Unit.INSTANCE;
                }
            }
        }
    }
