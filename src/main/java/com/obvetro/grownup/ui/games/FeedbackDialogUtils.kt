/*
 * Builds a one-button alert that sums up a mental-arithmetic score. It shows a rating from the
 * score, a line comparing the score with the average, and the EXP as the button text.
 */
package com.obvetro.grownup.ui.games

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.obvetro.grownup.ui.CelebrationTestClickListener

/**
 * 速算挑战结束后的成绩反馈弹窗：与 ScoreResultRunnable 的速算分支显示的相同
 */
object FeedbackDialogUtils {

    /**
     * 显示评级、成绩、与平均成绩的比较和获得的经验值；平均为 0 表示还没有记录
     */
    fun showScoreResultFeedback(context: Context, score: Int, aboveAverage: Boolean, average: Int, exp: Int) {
        // Thresholds are checked from the top down: 30 gives 👍 良好, and 50 or more gives 🏆 完美.
        val rating = if (score >= 50) "🏆 完美！" else if (score >= 40) "⚡ 优秀！" else if (score >= 25) "👍 良好！" else if (score >= 15) "✓ 不错" else "💪 继续加油"
        val comparison = when {
            average <= 0 -> "第一次完成！建立了基准数据"
            aboveAverage -> "表现优秀！达到或超过平均水平(${average}分)"
            else -> "加油！未达到平均水平(${average}分)"
        }
        AlertDialog.Builder(context)
            .setTitle("$rating 挑战结束")
            .setMessage("得分: $score\n$comparison\n已自动记录智力活动")
            .setPositiveButton(if (exp > 0) "+$exp EXP" else "0 EXP", CelebrationTestClickListener(2))
            .show()
    }
}
