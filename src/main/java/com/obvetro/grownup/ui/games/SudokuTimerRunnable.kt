/*
 * A self-reposting one-second tick that refreshes the sudoku's elapsed time until timerStopped is
 * set, at which point the chain ends.
 */
package com.obvetro.grownup.ui.games

/**
 * 数独 - 计时 Runnable，每秒刷新用时显示
 */
class SudokuTimerRunnable(private val fragment: SudokuGameDialogFragment) : Runnable {
    override fun run() {
        if (!fragment.timerStopped) { fragment.elapsedMs = System.currentTimeMillis() - fragment.startTimeMs; fragment.updateTimerDisplay(); fragment.handler.postDelayed(this, 1000) }
    }
}
