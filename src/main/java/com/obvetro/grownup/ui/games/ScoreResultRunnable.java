/*
 * Shows the final-score dialog for the color-match and math-challenge games, posted as a Runnable
 * once a round ends. The score is read from the fragment's score field when the runnable runs; the
 * caller passes only the EXP earned, the above-average flag and an integer average. Each branch
 * rates the score against its own thresholds, picks a comparison line, and shows an alert with a
 * single positive button whose label reports the EXP.
 */
package com.obvetro.grownup.ui.games;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.obvetro.grownup.ui.CelebrationTestClickListener;
import com.obvetro.grownup.utils.ColorMatchRecordManager;
import com.obvetro.grownup.utils.MathChallengeRecordManager;

public final class ScoreResultRunnable implements Runnable {
    // 0: color match result dialog, otherwise math challenge result dialog
    public final int type;
    public final DialogFragment fragment;
    /**
     * Zero and negative amounts both produce the label "0 EXP".
     */
    public final int exp;
    public final boolean aboveAverage;
    /**
     * A value of zero or less means there is no earlier average. The first-completion text is then
     * shown, whatever aboveAverage holds.
     */
    public final int average;

    public ScoreResultRunnable(DialogFragment fragment, int exp, boolean aboveAverage, int average, int type) {
        this.type = type;
        this.fragment = fragment;
        this.exp = exp;
        this.aboveAverage = aboveAverage;
        this.average = average;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0: {
                ColorMatchGameDialogFragment colorMatchGameDialogFragment = (ColorMatchGameDialogFragment) this.fragment;
                Context context = colorMatchGameDialogFragment.getContext();
                // When the fragment is detached by the time this runs, nothing is shown.
                if (context != null) {
                    // Because the score is read at run time, any change made between posting and
                    // running shows up in the dialog.
                    int score = colorMatchGameDialogFragment.score;
                    // Thresholds are 25, 20, 15 and 10, and the first match wins. A score of 18
                    // fails 20 but passes 15, so it gets the third tier.
                    String rating = score >= 25 ? "🏆 完美！" : score >= 20 ? "⚡ 优秀！" : score >= 15 ? "👍 良好！" : score >= 10 ? "✓ 不错" : "💪 继续加油";
                    int averageScore = this.average;
                    String comparison = averageScore > 0 ? this.aboveAverage ? "表现优秀！达到或超过平均水平(" + ColorMatchRecordManager.INSTANCE.formatScore(averageScore) + ")" : "加油！未达到平均水平(" + ColorMatchRecordManager.INSTANCE.formatScore(averageScore) + ")" : "第一次完成！建立了基准数据";
                    String message = "得分: " + colorMatchGameDialogFragment.score + "\n" + comparison + "\n已自动记录敏捷活动";
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    String title = rating.concat(" 测试结束");
                    builder.setTitle(title);
                    builder.setMessage(message);
                    int gainedExp = this.exp;
                    builder.setPositiveButton(gainedExp > 0 ? "+" + gainedExp + " EXP" : "0 EXP", new CelebrationTestClickListener(2));
                    builder.show();
                }
                return;
            }
            default: {
                MathChallengeGameDialogFragment mathChallengeGameDialogFragment = (MathChallengeGameDialogFragment) this.fragment;
                Context context = mathChallengeGameDialogFragment.getContext();
                if (context != null) {
                    int score = mathChallengeGameDialogFragment.score;
                    // Math scores use wider thresholds of 50, 40, 25 and 15. A score of 30 gets
                    // the third tier and 14 gets the lowest.
                    String rating = score >= 50 ? "🏆 完美！" : score >= 40 ? "⚡ 优秀！" : score >= 25 ? "👍 良好！" : score >= 15 ? "✓ 不错" : "💪 继续加油";
                    int averageScore = this.average;
                    String comparison = averageScore > 0 ? this.aboveAverage ? "表现优秀！达到或超过平均水平(" + MathChallengeRecordManager.INSTANCE.formatScore(averageScore) + ")" : "加油！未达到平均水平(" + MathChallengeRecordManager.INSTANCE.formatScore(averageScore) + ")" : "第一次完成！建立了基准数据";
                    // This message names a different activity category from the color-match
                    // branch, and the title below uses a different ending.
                    String message = "得分: " + mathChallengeGameDialogFragment.score + "\n" + comparison + "\n已自动记录智力活动";
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    String title = rating.concat(" 挑战结束");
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
