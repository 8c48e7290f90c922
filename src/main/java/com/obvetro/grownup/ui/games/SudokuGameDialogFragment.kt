/*
 * Runs a 9 × 9 sudoku in a dialog and keeps the puzzle in parallel [row][col] arrays. board holds
 * the current values, solution the answer and cellTypes who filled each cell, alongside candidate
 * notes, conflict flags and colour indices. startNewGame fills solution by random backtracking,
 * copies a random set of difficulty.clues cells into board as givens, clears the rest and restarts
 * the timer. refreshBoard rebuilds the grid through a posted SudokuGridRefresher, while updateCell
 * changes a single cell when its view can be found. Buttons, chips and dialogs pass this fragment
 * to listener classes by action code. checkCompletion validates the board before it writes times
 * to the "sudoku_records" preferences.
 */
package com.obvetro.grownup.ui.games

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.obvetro.grownup.R
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.SudokuRecordManager
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 数独：按难度生成一题，填数字（可记候选数、撤销、换颜色、提示、暂停），填完且无误即完成；
 * 未用提示时按难度给智力经验（saveIntelligenceActivity）并记录用时。
 * cellTypes: 0 empty, 1 given, 2 filled by the user, 3 filled by a hint.
 * Cell views have the id (row + 1) * 100 + (col + 1).
 */
class SudokuGameDialogFragment : DialogFragment() {

    /**
     * Given cells out of 81 are 40, 32 or 26, so the easier levels show more of the answer.
     */
    enum class Difficulty(val key: String, val label: String, val clues: Int) {
        EASY("easy", "简单", 40),
        MEDIUM("medium", "中等", 32),
        HARD("hard", "困难", 26)
    }

    data class MoveHistory(val row: Int, val col: Int, val oldValue: Int, val newValue: Int)

    companion object {
        fun createDialogBuilder(context: Context) = AlertDialog.Builder(context)
    }

    @JvmField var difficulty = Difficulty.EASY
    val board = Array(9) { IntArray(9) }
    /**
     * Replaced by each new game, whereas board is rewritten in place.
     */
    var solution = Array(9) { IntArray(9) }
    val cellTypes = Array(9) { IntArray(9) }
    val candidates = Array(9) { Array(9) { mutableSetOf<Int>() } }
    val conflictCells = Array(9) { BooleanArray(9) }
    /**
     * 0 means the theme colour, and 1 to 3 pick from colorValues through colorForValue.
     */
    val cellColorIndices = Array(9) { IntArray(9) }
    val moveHistory = mutableListOf<MoveHistory>()

    /**
     * The four names line up with colour indices 0 to 3.
     */
    val colorNames = listOf("主题色", "蓝色", "绿色", "紫色")
    private val colorValues = listOf(Color.parseColor("#1E88E5"), Color.parseColor("#43A047"), Color.parseColor("#8E24AA"))
    var currentColorIndex = 0

    var selectedCellView: TextView? = null
    /**
     * -1 in both fields means no cell is selected; useHint refuses in that case.
     */
    var selectedRow = -1
    var selectedCol = -1
    var hasUserInput = false
    var isCompleted = false
    var isPaused = false
    var hintUsed = false
    var timerStopped = false
    var assistEnabled = false
    /**
     * Candidate notes are on exactly when assist is on.
     */
    val notesMode get() = assistEnabled

    val handler = Handler(Looper.getMainLooper())
    var timerRunnable: Runnable? = null
    var startTimeMs = 0L
    var elapsedMs = 0L
    var pausedElapsedTime = 0L

    lateinit var sudokuGrid: GridLayout
    private lateinit var tvTimer: TextView
    private lateinit var tvDifficulty: TextView
    private lateinit var tvBestTime: TextView
    private lateinit var tvTodayBestTime: TextView
    private lateinit var btnConfirm: MaterialButton
    private lateinit var difficultyChips: List<Chip>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_sudoku_game, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sudokuGrid = view.findViewById(R.id.sudoku_grid)
        tvTimer = view.findViewById(R.id.tv_timer)
        tvDifficulty = view.findViewById(R.id.tv_difficulty)
        tvBestTime = view.findViewById(R.id.tv_best_time)
        tvTodayBestTime = view.findViewById(R.id.tv_today_best_time)
        btnConfirm = view.findViewById(R.id.btn_confirm)

        val prefs = requireContext().getSharedPreferences("sudoku_settings", Context.MODE_PRIVATE)
        // A missing or unknown stored key falls back to EASY.
        difficulty = Difficulty.values().firstOrNull { it.key == prefs.getString("difficulty", null) } ?: Difficulty.EASY
        assistEnabled = prefs.getBoolean("assist_enabled", false)

        val numberIds = listOf(R.id.btn_number_1, R.id.btn_number_2, R.id.btn_number_3, R.id.btn_number_4, R.id.btn_number_5,
            R.id.btn_number_6, R.id.btn_number_7, R.id.btn_number_8, R.id.btn_number_9)
        val candidateIds = listOf(R.id.btn_candidate_1, R.id.btn_candidate_2, R.id.btn_candidate_3, R.id.btn_candidate_4,
            R.id.btn_candidate_5, R.id.btn_candidate_6, R.id.btn_candidate_7, R.id.btn_candidate_8, R.id.btn_candidate_9)
        // i + 1 turns index 0 into digit 1. The last argument is 0 for the number row and 1 for
        // the candidate row.
        numberIds.forEachIndexed { i, id -> view.findViewById<View>(id).setOnClickListener(SudokuCellClickListener(this, i + 1, 0)) }
        candidateIds.forEachIndexed { i, id -> view.findViewById<View>(id).setOnClickListener(SudokuCellClickListener(this, i + 1, 1)) }
        // Each control button gets its own action code, 0 to 9 in the order of this list.
        listOf(R.id.btn_undo to 0, R.id.btn_clear to 1, R.id.btn_confirm to 2, R.id.btn_restart to 3, R.id.btn_color to 4,
            R.id.btn_pause to 5, R.id.btn_hint to 6, R.id.btn_check to 7, R.id.btn_clear_records to 8, R.id.btn_new_game to 9
        ).forEach { (id, action) -> view.findViewById<View>(id).setOnClickListener(SudokuControlClickListener(this, action)) }
        view.findViewById<View>(R.id.btn_close).setOnClickListener { confirmExit() }
        dialog?.setOnKeyListener(GameBackKeyListener(this, 5))

        difficultyChips = listOf(view.findViewById(R.id.chip_easy), view.findViewById(R.id.chip_medium), view.findViewById(R.id.chip_hard))
        difficultyChips.forEachIndexed { index, chip ->
            chip.setOnClickListener {
                // Chips are listed in enum order, so the index picks the difficulty.
                val chosen = Difficulty.values()[index]
                if (chosen == difficulty) return@setOnClickListener
                setupDialog(createDialogBuilder(requireContext())
                    .setTitle("切换难度")
                    .setMessage("切换到${chosen.label}难度将开始新题目，确定吗？")
                    .setPositiveButton("确定", DifficultyClickListener(this, chosen, chip, index, 1))
                    .setNegativeButton("取消") { _, _ -> highlightDifficulty(difficulty.ordinal, difficultyChips[difficulty.ordinal]) }
                    .create())
            }
        }
        view.findViewById<Chip>(R.id.chip_assist).apply {
            isChecked = assistEnabled
            setOnCheckedChangeListener(OptionCheckListener(this@SudokuGameDialogFragment, view, 1))
        }
        updateAssistUi()
        startNewGame()
        updateDifficultyText()
        highlightDifficulty(difficulty.ordinal, difficultyChips[difficulty.ordinal])
    }

    /** A new puzzle of the current difficulty: a full random solution, then only `clues` cells shown. */
    fun startNewGame() {
        solution = generateSolution()
        // Positions are r * 9 + c. EASY takes 40 distinct positions, and position 40 is row 4,
        // column 4.
        val shown = (0 until 81).shuffled().take(difficulty.clues).toSet()
        for (r in 0..8) for (c in 0..8) {
            val given = (r * 9 + c) in shown
            // Cells that are not given start empty (0) with type 0.
            board[r][c] = if (given) solution[r][c] else 0
            cellTypes[r][c] = if (given) 1 else 0
            candidates[r][c].clear()
            conflictCells[r][c] = false
            cellColorIndices[r][c] = 0
        }
        moveHistory.clear()
        selectedRow = -1
        selectedCol = -1
        selectedCellView = null
        hasUserInput = false
        isCompleted = false
        isPaused = false
        hintUsed = false
        pausedElapsedTime = 0L
        sudokuGrid.visibility = View.VISIBLE
        refreshBoard()
        updateRecordDisplay()
        // Resetting restarts the clock from now.
        startTimer(true)
    }

    private fun generateSolution(): Array<IntArray> {
        val grid = Array(9) { IntArray(9) }
        // Fills positions 0 to 80 row by row, trying digits in random order. At a dead end it
        // clears the cell and returns false, so the previous position tries its next digit. An
        // empty grid always has a valid completion, so fill(0) finishes.
        fun fill(pos: Int): Boolean {
            if (pos == 81) return true
            val r = pos / 9
            val c = pos % 9
            for (v in (1..9).shuffled()) {
                if (isAllowed(grid, r, c, v)) {
                    grid[r][c] = v
                    if (fill(pos + 1)) return true
                    grid[r][c] = 0
                }
            }
            return false
        }
        fill(0)
        return grid
    }

    /**
     * Skips the cell itself, so the test gives the same answer whether or not the value is already
     * stored there.
     */
    private fun isAllowed(grid: Array<IntArray>, row: Int, col: Int, value: Int): Boolean {
        for (i in 0..8) {
            if (i != col && grid[row][i] == value) return false
            if (i != row && grid[i][col] == value) return false
        }
        // Top-left corner of the 3 × 3 box: row 5 gives 3 and column 7 gives 6.
        val br = row / 3 * 3
        val bc = col / 3 * 3
        for (r in br until br + 3) for (c in bc until bc + 3) {
            if ((r != row || c != col) && grid[r][c] == value) return false
        }
        return true
    }

    /** The rule a filled number breaks (same number in its row, column or box), or null. */
    fun checkConflict(row: Int, col: Int, value: Int): String? {
        // An empty cell never conflicts.
        if (value == 0) return null
        // Checks row, then column, then box, and reports only the first rule broken.
        for (c in 0..8) if (c != col && board[row][c] == value) return "第${row + 1}行已有数字$value"
        for (r in 0..8) if (r != row && board[r][col] == value) return "第${col + 1}列已有数字$value"
        val br = row / 3 * 3
        val bc = col / 3 * 3
        for (r in br until br + 3) for (c in bc until bc + 3) {
            if ((r != row || c != col) && board[r][c] == value) return "所在九宫格已有数字$value"
        }
        return null
    }

    /** Done only when every cell is filled and matches no conflict; a solve without hints earns EXP. */
    fun checkCompletion() {
        // Any empty cell stops the check before conflicts are looked at.
        if (board.any { row -> row.any { it == 0 } }) {
            Toast.makeText(requireContext(), "还有空格没有填写", Toast.LENGTH_SHORT).show()
            return
        }
        // Every filled cell is tested, so a duplicate pair counts as wrong from either side.
        val wrong = (0..8).any { r -> (0..8).any { c -> checkConflict(r, c, board[r][c]) != null } }
        if (wrong) {
            Toast.makeText(requireContext(), "还有错误，请检查标红的数字", Toast.LENGTH_SHORT).show()
            return
        }
        // This is checked after validation, so pressing again after completion saves nothing
        // twice.
        if (isCompleted) return
        isCompleted = true
        timerStopped = true
        timerRunnable?.let { handler.removeCallbacks(it) }
        elapsedMs = System.currentTimeMillis() - startTimeMs
        // The time is truncated: 125 900 ms counts as 125 s.
        val seconds = (elapsedMs / 1000).toInt()
        val ctx = requireContext()
        // A game that used a hint is marked completed and its timer stops, but it gets no record,
        // no EXP and no dialog.
        if (hintUsed) {
            Toast.makeText(ctx, "完成！本局使用了提示，不计成绩", Toast.LENGTH_LONG).show()
            return
        }
        saveRecord(ctx, seconds)
        updateRecordDisplay()
        // The context was taken before launch, and the EXP save runs in the fragment's
        // lifecycleScope.
        lifecycleScope.launch { saveIntelligenceActivity(ctx) }
        setupDialog(createDialogBuilder(ctx)
            .setTitle("🎉 恭喜完成！")
            .setMessage("${difficulty.label}难度，用时 ${SudokuRecordManager.formatTime(seconds)}")
            .setPositiveButton("新题目", SudokuDialogClickListener(this, 4))
            .setNegativeButton("关闭", null)
            .create())
    }

    private fun saveRecord(ctx: Context, seconds: Int) {
        val key = difficulty.key
        val prefs = ctx.getSharedPreferences("sudoku_records", Context.MODE_PRIVATE)
        // Today's date as yyyy-MM-dd, stored next to today's best time.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        val best = prefs.getInt("best_time_$key", -1)
        val todayBest = SudokuRecordManager.getTodayBestTime(ctx, key)
        // -1 means no record, and any faster time replaces the stored one. With a best of 300 and
        // a time of 250 seconds, 250 is stored; with 320, the 300 stays.
        prefs.edit()
            .putInt("best_time_$key", if (best == -1 || seconds < best) seconds else best)
            .putInt("today_best_time_$key", if (todayBest == -1 || seconds < todayBest) seconds else todayBest)
            .putString("today_date_$key", today)
            .apply()
    }

    /** Fills the selected cell with its answer; the game then earns no record. */
    fun useHint() {
        // Given cells refuse hints, but empty, user-filled or already hinted cells accept one.
        if (selectedRow < 0 || selectedCol < 0 || cellTypes[selectedRow][selectedCol] == 1) {
            Toast.makeText(requireContext(), "请先选择一个空格", Toast.LENGTH_SHORT).show()
            return
        }
        board[selectedRow][selectedCol] = solution[selectedRow][selectedCol]
        // Type 3 makes updateCell draw the answer in orange.
        cellTypes[selectedRow][selectedCol] = 3
        conflictCells[selectedRow][selectedCol] = false
        candidates[selectedRow][selectedCol].clear()
        hintUsed = true
        updateCell(selectedRow, selectedCol)
        updateConfirmButton(selectedRow, selectedCol)
    }

    /** The answer key for the selected cell is offered only while that cell isn't right. */
    fun updateConfirmButton(row: Int, col: Int) {
        // Enabled for a non-given cell whose value differs from the answer, including an empty
        // cell.
        btnConfirm.isEnabled = cellTypes[row][col] != 1 && board[row][col] != solution[row][col]
    }

    /** Rebuilds the whole grid from the state (SudokuGridRefresher(2)); this is also refreshBoard. */
    fun refreshBoard() {
        sudokuGrid.removeAllViews()
        sudokuGrid.rowCount = 9
        sudokuGrid.columnCount = 9
        sudokuGrid.post(SudokuGridRefresher(this, 2))
    }

    fun updateCell(row: Int, col: Int) {
        // Row 0, column 0 gives id 101, and row 8, column 8 gives 909. The digit text is the
        // cell's first child.
        val cell = sudokuGrid.findViewById<ViewGroup?>((row + 1) * 100 + (col + 1))
        val text = cell?.getChildAt(0) as? TextView
        // Falls back to a full rebuild when the cell is not found, as happens before the posted
        // rebuild has run, or when notes mode is on and the cell has candidates.
        if (text == null || (notesMode && candidates[row][col].isNotEmpty())) {
            refreshBoard()
            return
        }
        val value = board[row][col]
        text.text = if (value == 0) "" else value.toString()
        // Colour priority is conflict red, then hint orange, then given cells (black, or light
        // grey at night), then the user's chosen colour.
        text.setTextColor(
            when {
                conflictCells[row][col] -> Color.RED
                cellTypes[row][col] == 3 -> Color.parseColor("#FF6F00")
                cellTypes[row][col] == 1 -> if (ThemeUtils.isNightModeEnabled(requireContext())) Color.parseColor("#E0E0E0") else Color.BLACK
                else -> colorForValue(cellColorIndices[row][col])
            }
        )
    }

    /** The colour of a fill colour index: 0 is the theme colour. */
    fun colorForValue(colorIndex: Int): Int =
        if (colorIndex <= 0) ThemeUtils.getPrimaryColor(requireContext()) else colorValues[(colorIndex - 1) % colorValues.size]

    fun updateNumberColors() {
        view?.findViewById<MaterialButton>(R.id.btn_color)?.setTextColor(colorForValue(currentColorIndex))
    }

    fun startTimer(reset: Boolean) {
        // Removing the old runnable first means only one timer ticks at a time.
        timerRunnable?.let { handler.removeCallbacks(it) }
        // When reset is false, startTimeMs is kept, so time keeps counting from the game's
        // original start.
        if (reset) {
            startTimeMs = System.currentTimeMillis()
            elapsedMs = 0L
        }
        timerStopped = false
        timerRunnable = SudokuTimerRunnable(this).also { handler.post(it) }
    }

    fun updateTimerDisplay() {
        tvTimer.text = "用时: ${SudokuRecordManager.formatTime((elapsedMs / 1000).toInt())}"
    }

    fun updateRecordDisplay() {
        // Uses context rather than requireContext, so it does nothing once the fragment is
        // detached.
        val ctx = context ?: return
        val best = ctx.getSharedPreferences("sudoku_records", Context.MODE_PRIVATE).getInt("best_time_${difficulty.key}", -1)
        tvBestTime.text = "最佳: ${SudokuRecordManager.formatTime(best)}"
        tvTodayBestTime.text = "今日最佳: ${SudokuRecordManager.formatTime(SudokuRecordManager.getTodayBestTime(ctx, difficulty.key))}"
    }

    fun updateDifficultyText() {
        tvDifficulty.text = "难度: ${difficulty.label}"
        updateRecordDisplay()
    }

    fun highlightDifficulty(position: Int, view: View) {
        // Only the chip at position stays checked.
        difficultyChips.forEachIndexed { index, chip -> chip.isChecked = index == position }
        view.isSelected = true
    }

    /** Candidate notes: their buttons show while assist is on. */
    fun updateAssistUi() {
        view?.findViewById<LinearLayout>(R.id.candidate_selector_container)?.visibility =
            if (assistEnabled) View.VISIBLE else View.GONE
    }

    fun showCandidates() {
        updateAssistUi()
        refreshBoard()
    }

    /** Keeps the difficulty in step with the checked chip (OptionCheckListener). */
    fun onDifficultyChanged(checkedChipId: Int, view: View) {
        val chosen = when (checkedChipId) {
            R.id.chip_medium -> Difficulty.MEDIUM
            R.id.chip_hard -> Difficulty.HARD
            R.id.chip_easy -> Difficulty.EASY
            else -> return
        }
        // Calls the same listener that the confirm dialog's positive button uses, directly and
        // with a null dialog, so no confirmation is asked.
        if (chosen != difficulty) DifficultyClickListener(this, chosen, view, chosen.ordinal, 1).onClick(null, 0)
    }

    /** Leaving a puzzle with the user's numbers in it asks first (SudokuDialogClickListener(0) closes). */
    fun confirmExit() {
        // Asks only when the user has entered something and the puzzle is not finished.
        if (hasUserInput && !isCompleted) {
            setupDialog(createDialogBuilder(requireContext())
                .setTitle("退出数独")
                .setMessage("当前进度将会丢失，确定要退出吗？")
                .setPositiveButton("退出", SudokuDialogClickListener(this, 0))
                .setNegativeButton("取消", null)
                .create())
        } else {
            dismiss()
        }
    }

    fun setupDialog(dialog: AlertDialog) {
        dialog.show()
    }

    override fun onDestroyView() {
        // Drops pending timer ticks and posted grid rebuilds so that none of them touches
        // destroyed views.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }
}
