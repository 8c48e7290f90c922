/*
 * Resizes the skill selection alert dialog each time it is shown, so that it nearly fills the
 * screen, and clears the default window background.
 */
package com.obvetro.grownup.ui.dashboard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Window;

    /**
     * 对话框显示监听器，用于调整对话框大小
     */
    public final class DialogSizeListener implements DialogInterface.OnShowListener {
        public final AlertDialog dialog;
        public final SkillSelectionDialogFragment fragment;
        public DialogSizeListener(AlertDialog dialog, SkillSelectionDialogFragment fragment) {
            this.dialog = dialog;
            this.fragment = fragment;
        }
        @Override
        public final void onShow(DialogInterface dialogInterface) {
            // The window is read in onShow because the dialog exists by then; a null window leaves
            // the dialog at its default size.
            Window window = this.dialog.getWindow();
            if (window != null) {
                // 获取屏幕尺寸
                DisplayMetrics displayMetrics = this.fragment.getResources().getDisplayMetrics();
                int screenWidth = displayMetrics.widthPixels;
                int screenHeight = displayMetrics.heightPixels;
                // 计算对话框尺寸：几乎铺满屏幕（留出很小的边距）
                int dialogWidth = (int) (screenWidth * 0.96);  // 96% 屏幕宽度
                int dialogHeight = (int) (screenHeight * 0.95); // 95% 屏幕高度
                window.setLayout(dialogWidth, dialogHeight);
                // Replaces the default window background with a transparent one, so only the
                // dialog's own content is drawn.
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
        }
    }
