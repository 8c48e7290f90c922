/*
 * Runnable that shows one toast with praise and the EXP gained. A new best outranks above-average,
 * and nothing is shown once the fragment is no longer added.
 */
package com.obvetro.grownup.ui.games

import android.content.Context
import android.widget.Toast

/** Shows a fitness challenge's result on the main thread (saveChallengeRecord posts it). */
class ChallengeResultToast(
    private val context: Context,
    private val fragment: FitnessChallengeDialogFragment,
    private val isBest: Boolean,
    private val isAboveAvg: Boolean,
    private val expGained: Int
) : Runnable {
    override fun run() {
        if (!fragment.isAdded) return
        val praise = when {
            isBest -> "新纪录！"
            isAboveAvg -> "超过你的平均水平！"
            else -> "完成挑战！"
        }
        Toast.makeText(context, "$praise 获得 $expGained 点体魄经验", Toast.LENGTH_SHORT).show()
    }
}
