/*
 * Builds and shows the end-of-game result alert for the click-speed and whack-a-mole games. It
 * runs as a Runnable so it can be posted once a game is over. The caller supplies the score, the
 * EXP earned, whether the score met the average, and the stored average. The fragment supplies the
 * click count, hit count, total count and difficulty. Each branch maps the score to one of five
 * rating tiers, picks a comparison line, and shows a dialog whose positive button reports the EXP.
 */
package com.obvetro.grownup.ui.games;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.obvetro.grownup.ui.CelebrationTestClickListener;
import com.obvetro.grownup.utils.ClickSpeedRecordManager;
import com.obvetro.grownup.utils.WhackAMoleRecordManager;

import java.util.Arrays;

public final class GameResultRunnable implements Runnable {
    // 0: click speed result dialog, otherwise whack-a-mole result dialog
    public final int type;
    public final DialogFragment fragment;
    /**
     * The score as a double: clicks per second for type 0, otherwise a hit rate on a 0–100
     * percentage scale.
     */
    public final double result;
    /**
     * Zero or negative values both produce the button label "0 EXP".
     */
    public final int exp;
    public final boolean aboveAverage;
    /**
     * A value of zero or less means there is no earlier average. The message then shows the
     * first-completion text, and aboveAverage is not consulted.
     */
    public final double average;

    public GameResultRunnable(DialogFragment fragment, double result, int exp, boolean aboveAverage, double average, int type) {
        this.type = type;
        this.fragment = fragment;
        this.result = result;
        this.exp = exp;
        this.aboveAverage = aboveAverage;
        this.average = average;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0: {
                ClickSpeedGameDialogFragment clickSpeedGameDialogFragment = (ClickSpeedGameDialogFragment) this.fragment;
                Context context = clickSpeedGameDialogFragment.getContext();
                // When the fragment is detached by the time this runs, no dialog is shown.
                if (context != null) {
                    double cps = this.result;
                    // Tiers are tested from the top and the first match wins. For example, 7.5 CPS
                    // fails the 10 and 8 checks but passes 6, giving the third tier; anything
                    // below 4 falls to the last tier.
                    String rating = cps >= 10.0d ? "🏆 完美！" : cps >= 8.0d ? "⚡ 优秀！" : cps >= 6.0d ? "👍 良好！" : cps >= 4.0d ? "✓ 不错" : "💪 继续加油";
                    double averageCps = this.average;
                    String comparison = averageCps > 0.0d ? this.aboveAverage ? "表现优秀！达到或超过平均水平(" + ClickSpeedRecordManager.INSTANCE.formatCps(averageCps) + " CPS)" : "加油！未达到平均水平(" + ClickSpeedRecordManager.INSTANCE.formatCps(averageCps) + " CPS)" : "第一次完成！建立了基准数据";
                    // Arrays.copyOf only builds the varargs array. %.2f rounds to two decimals
                    // using the default locale, so 7.456 prints as 7.46.
                    String format = String.format("%.2f", Arrays.copyOf(new Object[]{Double.valueOf(cps)}, 1));
                    String message = "CPS: " + format + "\n总点击: " + clickSpeedGameDialogFragment.getClickCount() + "次\n" + comparison + "\n已自动记录敏捷活动";
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    String title = rating.concat(" 测试完成");
                    builder.setTitle(title);
                    builder.setMessage(message);
                    int gainedExp = this.exp;
                    // The label shows "+N EXP" only for a positive amount. The button's listener
                    // is the shared CelebrationTestClickListener with type 2.
                    builder.setPositiveButton(gainedExp > 0 ? "+" + gainedExp + " EXP" : "0 EXP", new CelebrationTestClickListener(2));
                    builder.show();
                }
                return;
            }
            default: {
                WhackAMoleGameDialogFragment whackAMoleGameDialogFragment = (WhackAMoleGameDialogFragment) this.fragment;
                Context context = whackAMoleGameDialogFragment.getContext();
                if (context != null) {
                    double hitRate = this.result;
                    // Same tiering on the hit-rate percentage: 85.0 fails 90 but passes 80, giving
                    // the second tier.
                    String rating = hitRate >= 90.0d ? "🏆 完美！" : hitRate >= 80.0d ? "⚡ 优秀！" : hitRate >= 70.0d ? "👍 良好！" : hitRate >= 60.0d ? "✓ 不错" : "💪 继续加油";
                    double averageHitRate = this.average;
                    String comparison = averageHitRate > 0.0d ? this.aboveAverage ? "表现优秀！达到或超过平均水平(" + WhackAMoleRecordManager.INSTANCE.formatHitRate(averageHitRate) + ")" : "加油！未达到平均水平(" + WhackAMoleRecordManager.INSTANCE.formatHitRate(averageHitRate) + ")" : "第一次完成！建立了基准数据";
                    // The label comes from the fragment's difficulty at the moment the dialog is
                    // built.
                    String difficultyText = "难度: ".concat(WhackAMoleRecordManager.INSTANCE.getDifficultyLabel(whackAMoleGameDialogFragment.getDifficulty()));
                    // %.1f%% prints one decimal followed by a literal percent sign, so 66.666
                    // becomes "66.7%".
                    String format = String.format("%.1f%%", Arrays.copyOf(new Object[]{Double.valueOf(hitRate)}, 1));
                    int hitCount = whackAMoleGameDialogFragment.getHitCount();
                    int totalCount = whackAMoleGameDialogFragment.getTotalCount();
                    String message = "击中率: " + format + "\n击中: " + hitCount + "/" + totalCount + "\n" + difficultyText + "\n" + comparison + "\n已自动记录敏捷活动";
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    String title = rating.concat(" 测试完成");
                    builder.setTitle(title);
                    builder.setMessage(message);
                    int gainedExp = this.exp;
                    builder.setPositiveButton(gainedExp > 0 ? "+" + gainedExp + " EXP" : "0 EXP", new CelebrationTestClickListener(2));
                    builder.show();
                }
                return;
            }
        }
    }
}
