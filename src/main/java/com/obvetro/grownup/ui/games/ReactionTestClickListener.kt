/*
 * Handles taps in the reaction test: each listener instance is bound to one action code, which
 * either closes the dialog, starts a game, or judges a tap on the play area against the fragment's
 * current state. A judged tap writes state, timing and results straight into the fragment. It then
 * hands the next step to ReactionTestStepRunnable on the fragment's handler after 1.5 seconds.
 */
package com.obvetro.grownup.ui.games

import android.graphics.Color
import android.view.View
import com.obvetro.grownup.ui.games.ReactionTestGameDialogFragment.GameState

// ==================== 点击监听器 ====================

class ReactionTestClickListener(private val fragment: ReactionTestGameDialogFragment, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> fragment.dismiss()  // 关闭对话框
            1 -> fragment.startGame()  // 开始游戏
            else -> {  // 游戏区域点击
                val h = fragment.handler
                // Only IDLE, WAITING and READY react to a tap. Taps in any other state, such as
                // during the pause after a result or an early tap, do nothing.
                when (fragment.state) {
                    GameState.IDLE -> fragment.startGame()
                    GameState.WAITING -> {
                        // 太早点击
                        fragment.state = GameState.TOO_EARLY
                        // Removes the pending timeoutRunnable, if there is one, so it cannot fire
                        // for a round already marked too early.
                        fragment.timeoutRunnable?.let { h.removeCallbacks(it) }
                        fragment.gameArea.setCardBackgroundColor(Color.parseColor("#FF9800"))
                        fragment.tvGameStatus.text = "太早了！"
                        fragment.tvGameStatus.setTextColor(Color.WHITE)
                        fragment.tvResult.text = "请等待绿色出现再点击"
                        h.postDelayed(ReactionTestStepRunnable(fragment, 0), 1500)
                    }
                    GameState.READY -> {
                        // 正常点击
                        val reaction = System.currentTimeMillis() - fragment.startTimeMs
                        fragment.reactionTimeMs = reaction
                        fragment.results.add(reaction)
                        fragment.state = GameState.COMPLETED

                        fragment.gameArea.setCardBackgroundColor(Color.parseColor("#2196F3"))
                        fragment.tvGameStatus.text = "${reaction}ms"
                        fragment.tvGameStatus.setTextColor(Color.WHITE)

                        // Bounds are exclusive: 199 ms gets the top grade, 250 ms the second, and
                        // 400 ms or more the last.
                        val grade = when { reaction < 200 -> "⚡ 极快！"; reaction < 300 -> "👍 很好！"; reaction < 400 -> "✓ 不错"; else -> "💪 继续加油" }
                        fragment.tvResult.text = "$grade - 测试 ${fragment.currentTest + 1}/${fragment.totalTests}"

                        if (reaction < fragment.bestTimeMs) { fragment.bestTimeMs = reaction; fragment.tvBestScore.text = "最佳: ${fragment.bestTimeMs}ms" }
                        h.postDelayed(ReactionTestStepRunnable(fragment, 1), 1500)
                    }
                    else -> {}
                }
            }
        }
    }
}
