/*
 * Switches the task type picker between general and attribute tasks when one of the two type cards
 * is tapped. Mode 0 sets GENERAL and any other mode sets ATTRIBUTE on the fragment. Both branches
 * then call applySelection with the same two cards, two labels and option list, so the view
 * follows the new type.
 */
package com.obvetro.grownup.ui.dashboard;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

    // type selection button logic
    public final class TaskTypeSelectAction implements Function0 {
        public final int mode;
        public final TaskAttributeSelectionDialogFragment fragment;
        /**
         * The views are held from construction, so each tap passes the same card, label and list
         * instances to applySelection.
         */
        public final MaterialCardView firstCard;
        public final MaterialCardView secondCard;
        public final TextView firstLabel;
        public final TextView secondLabel;
        public final RecyclerView optionList;
        public TaskTypeSelectAction(TaskAttributeSelectionDialogFragment fragment, MaterialCardView firstCard, MaterialCardView secondCard, TextView firstLabel, TextView secondLabel, RecyclerView optionList, int mode) {
            this.mode = mode;
            this.fragment = fragment;
            this.firstCard = firstCard;
            this.secondCard = secondCard;
            this.firstLabel = firstLabel;
            this.secondLabel = secondLabel;
            this.optionList = optionList;
        }
        @Override
        public final Object invoke() {
            switch (mode) {
                case 0: {
                    // general task button logic
                    TaskAttributeSelectionDialogFragment.TaskType taskType = TaskAttributeSelectionDialogFragment.TaskType.GENERAL;
                    // The type is stored before applySelection runs, because applySelection
                    // receives the fragment and can read the new value from it.
                    this.fragment.taskType = taskType;
                    // 内部函数：应用选择效果
                    TaskAttributeSelectionDialogFragment.applySelection(this.fragment, this.firstCard, this.secondCard, this.firstLabel, this.secondLabel, this.optionList);
                    break;
                }
                default: {
                    // attribute task button logic
                    TaskAttributeSelectionDialogFragment.TaskType taskType = TaskAttributeSelectionDialogFragment.TaskType.ATTRIBUTE;
                    // The same order holds here: taskType is assigned first, then the shared views
                    // are updated.
                    this.fragment.taskType = taskType;
                    TaskAttributeSelectionDialogFragment.applySelection(this.fragment, this.firstCard, this.secondCard, this.firstLabel, this.secondLabel, this.optionList);
                    break;
                }
            }
            // Returned so Kotlin callers of this Function0 get a value.
            return Unit.INSTANCE;
        }
    }
