/*
 * Opens a celebration animation test menu when its view is long pressed. Row taps go to
 * CelebrationTestClickListener in mode 0, and the cancel button has no listener.
 */
package com.obvetro.grownup.ui;

import android.app.AlertDialog;
import android.view.View;

public final class CelebrationTestLongClickListener implements View.OnLongClickListener {
    public final MainActivity activity;

    public CelebrationTestLongClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View view) {
        MainActivity.Companion companion = MainActivity.Companion;
        MainActivity activity = this.activity;
        // The array order fixes the which indices 0 to 6 that the mode 0 switch expects.
        String[] items = {"🔧 技能升级动画", "📊 维度升级动画", "✅ 任务完成动画", "\u2b06\ufe0f 用户等级升级动画", "🏆 称号获取+等级升级动画", "🎬 测试动画队列", "🚮 清空所有动画"};
        new AlertDialog.Builder(activity).setTitle("🎉 庆祝动画测试").setItems((CharSequence[]) items, new CelebrationTestClickListener(0)).setNegativeButton("取消", null).show();
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
