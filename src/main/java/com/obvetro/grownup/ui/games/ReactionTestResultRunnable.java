/*
 * A Runnable that shows the reaction test's result dialog from values captured at construction:
 * the average time in milliseconds, the experience reward, whether the average was reached, and
 * the stored history average. Nothing is shown if the fragment has no context when it runs.
 */
package com.obvetro.grownup.ui.games;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.obvetro.grownup.ui.CelebrationTestClickListener;
import com.obvetro.grownup.utils.ReactionTestRecordManager;

public final class ReactionTestResultRunnable implements Runnable {
   public final ReactionTestGameDialogFragment fragment;
   public final long averageTime;
   public final int expReward;
   public final boolean reachedAverage;
   public final long historyAverage;


   public ReactionTestResultRunnable(ReactionTestGameDialogFragment fragment, long averageTime, int expReward, boolean reachedAverage, long historyAverage) {
      this.fragment = fragment;
      this.averageTime = averageTime;
      this.expReward = expReward;
      this.reachedAverage = reachedAverage;
      this.historyAverage = historyAverage;
   }

   @Override
   public final void run() {
      Context context = this.fragment.getContext();
      if (context != null) {
         long average = historyAverage;
         String comparison;
         // A history average of zero or less counts as no earlier data, and the first-run text
         // replaces the comparison.
         if (average > 0L) {
            String formatted;
            String prefix;
            // Both branches format the same history average; only the prefix depends on
            // reachedAverage.
            if (reachedAverage) {
               formatted = ReactionTestRecordManager.INSTANCE.formatTime(average);
               prefix = "\u8868\u73b0\u4f18\u79c0\uff01\u8fbe\u5230\u6216\u8d85\u8fc7\u5e73\u5747\u6c34\u5e73(";
            } else {
               formatted = ReactionTestRecordManager.INSTANCE.formatTime(average);
               prefix = "\u52a0\u6cb9\uff01\u672a\u8fbe\u5230\u5e73\u5747\u6c34\u5e73(";
            }
            comparison = prefix + formatted + ")";
         } else {
            comparison = "\u7b2c\u4e00\u6b21\u5b8c\u6210\uff01\u5efa\u7acb\u4e86\u57fa\u51c6\u6570\u636e";
         }
         // averageTime is printed raw with an ms suffix, while the history average goes through
         // formatTime.
         String message = "\u5e73\u5747\u53cd\u5e94\u65f6\u95f4: " + averageTime + "ms\n" + comparison
               + "\n\u5df2\u81ea\u52a8\u8bb0\u5f55\u654f\u6377\u6d3b\u52a8";
         AlertDialog.Builder builder = new AlertDialog.Builder(context);
         builder.setTitle("\ud83c\udf89 \u6d4b\u8bd5\u5b8c\u6210\uff01");
         builder.setMessage(message);
         int exp = this.expReward;
         // A positive reward of 15 reads "+15 EXP"; a reward of zero or below reads "0 EXP".
         builder.setPositiveButton(exp > 0 ? "+" + exp + " EXP" : "0 EXP", new CelebrationTestClickListener(2));
         builder.show();
      }
   }
}
