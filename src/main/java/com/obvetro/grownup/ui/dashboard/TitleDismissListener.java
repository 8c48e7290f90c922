/*
 * Closes the title display dialog on click; mode 0 and every other value take the same dismiss
 * call.
 */
package com.obvetro.grownup.ui.dashboard;

import android.view.View;

    // 称号对话框关闭按钮逻辑
    public final class TitleDismissListener implements View.OnClickListener {
        /**
         * Kept from construction; it picks a branch but does not change the outcome.
         */
        public final int mode;
        public final TitleDisplayDialogFragment fragment;
        public TitleDismissListener(TitleDisplayDialogFragment fragment, int mode) {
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
                default:
                    this.fragment.dismiss();
                    break;
            }
        }
    }
