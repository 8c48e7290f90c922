/*
 * Serves two kinds of buttons, chosen by mode. With mode 0, deleting a pending sub-task in the
 * task edit dialog first needs confirmation, and the positive button hands the index to
 * PendingSubTaskDeleteListener. With any other mode, position is taken as an EXP amount picked on
 * the record page. That amount is stored on the fragment and shown in the label, the buttons are
 * refreshed and recolored for the current theme, and the amount is saved to shared preferences.
 * The fragment is cast according to mode, so it must match.
 */
package com.obvetro.grownup.ui.dashboard;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.obvetro.grownup.ui.record.RecordFragment;
import com.obvetro.grownup.ui.theme.ThemeUtils;

import java.util.ArrayList;

    /**
 * Connected to each sub-task delete button:
     * show a confirmation dialog before removing from list.
     * Also used by the EXP value buttons of the record page.
     */
    public final class SubTaskOrExpClickListener implements View.OnClickListener {
        public final int mode;
        public final Fragment fragment;
        /**
         * Used as an index into the pending list in mode 0, but as the EXP value itself in other
         * modes; for example, a listener built with 50 stores 50 as the selected EXP.
         */
        public final int position;
        public SubTaskOrExpClickListener(int position, int mode, Fragment fragment) {
            this.mode = mode;
            this.fragment = fragment;
            this.position = position;
        }
        @Override
        public final void onClick(View view) {
            switch (mode) {
                case 0: {
                    // 删除子任务按钮逻辑
                    TaskEditDialogFragment fragment = (TaskEditDialogFragment) this.fragment;
                    ArrayList<PendingSubTask> pendingSubTasks = fragment.pendingSubTasks;
                    int position = this.position;
                    // An index outside the list, such as one from a row that has already been
                    // removed, shows no dialog.
                    if (position >= 0 && position < pendingSubTasks.size()) {
                        PendingSubTask task = pendingSubTasks.get(position);
                        PendingSubTaskDeleteListener deleteListener = new PendingSubTaskDeleteListener(fragment, position, task);
                        new AlertDialog.Builder(fragment.requireContext())
                                .setTitle("删除子任务")
                                .setMessage("确定要删除子任务「" + task.getName() + "」吗？")
                                .setPositiveButton("删除", deleteListener)
                                .setNegativeButton("取消", null)
                                .show();
                    }
                    break;
                }
                default: {
                    // 选择EXP值按钮逻辑
                    RecordFragment fragment = (RecordFragment) this.fragment;
                    int position = this.position;
                    fragment.selectedExp = position;
                    // The label and the button states are refreshed after selectedExp is assigned,
                    // so both read the new value.
                    fragment.updateExpValueText();
                    fragment.refreshExpButtonStates();
                    // 应用主题色
                    Context context = fragment.getContext();
                    if (context != null) {
                        int primaryColor = ThemeUtils.INSTANCE.getPrimaryColor(context);
                        boolean isNightMode = ThemeUtils.INSTANCE.isNightModeEnabled(context);
                        fragment.applyExpButtonColors(primaryColor, isNightMode);
                    }
                    fragment.isLoading = true;
                    // 把当次选择的 EXP 值保存为偏好设置
                    fragment.requireContext()
                            .getSharedPreferences("RecordFragment", Context.MODE_PRIVATE)
                            .edit()
                            .putInt("last_selected_exp", position)
                            .apply();
                    // Logs the saved EXP value to standard output.
                    System.out.println("\uD83D\uDCBE \u4FDD\u5B58\u4E0A\u6B21\u9009\u62E9\u7684\u7ECF\u9A8C\u503C: " + position + " EXP");
                    break;
                }
            }
        }
    }
