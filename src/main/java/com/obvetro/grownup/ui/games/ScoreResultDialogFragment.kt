/*
 * Shows a score game's result as an alert built from fragment arguments. newInstance stores the
 * five values in a Bundle, and onCreateDialog reads them back under the same keys.
 */
package com.obvetro.grownup.ui.games

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/** The result of a score game (trainingType 0: colour match), shown after its record is saved. */
class ScoreResultDialogFragment : DialogFragment() {

    companion object {
        fun newInstance(score: Int, isNewRecord: Boolean, bestScore: Int, experienceValue: Int, trainingType: Int) =
            ScoreResultDialogFragment().apply {
                // The values go into arguments so that they survive the fragment being recreated.
                // These keys must match the ones read in onCreateDialog.
                arguments = Bundle().apply {
                    putInt("score", score)
                    putBoolean("is_new_record", isNewRecord)
                    putInt("best_score", bestScore)
                    putInt("experience_value", experienceValue)
                    putInt("training_type", trainingType)
                }
            }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val score = args.getInt("score")
        val exp = args.getInt("experience_value")
        val record = if (args.getBoolean("is_new_record")) "🏆 新纪录！" else "历史最佳: ${args.getInt("best_score")}分"
        // Any training type other than 0 is reported as 智力.
        val kind = if (args.getInt("training_type") == 0) "敏捷" else "智力"
        return AlertDialog.Builder(requireContext())
            .setTitle("训练结束")
            .setMessage("得分: $score\n$record\n已自动记录${kind}活动")
            .setPositiveButton(if (exp > 0) "+$exp EXP" else "0 EXP", null)
            .create()
    }
}
