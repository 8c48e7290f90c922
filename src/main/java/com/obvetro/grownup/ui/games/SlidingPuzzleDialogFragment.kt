/*
 * Runs a sliding number puzzle on a gridSize × gridSize board stored row by row in tiles, where 0
 * is the empty square and emptyIndex tracks its position. startNewGame resets to the solved order,
 * then shuffles by sliding the empty square through random legal moves. updateBoard then rebuilds
 * one TextView per position. Each cell's listener receives its board index, and each difficulty
 * button receives its level. Best move counts are read from the "sliding_puzzle" preferences.
 */
package com.obvetro.grownup.ui.games

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.material.button.MaterialButton
import com.obvetro.grownup.R

/**
 * 滑块拼图：把打乱的数字方块按 1..n²-1 的顺序排好，空格在最后。
 * Tile clicks are DialogClickListener(this, index, 0); difficulty buttons GameClickListener(6);
 * close / new game SlidingPuzzleClickListener(0 / 1).
 */
class SlidingPuzzleDialogFragment : DialogFragment() {

    enum class DifficultyLevel(val displayName: String, val gridSize: Int) {
        EASY("简单", 3),
        MEDIUM("中等", 4),
        HARD("困难", 5)
    }

    var difficulty = DifficultyLevel.EASY
    /**
     * Taken from the default level only when the fragment is constructed. resetBoard sizes tiles
     * from gridSize, so a level change has to set gridSize first.
     */
    var gridSize = difficulty.gridSize
    var tiles = IntArray(gridSize * gridSize)
    var emptyIndex = 0
    var moves = 0
    var isPlaying = false
    /** A game is being solved once its first tile has moved. */
    val isSolving get() = isPlaying && moves > 0

    lateinit var tvMoves: TextView
    lateinit var tvBestMoves: TextView
    lateinit var difficultyButtons: LinearLayout
    lateinit var gameBoard: GridLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_sliding_puzzle, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvMoves = view.findViewById(R.id.tv_moves)
        tvBestMoves = view.findViewById(R.id.tv_best_moves)
        difficultyButtons = view.findViewById(R.id.difficulty_buttons)
        gameBoard = view.findViewById(R.id.game_board)
        view.findViewById<View>(R.id.btn_close).setOnClickListener(SlidingPuzzleClickListener(this, 0))
        view.findViewById<View>(R.id.btn_new_game).setOnClickListener(SlidingPuzzleClickListener(this, 1))

        DifficultyLevel.values().forEach { level ->
            val button = MaterialButton(requireContext()).apply {
                text = level.displayName
                layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                setOnClickListener(GameClickListener(6, this@SlidingPuzzleDialogFragment, level))
            }
            difficultyButtons.addView(button)
        }
        // The buttons were added in enum order, so the ordinal is the child index.
        difficultyButtons.getChildAt(difficulty.ordinal)?.isSelected = true
        startNewGame()
    }

    /** 新游戏：从已解状态随机走若干步打乱，保证有解。 */
    fun startNewGame() {
        resetBoard()
        val random = java.util.Random()
        // Each step swaps the empty square with a neighbour, which is a legal slide, so the result
        // can always be solved. That is 3 × 3 × 20 = 180 steps, 320 for 4 × 4 and 500 for 5 × 5,
        // and none of them is counted in moves.
        repeat(gridSize * gridSize * 20) {
            val neighbors = getAdjacentIndices(emptyIndex)
            val mover = neighbors[random.nextInt(neighbors.size)]
            swapTiles(emptyIndex, mover)
            emptyIndex = mover
        }
        isPlaying = true
        updateBoard()
    }

    /** 按当前 gridSize 回到已解状态（1..n²-1，空格在最后），步数清零。 */
    fun resetBoard() {
        // For 3 × 3 this gives 1, 2, 3, 4, 5, 6, 7, 8, 0.
        tiles = IntArray(gridSize * gridSize) { if (it == gridSize * gridSize - 1) 0 else it + 1 }
        emptyIndex = tiles.size - 1
        moves = 0
        isPlaying = false
        refreshDisplay()
        // The guards let this run before the views are bound. In startNewGame this drawing is
        // replaced by the one made after shuffling.
        if (::gameBoard.isInitialized) updateBoard()
    }

    /**
     * Neighbours come in up, down, left, right order. In 3 × 3, index 4 (row 1, column 1) gives 1,
     * 7, 3, 5, and corner 0 gives only 3 and 1.
     */
    fun getAdjacentIndices(index: Int): List<Int> {
        val row = index / gridSize
        val col = index % gridSize
        val result = mutableListOf<Int>()
        if (row > 0) result.add(index - gridSize)
        if (row < gridSize - 1) result.add(index + gridSize)
        if (col > 0) result.add(index - 1)
        if (col < gridSize - 1) result.add(index + 1)
        return result
    }

    fun swapTiles(a: Int, b: Int) {
        val t = tiles[a]
        tiles[a] = tiles[b]
        tiles[b] = t
    }

    fun refreshDisplay() {
        if (!::tvMoves.isInitialized) return
        tvMoves.text = "$moves"
        updateBestMoves()
    }

    fun updateBestMoves() {
        val prefs = requireContext().getSharedPreferences("sliding_puzzle", Context.MODE_PRIVATE)
        // Int.MAX_VALUE is the default when no record is saved and is shown as "-".
        val best = prefs.getInt("best_moves_${difficulty.name}", Int.MAX_VALUE)
        tvBestMoves.text = if (best == Int.MAX_VALUE) "-" else "$best"
    }

    fun updateBoard() {
        gameBoard.removeAllViews()
        gameBoard.columnCount = gridSize
        gameBoard.rowCount = gridSize
        // Leaves two cells' width as margin: a screen 1080 pixels wide with gridSize 3 gives 1080
        // / 5 = 216 px per cell.
        val size = resources.displayMetrics.widthPixels / (gridSize + 2)
        tiles.forEachIndexed { index, value ->
            val cell = TextView(requireContext()).apply {
                gravity = Gravity.CENTER
                textSize = 20f
                text = if (value == 0) "" else "$value"
                setBackgroundResource(if (value == 0) android.R.color.transparent else R.drawable.circle_background_primary)
                layoutParams = GridLayout.LayoutParams().apply { width = size; height = size }
                // The listener gets the board position, not the tile number, and the empty cell
                // gets one too.
                setOnClickListener(DialogClickListener(this@SlidingPuzzleDialogFragment, index, 0))
            }
            gameBoard.addView(cell)
        }
    }
}
