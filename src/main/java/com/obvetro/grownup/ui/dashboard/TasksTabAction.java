/*
 * Reloads the task tab's data when invoked as a Kotlin function. All three branches, including the
 * default, call loadTaskData, so mode does not change the result.
 */
package com.obvetro.grownup.ui.dashboard;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

    /**
     * 任务标签按钮逻辑
     */
    public final class TasksTabAction implements Function0<Unit> {
        public final int mode;
        public final TasksTabFragment fragment;
        public TasksTabAction(TasksTabFragment fragment, int mode) {
            this.mode = mode;
            this.fragment = fragment;
        }
        @Override
        public final Unit invoke() {
            // Reads the fragment once into a local that whichever branch runs then uses.
            TasksTabFragment fragment = this.fragment;
            switch (mode) {
                case 0:
                    // 刷新数据
                    fragment.loadTaskData();
                    break;
                case 1:
                    fragment.loadTaskData();
                    break;
                default:
                    fragment.loadTaskData();
                    break;
            }
            return Unit.INSTANCE;
        }
    }
