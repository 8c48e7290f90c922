/*
 * Draws a Tetris board and a side panel only from state handed in through the setters, each of
 * which calls invalidate so onDraw repaints. onDraw derives one cell size from the view size and
 * the board dimensions. It paints every board cell, overlays the falling piece at its grid
 * position, then lays out the next-piece preview, the stats and a rounded start button in
 * multiples of that cell. The button rectangle computed while drawing is what onTouchEvent
 * hit-tests, so taps can only land after a draw has placed it.
 */
package com.obvetro.grownup.ui.games

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * 俄罗斯方块画面：左侧为棋盘（格子值为方块颜色，0 为空）和当前方块，右侧为下一个方块、
 * 得分/行数/等级和开始按钮（点按时调用 setStartButtonState 给出的动作）
 */
class TetrisGameView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    /**
     * Defaults to 20 rows by 10 columns. onDraw reads the row count and the first row's length, so
     * any rectangular array passed to setBoard works. Nonzero entries are painted as colour ints.
     */
    private var board: Array<IntArray> = Array(20) { IntArray(10) }
    private var currentPiece: TetrisDialogFragment.Piece? = null
    /**
     * Grid column and row of the piece's top-left shape cell. pieceY may be negative while the
     * piece is still entering from above.
     */
    private var pieceX = 0
    private var pieceY = 0
    private var nextPiece: TetrisDialogFragment.Piece? = null
    private var score = 0
    private var lines = 0
    private var level = 1
    private var primaryColor = Color.parseColor("#6750A4")
    private var nightMode = false
    private var startButtonText = "开始"
    private var onStartClick: (() -> Unit)? = null

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val buttonRect = RectF()

    /**
     * Keeps the caller's array itself, so later edits to it only appear at the next invalidate.
     */
    fun setBoard(board: Array<IntArray>) { this.board = board; invalidate() }

    fun setCurrentPiece(piece: TetrisDialogFragment.Piece?, x: Int, y: Int) {
        currentPiece = piece; pieceX = x; pieceY = y; invalidate()
    }

    fun setNextPiece(piece: TetrisDialogFragment.Piece?) { nextPiece = piece; invalidate() }

    fun setGameStats(score: Int, lines: Int, level: Int) {
        this.score = score; this.lines = lines; this.level = level; invalidate()
    }

    fun setPrimaryColor(color: Int) { primaryColor = color; invalidate() }

    fun setNightMode(night: Boolean) { nightMode = night; invalidate() }

    fun setStartButtonState(text: String, onClick: () -> Unit) {
        startButtonText = text; onStartClick = onClick; invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val rows = board.size
        // With no rows the width falls back to 10 and the height term becomes infinite, so the
        // cell size comes from the width alone.
        val cols = board.firstOrNull()?.size ?: 10
        // The board takes the left 70% of the width, and the height limits the cell size.
        val cell = minOf(width * 0.7f / cols, height.toFloat() / rows)
        // Before layout the width and height are 0, so cell is 0, nothing is drawn and buttonRect
        // keeps its previous bounds.
        if (cell <= 0f) return
        val empty = if (nightMode) Color.parseColor("#2A2A2A") else Color.parseColor("#EEEEEE")
        for (r in 0 until rows) for (c in 0 until cols) {
            drawCell(canvas, c * cell, r * cell, cell, if (board[r][c] != 0) board[r][c] else empty)
        }
        // minRow = -pieceY hides shape rows above the board: with pieceY = -2, shape rows 0 and 1
        // are skipped.
        currentPiece?.let { p -> drawPiece(canvas, p, pieceX * cell, pieceY * cell, cell, minRow = -pieceY) }

        // The side panel starts half a cell to the right of the board's right edge.
        val sideX = cols * cell + cell / 2
        val text = if (nightMode) Color.WHITE else Color.BLACK
        paint.color = text
        paint.textSize = cell * 0.7f
        canvas.drawText("下一个", sideX, cell, paint)
        // The preview uses cells at 70% of the board size, and all of its rows are drawn.
        nextPiece?.let { drawPiece(canvas, it, sideX, cell * 1.5f, cell * 0.7f, minRow = 0) }
        // The paint colour is reset because drawPiece and drawCell leave it set to the piece
        // colour.
        paint.color = text
        canvas.drawText("得分 $score", sideX, cell * 6, paint)
        canvas.drawText("行数 $lines", sideX, cell * 7.5f, paint)
        canvas.drawText("等级 $level", sideX, cell * 9, paint)

        // The button spans 10.5 to 12.5 cells down and ends a quarter cell before the right edge.
        // With a 40 px cell that is y 420 to 500.
        buttonRect.set(sideX, cell * 10.5f, width - cell / 4, cell * 12.5f)
        paint.color = primaryColor
        canvas.drawRoundRect(buttonRect, cell / 3, cell / 3, paint)
        paint.color = Color.WHITE
        canvas.drawText(startButtonText, buttonRect.left + cell / 3, buttonRect.centerY() + paint.textSize / 3, paint)
    }

    private fun drawPiece(canvas: Canvas, p: TetrisDialogFragment.Piece, left: Float, top: Float, cell: Float, minRow: Int) {
        for (r in p.shape.indices) for (c in p.shape[r].indices) {
            // Rows above the board's top edge are not drawn.
            if (p.shape[r][c] == 1 && r >= minRow) drawCell(canvas, left + c * cell, top + r * cell, cell, p.color)
        }
    }

    /**
     * Each cell is inset 1 px on every side, which leaves a 2 px gap between neighbouring cells.
     */
    private fun drawCell(canvas: Canvas, x: Float, y: Float, size: Float, color: Int) {
        paint.color = color
        canvas.drawRect(x + 1, y + 1, x + size - 1, y + size - 1, paint)
    }

    /**
     * Returning true for a DOWN inside the button lets this view receive the rest of the gesture.
     * The action runs only on an UP that is still inside the button, so a press that slides off
     * does nothing.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP && buttonRect.contains(event.x, event.y)) {
            onStartClick?.invoke()
            return true
        }
        return event.action == MotionEvent.ACTION_DOWN && buttonRect.contains(event.x, event.y)
    }
}
