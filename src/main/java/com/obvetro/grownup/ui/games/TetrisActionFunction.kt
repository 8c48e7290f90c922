/*
 * Wraps one Tetris control action as a no-argument function chosen by mode. Mode 0 toggles between
 * pause, start and resume and returns Unit. Mode 1 moves right, mode 2 moves left and any other
 * value moves down, each returning the fragment's result.
 */
package com.obvetro.grownup.ui.games

class TetrisActionFunction(
    private val fragment: TetrisDialogFragment,
    private val mode: Int
) : () -> Any {

    override fun invoke(): Any {
        when (mode) {
            0 -> {
                val d = fragment
                if (d.running) {
                    d.running = false
                    // Removing the pending loop callback and disabling the controls keeps ticks
                    // and long-press repeats from moving the piece while paused.
                    d.gameLoopTask?.let { d.gameHandler.removeCallbacks(it) }
                    d.setControlsEnabled(false)
                    d.stopLongPress()
                    d.updateStartButton()
                    println("俄罗斯方块：暂停 - 当前方块位置=(${d.pieceX}, ${d.pieceY}), 方块=${d.currentPiece != null}, 得分=${d.score}");
                } else if (d.currentPiece == null && d.score == 0) {
                    d.startGame()
                } else {
                    // 继续游戏，重新启动游戏循环
                    d.running = true
                    d.setControlsEnabled(true)
                    println("俄罗斯方块：继续 - 当前方块位置=(${d.pieceX}, ${d.pieceY}), 方块=${d.currentPiece != null}, 得分=${d.score}");
                    // 重新显示当前游戏状态
                    d.gameView.setBoard(d.board)
                    d.gameView.setCurrentPiece(d.currentPiece, d.pieceX, d.pieceY)
                    d.gameView.setNextPiece(d.nextPiece)
                    d.gameView.setGameStats(d.score, d.clearedLines, d.level)
                    d.updateStartButton()
                    // 启动游戏循环
                    d.gameLoopTask = fragment.let { d.let { fragment -> GameLoopTask(fragment) } }
                    d.gameHandler.post(d.gameLoopTask!!)
                }
            }

            1 -> return fragment.moveRight()
            2 -> return fragment.moveLeft()
            else -> return fragment.moveDown()
        }
        return Unit
    }
}
