/*
 * Closes a dialog fragment when a view is clicked; every mode value leads to the same dismiss
 * call, so mode does not change the result.
 */
package com.obvetro.grownup.ui.dashboard;

import android.view.View;

import androidx.fragment.app.DialogFragment;

    // 对话框关闭按钮逻辑
    public final class DialogDismissListener implements View.OnClickListener {
        /**
         * Set by the creator; any value, including ones outside 0 to 2, reaches dismiss through
         * the default branch.
         */
        public final int mode;
        public final DialogFragment fragment;
        public DialogDismissListener(DialogFragment fragment, int mode) {
            this.mode = mode;
            this.fragment = fragment;
        }
        @Override
        public final void onClick(View it) {
            // 关闭按钮逻辑
            switch (mode) {
                case 0:
                    this.fragment.dismiss();
                    break;
                case 1:
                    this.fragment.dismiss();
                    break;
                case 2:
                    this.fragment.dismiss();
                    break;
                default:
                    this.fragment.dismiss();
                    break;
            }
        }
    }
