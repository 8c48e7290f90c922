/*
 * Runs one delayed step of the reaction test on the fragment. After a result it either opens the
 * next round or finishes the game. For any other action code it turns the play area ready and
 * starts the clock.
 */
package com.obvetro.grownup.ui.games

import android.graphics.Color
import com.obvetro.grownup.ui.games.ReactionTestGameDialogFragment.GameState

/**
 * 反应力测试 - 步骤 Runnable
 * action 0: 过早点击后进入下一轮
 * action 1: 正常点击后进入下一轮
 * 其他: 变为绿色并开始计时
 */
class ReactionTestStepRunnable(private val fragment: ReactionTestGameDialogFragment, private val action: Int) : Runnable {
    override fun run() {
        when (action) {
            // On the last round, for example totalTests 5 with currentTest 4, action 0 finishes
            // with currentTest still 4, while action 1 finishes with it at 5.
            0 -> if (fragment.currentTest < fragment.totalTests - 1) { fragment.currentTest++; fragment.tvResult.text = "测试 ${fragment.currentTest + 1}/${fragment.totalTests}"; fragment.scheduleNextRound() } else fragment.finishGame()

            1 -> { fragment.currentTest++; if (fragment.currentTest < fragment.totalTests) { fragment.tvResult.text = "测试 ${fragment.currentTest + 1}/${fragment.totalTests}"; fragment.scheduleNextRound() } else fragment.finishGame() }

            else -> { fragment.state = GameState.READY; fragment.gameArea.setCardBackgroundColor(Color.parseColor("#4CAF50")); fragment.tvGameStatus.text = "点击！"; fragment.startTimeMs = System.currentTimeMillis() }
        }
    }
}
