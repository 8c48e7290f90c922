/*
 * Drives the Tetris fragment's controls from one listener class whose constructor action code
 * selects rotate, hard drop, exit, single-step moves or a new game. Rotate and drop change the
 * fragment's piece position and piece directly and push the result to gameView. Drop then merges
 * the piece, clears lines and spawns the next one, in that order. Starting a new game asks first
 * when the game is running or the score is nonzero.
 */
package com.obvetro.grownup.ui.games

import android.app.AlertDialog
import android.view.View
import com.obvetro.grownup.ui.theme.ThemeUtils

/**
 * 游戏控制 View.OnClickListener（action 参数化）
 * 0=旋转, 1=掉落, 2=返回, 3=下移, 4=新开始, 5=左移, 6=右移
 */
class TetrisControlListener(
    private val fragment: TetrisDialogFragment,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> { // rotate
                if (!fragment.running) return
                // The non-null assertion relies on a current piece existing whenever running is
                // true.
                val piece = fragment.currentPiece!!
                val shape = piece.shape
                val n = shape.size
                val m = shape[0].size
                // Rotates an n-by-m shape into an m-by-n one, with cell (y, x) moving to (x,
                // n-1-y). For example, a 1x4 bar becomes a 4x1 column, and its first cell (0,0)
                // lands at (0,0) of that column.
                val rotated = Array(m) { IntArray(n) }
                for (y in 0 until n)kotlin.run {
                    for (x in 0 until m) {
                        rotated[x][n - 1 - y] = shape[y][x]
                    }
                }
                val newPiece = TetrisDialogFragment.Piece(rotated, piece.color)
                // If canPlace rejects the rotated shape at the current spot, the rotation is
                // silently dropped and the old piece stays.
                if (fragment.canPlace(newPiece, fragment.pieceX, fragment.pieceY)) {
                    fragment.currentPiece = newPiece
                    fragment.gameView.setCurrentPiece(newPiece, fragment.pieceX, fragment.pieceY)
                }
            }
            1 -> { // dropToBottom
                if (!fragment.running) return
                // pieceY grows while the row below still fits, so it ends on the lowest reachable
                // row.
                while (fragment.canPlace(fragment.currentPiece!!, fragment.pieceX, fragment.pieceY + 1)) {
                    fragment.pieceY++
                }
                fragment.gameView.setCurrentPiece(fragment.currentPiece!!, fragment.pieceX, fragment.pieceY)
                // Clearing comes after the merge so the landed cells count. Spawning comes last so
                // the new piece is tested against the cleared board.
                fragment.mergePiece()
                fragment.clearLines()
                fragment.spawnPiece()
                // If a freshly spawned piece does not fit where it appears, the game ends.
                if (!fragment.canPlace(fragment.currentPiece!!, fragment.pieceX, fragment.pieceY)) {
                    fragment.showGameOverDialog()
                }
            }
            2 -> { // exitGame
                fragment.showExitDialog()
            }
            3 -> { // moveDown
                if (fragment.running) fragment.moveDown()
            }
            4 -> { // newGame
                // Confirmation is only asked when progress would be lost. Its positive button
                // hands action 1 to TetrisDialogClickListener.
                if (fragment.running || fragment.score > 0) {
                    fragment.context?.let {
                        val dialog = AlertDialog.Builder(it)
                            .setTitle("新开始")
                            .setMessage("当前游戏正在进行中，新开始将清空当前进度。确定要新开始吗？")
                            .setPositiveButton("确定", TetrisDialogClickListener(fragment, 1))
                            .setNegativeButton("取消", null)
                            .create()
                        dialog.show()
                        // The buttons are recolored after show(), because getButton has no buttons
                        // to return before the dialog is shown.
                        val color = ThemeUtils.getPrimaryColor(it)
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(color)
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(color)
                    }
                } else {
                    fragment.startGame()
                }
            }
            5 -> { // moveLeft
                if (fragment.running) fragment.moveLeft()
            }
            else -> { // moveRight
                if (fragment.running) fragment.moveRight()
            }
        }
    }
}
