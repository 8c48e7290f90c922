/*
 * One Tetris tick, which reposts itself after dropDelayMs while running.
 */
package com.obvetro.grownup.ui.games

class GameLoopTask(private val fragment: TetrisDialogFragment) : Runnable {
    override fun run() {
        with(fragment) {
            if (!running) return
            if (!moveDown()) {
                mergePiece()
                clearLines()
                spawnPiece()
                // The loop stops for good when a freshly spawned piece cannot be placed.
                if (!canPlace(currentPiece!!, pieceX, pieceY)) {
                    showGameOverDialog()
                    return
                }
            }
            gameHandler.postDelayed(this@GameLoopTask, dropDelayMs)
        }
    }
}
