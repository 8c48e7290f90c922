/*
 * Runs a pairs-matching card game inside a dialog. startNewGame doubles the first rowCount ×
 * columnCount / 2 symbols, shuffles them into Card objects and resets the counters. showBoard then
 * posts a runnable that builds the card views on the GridLayout. flipCard starts the clock on the
 * first flip and redraws the card through updateCard, whose text and tint depend only on isMatched
 * and isFaceUp. The public fields (cards, flippedCards, moves, matchedPairs, startTime, handler)
 * are state shared with the listener and runnable classes that receive this fragment. Best times
 * are read per difficulty from MemoryMatchRecordManager under difficulty.key().
 */
package com.obvetro.grownup.ui.games

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.material.chip.Chip
import com.obvetro.grownup.R
import com.obvetro.grownup.utils.MemoryMatchRecordManager

/**
 * 记忆翻牌：翻开两张相同的牌就配成一对，全部配对后按用时记录（MemoryMatchRunnable 判定配对、保存记录、
 * 给智力经验）。Cards are GameClickListener(5, this, card).
 */
class MemoryMatchGameDialogFragment : DialogFragment() {

    enum class Difficulty(val label: String, val rowCount: Int, val columnCount: Int) {
        EASY("简单", 3, 4),
        MEDIUM("中等", 4, 4),
        HARD("困难", 4, 5);

        /**
         * Lower-case enum name, for example HARD gives "hard", used as the key for best-time
         * records.
         */
        fun key() = name.lowercase()
    }

    class Card(val text: String) {
        var isFaceUp = false
        var isMatched = false
        var view: TextView? = null
    }

    /**
     * Ten symbols cover the largest grid: HARD is 4 × 5 = 20 cells, which is 10 pairs. A grid
     * needing more pairs would get fewer cards than cells, because take stops at the end of the
     * list.
     */
    private val symbols = listOf("🍎", "🍊", "🍋", "🍉", "🍇", "🍓", "🍒", "🥝", "🍑", "🍍")

    @JvmField var difficulty = Difficulty.EASY
    /**
     * These are copied from the default difficulty only at construction, and changing difficulty
     * does not update them. startNewGame sizes the deck from these two fields.
     */
    @JvmField var rowCount = difficulty.rowCount
    @JvmField var columnCount = difficulty.columnCount
    val cards = mutableListOf<Card>()
    val flippedCards = mutableListOf<Card>()
    var matchedPairs = 0
    var moves = 0
    var isFinished = false
    /** Two cards are up and wait for MemoryMatchRunnable(0) to judge them. */
    val isBusy get() = flippedCards.size >= 2
    var startTime = 0L
    var elapsedMillis = 0L
    val handler = Handler(Looper.getMainLooper())
    var timerRunnable: Runnable? = null

    lateinit var gameBoard: GridLayout
    lateinit var tvTimer: TextView
    private lateinit var tvMoves: TextView
    private lateinit var tvDifficulty: TextView
    private lateinit var tvBestTime: TextView
    private lateinit var chips: List<Chip>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_memory_match_game, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        gameBoard = view.findViewById(R.id.game_board)
        tvTimer = view.findViewById(R.id.tv_timer)
        tvMoves = view.findViewById(R.id.tv_moves)
        tvDifficulty = view.findViewById(R.id.tv_difficulty)
        tvBestTime = view.findViewById(R.id.tv_best_time)
        chips = listOf(view.findViewById(R.id.chip_easy), view.findViewById(R.id.chip_medium), view.findViewById(R.id.chip_hard))
        chips.forEachIndexed { index, chip ->
            chip.setOnClickListener {
                // Chip order must match the enum order, because the chip's index picks the
                // difficulty.
                val chosen = Difficulty.values()[index]
                // Tapping the difficulty that is already active does nothing and asks nothing.
                if (chosen == difficulty) return@setOnClickListener
                AlertDialog.Builder(requireContext())
                    .setTitle("切换难度")
                    .setMessage("切换到${chosen.label}难度将重新开始，确定吗？")
                    .setPositiveButton("确定", DifficultyClickListener(this, chosen, chip, index, 0))
                    .setNegativeButton("取消") { _, _ -> highlightDifficulty(difficulty.ordinal, chips[difficulty.ordinal]) }
                    .show()
            }
        }
        view.findViewById<View>(R.id.btn_new_game).setOnClickListener(MemoryMatchNewGameListener(this, 0))
        view.findViewById<View>(R.id.btn_close).setOnClickListener(MemoryMatchNewGameListener(this, 1))
        dialog?.setOnKeyListener(GameBackKeyListener(this, 4))
        startNewGame()
        updateDifficultyText()
        highlightDifficulty(difficulty.ordinal, chips[difficulty.ordinal])
    }

    fun startNewGame() {
        // Stops the previous game's clock ticks before the state is reset.
        timerRunnable?.let { handler.removeCallbacks(it) }
        val pairs = rowCount * columnCount / 2
        cards.clear()
        // EASY has 12 / 2 = 6 pairs, so six symbols each appear twice among the 12 shuffled cards.
        cards.addAll((symbols.take(pairs) + symbols.take(pairs)).shuffled().map { Card(it) })
        flippedCards.clear()
        matchedPairs = 0
        moves = 0
        isFinished = false
        // A startTime of zero marks a clock that has not started; flipCard checks for it.
        startTime = 0L
        elapsedMillis = 0L
        tvTimer.text = "用时: 00:00"
        // Here checkMatch only redraws the move count, now 0, and onGameFinished only refreshes
        // the best-time label.
        checkMatch()
        onGameFinished()
        showBoard()
    }

    /** Lays the cards out once the board's container has its size (MemoryMatchRunnable(1)). */
    fun showBoard() {
        gameBoard.removeAllViews()
        gameBoard.rowCount = rowCount
        gameBoard.columnCount = columnCount
        gameBoard.post(MemoryMatchRunnable(this, 1))
    }

    /** Turns a card up; the first card of a game starts the clock. */
    fun flipCard(card: Card) {
        if (startTime == 0L) {
            startTime = System.currentTimeMillis()
            // The runnable is kept so that startNewGame can remove it later.
            timerRunnable = MemoryMatchTimerRunnable(this).also { handler.post(it) }
        }
        updateCard(card)
    }

    /** Shows the moves made; MemoryMatchRunnable(0) judges the pair. */
    fun checkMatch() {
        tvMoves.text = "步数: $moves"
    }

    fun updateCard(card: Card) {
        val view = card.view ?: return
        // Matched takes priority over face-up: a matched card keeps its text but is dimmed to half
        // opacity and tinted grey.
        when {
            card.isMatched -> {
                view.text = card.text
                view.alpha = 0.5f
            }
            card.isFaceUp -> view.text = card.text
            else -> view.text = "?"
        }
        view.background?.setTint(
            when {
                card.isMatched -> Color.parseColor("#CCCCCC")
                card.isFaceUp -> Color.WHITE
                else -> Color.parseColor("#4CAF50")
            }
        )
    }

    /** Shows this difficulty's best time (also after a finished game has been saved). */
    fun onGameFinished() {
        // Read again from the record manager on each call, so the label shows a record that was
        // just saved.
        val best = MemoryMatchRecordManager.getBestTime(requireContext(), difficulty.key())
        tvBestTime.text = "最短用时: ${MemoryMatchRecordManager.formatTime(best)}"
    }

    fun updateDifficultyText() {
        tvDifficulty.text = "难度: ${difficulty.label}"
        onGameFinished()
    }

    fun highlightDifficulty(position: Int, view: View) {
        chips.forEachIndexed { index, chip -> chip.isChecked = index == position }
        view.isSelected = true
    }

    /** A game in progress asks before closing (MemoryMatchDialogClickListener(1) dismisses). */
    fun confirmExit() {
        // With no move made, or after the game has ended, closing needs no confirmation.
        if (moves == 0 || isFinished) {
            dismiss()
            return
        }
        AlertDialog.Builder(requireContext())
            .setTitle("退出游戏")
            .setMessage("游戏正在进行中，确定要退出吗？")
            .setPositiveButton("退出", MemoryMatchDialogClickListener(this, 1))
            .setNegativeButton("继续", null)
            .show()
    }

    override fun onDestroyView() {
        // Drops every pending clock tick and posted runnable so that none of them touches views
        // after those views are destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }
}
