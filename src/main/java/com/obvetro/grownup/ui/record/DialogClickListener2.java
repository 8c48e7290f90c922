/*
 * Click listener for the detail explanation dialog: kind 0 dismisses the fragment, and any other
 * kind asks it to load the detail explanation.
 */
package com.obvetro.grownup.ui.record;

import android.view.View;

/**
 * 活动详情弹窗的点击监听器：0 关闭弹窗，其他 加载详情讲解
 */
public final class DialogClickListener2 implements View.OnClickListener {

    public final int kind;
    public final DetailExplanationDialogFragment fragment;

    public DialogClickListener2(DetailExplanationDialogFragment fragment, int i) {
        this.kind = i;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.fragment.dismiss();
                return;
            default:
                this.fragment.loadDetailExplanation();
                return;
        }
    }
}
