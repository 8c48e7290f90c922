/*
 * Runs a single-player falling-block game inside a full-screen dialog and keeps its score records
 * in SharedPreferences. The fragment owns all game state: a 20×10 grid of colour ints, the falling
 * piece with its top-left offset, and the score, line and level counters. Each change is pushed to
 * TetrisGameView through its setters. The buttons and the repeating LongPressRunnable call the
 * move methods, and every landing runs merge, clear lines, spawn, then a check for game over.
 * Ending a game through stopGame adds the live score to the stored best, today-best and average
 * figures and may grant experience before all state is reset.
 */
package com.obvetro.grownup.ui.games

import android.app.Dialog
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.edit
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.ui.CelebrationTestClickListener
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.DialogStyleUtils
import com.obvetro.grownup.utils.ExperienceManager
import java.util.Locale
import kotlin.random.Random
import kotlinx.coroutines.launch

/**
 * 俄罗斯方块游戏对话框
 */
class TetrisDialogFragment : DialogFragment() {

    private lateinit var titleView: TextView
    private lateinit var historyBestView: TextView
    private lateinit var todayBestView: TextView
    private lateinit var averageView: TextView
    /**
     * Assigned in onViewCreated; any method that reaches it before then throws because the
     * property is lateinit.
     */
    lateinit var gameView: TetrisGameView
    private lateinit var newGameButton: MaterialButton
    private lateinit var leftButton: MaterialButton
    private lateinit var rightButton: MaterialButton
    private lateinit var rotateButton: MaterialButton
    private lateinit var downButton: MaterialButton
    private lateinit var dropButton: MaterialButton

    /**
     * Set by a long press on left, right or down and cleared by stopLongPress; LongPressRunnable
     * keeps repeating only while this and running are both true.
     */
    var longPressing = false
    /**
     * Holds only the most recent repeater, and stopLongPress removes just this one from
     * longPressHandler.
     */
    var longPressTask: LongPressRunnable? = null
    /**
     * Bound to the main looper, so repeated moves run on the UI thread alongside the view updates
     * they trigger.
     */
    val longPressHandler = Handler(Looper.getMainLooper())

    /**
     * 长按重复触发任务
     */
    class LongPressRunnable(
        private val owner: TetrisDialogFragment,
        private val action: () -> Unit
    ) : Runnable {
        // Performs one step and reposts itself 60 ms later, so a held button repeats about 16
        // times a second; once the press ends or the game pauses, the next run does nothing and
        // the chain stops.
        override fun run() {
            if (owner.longPressing && owner.running) {
                action()
                owner.longPressHandler.postDelayed(this, 60L)
            }
        }
    }


    // 得分统计
    private val prefsName = "tetris_records"
    /**
     * Today's best counts only for the date stored under lastDateKey; with a different date it is
     * treated as 0. The total score is stored as a Long and divided by the game count to give the
     * average.
     */
    private val historyBestKey = "history_best"
    private val todayBestKey = "today_best"
    private val lastDateKey = "last_date"
    private val totalScoreKey = "total_score"
    private val gameCountKey = "game_count"
    
    /**
     * Null until the first start; startGame and resumeGame replace it with a fresh GameLoopTask,
     * and pause, stop and onDestroy remove the current one from gameHandler.
     */
    var gameLoopTask: Runnable? = null
    val gameHandler = Handler(Looper.getMainLooper())
    /**
     * False both when paused and when stopped; a paused game is the one whose currentPiece is
     * still non-null.
     */
    var running = false
    var score = 0
    var clearedLines = 0
    var level = 1
    /**
     * Milliseconds between drop steps; startGame sets 800, and clearLines lowers it as the level
     * rises.
     */
    var dropDelayMs = 800L

    private val boardWidth = 10
    private val boardHeight = 20
    /**
     * Rows run from top (0) to bottom (19); a cell is 0 when empty or holds the colour int of the
     * piece that landed there. The array is replaced, not cleared, on start, stop and line clear,
     * and each new array is passed to gameView.setBoard again.
     */
    var board = Array(boardHeight) { IntArray(boardWidth) }
    var currentPiece: Piece? = null
    var nextPiece: Piece? = null
    /**
     * Board column and row of the shape's top-left cell; pieceY starts at 0 for each new piece.
     */
    var pieceX = 0
    var pieceY = 0

    /**
     * Cells of shape equal to 1 are filled. Because shape is an array, the generated equals
     * compares it by reference, so two pieces with identical cells are equal only if they share
     * the same array.
     */
    data class Piece(val shape: Array<IntArray>, val color: Int)

    /**
     * The seven base shapes, each in one fixed orientation; rotated forms are new Piece objects
     * built by rotatePiece and are never added to this list.
     */
    private val pieces = listOf(
        // I块
        Piece(arrayOf(intArrayOf(1, 1, 1, 1)), Color.CYAN),                                    
        // O块
        Piece(arrayOf(intArrayOf(1, 1), intArrayOf(1, 1)), Color.YELLOW),                   
        // T块
        Piece(arrayOf(intArrayOf(0, 1, 0), intArrayOf(1, 1, 1)), Color.MAGENTA),           
        // L块
        Piece(arrayOf(intArrayOf(1, 0), intArrayOf(1, 0), intArrayOf(1, 1)), Color.rgb(255, 165, 0)),
        // J块
        Piece(arrayOf(intArrayOf(0, 1), intArrayOf(0, 1), intArrayOf(1, 1)), Color.BLUE),       
        // S块
        Piece(arrayOf(intArrayOf(0, 1, 1), intArrayOf(1, 1, 0)), Color.GREEN),                 
        // Z块
        Piece(arrayOf(intArrayOf(1, 1, 0), intArrayOf(0, 1, 1)), Color.RED)                    
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    /**
     * A touch outside the dialog does not cancel it, and key events go to GameBackKeyListener.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.setDimAmount(0.7f)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnKeyListener(GameBackKeyListener(this, 6))
        return dialog
    }

    /**
     * Runs after onViewCreated, so the card colour set there is replaced here by a transparent
     * card with no elevation, and the rounded 16f drawable on main_layout gives the visible
     * background.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            window.setBackgroundDrawableResource(android.R.color.transparent)
        }
        view?.let { v ->
            val isNight = ThemeUtils.isNightModeEnabled(requireContext())
            val cardView = v.findViewById<MaterialCardView>(R.id.card_root)
            cardView?.setCardBackgroundColor(android.graphics.Color.TRANSPARENT)
            cardView?.setCardElevation(0f)
            val mainLayout = v.findViewById<LinearLayout>(R.id.main_layout)
            val bgColor = if (isNight) Color.parseColor("#1E1E1E") else Color.WHITE
            val drawable = DialogStyleUtils.createCardDrawable(requireContext(), bgColor, 16f)
            mainLayout?.background = drawable
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_tetris, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        titleView = view.findViewById(R.id.tv_title)
        historyBestView = view.findViewById(R.id.tv_history_best)
        todayBestView = view.findViewById(R.id.tv_today_best)
        averageView = view.findViewById(R.id.tv_average)
        gameView = view.findViewById(R.id.game_view)
        newGameButton = view.findViewById(R.id.btn_new_game)
        leftButton = view.findViewById(R.id.btn_left)
        rightButton = view.findViewById(R.id.btn_right)
        rotateButton = view.findViewById(R.id.btn_rotate)
        downButton = view.findViewById(R.id.btn_down)
        dropButton = view.findViewById(R.id.btn_drop)

        // 初始化游戏
        gameView.setBoard(board)
        // The board is bound before the stats load; no piece exists yet, so the start button shows
        // 开始.
        updateStatsViews()
        updateStartButton()

        // 关闭按钮
        this.view?.findViewById<View>(R.id.btn_close)?.setOnClickListener {
            // A running game, or a stopped one with points, asks for confirmation because stopGame
            // would end it; a paused game with score 0 closes at once.
            if (running||score>0) {
                // 如果游戏正在运行，显示确认对话框
                showExitDialog()
            } else {
                // 如果游戏未运行，直接关闭
                dismiss()
            }

        }
        
        // Works as an end/begin toggle: a running or paused game (currentPiece set) is ended
        // through stopGame, which saves its record; otherwise a new game starts.
        newGameButton.setOnClickListener {
            if (running || currentPiece != null) stopGame() else startGame()
        }
        
        // 方向键交互
        leftButton.setOnClickListener { if (running) moveLeft() }
        // Returning true consumes the gesture so no click follows; the repeater's first run is
        // posted at once, then every 60 ms.
        leftButton.setOnLongClickListener {
            if (running) {
                longPressing = true
                longPressTask = LongPressRunnable(this) { moveLeft() }
                longPressHandler.post(longPressTask!!)
            }
            true
        }
        // Returns false so the button still gets the touch for its click and long-click handling;
        // lifting the finger or a cancel ends any repeat.
        leftButton.setOnTouchListener { _, event ->
            when (event.action) {
                android.view.MotionEvent.ACTION_UP,
                android.view.MotionEvent.ACTION_CANCEL -> stopLongPress()
            }
            false
        }
        
        rightButton.setOnClickListener { if (running) moveRight() }
        rightButton.setOnLongClickListener {
            if (running) {
                longPressing = true
                longPressTask = LongPressRunnable(this) { moveRight() }
                longPressHandler.post(longPressTask!!)
            }
            true
        }
        rightButton.setOnTouchListener { _, event ->
            when (event.action) {
                android.view.MotionEvent.ACTION_UP,
                android.view.MotionEvent.ACTION_CANCEL -> stopLongPress()
            }
            false
        }
        
        // Rotate and hard drop have no long-press repeat.
        rotateButton.setOnClickListener { if (running) rotate() }
        dropButton.setOnClickListener { if (running) hardDrop() }
        downButton.setOnClickListener { if (running) moveDown() }
        downButton.setOnLongClickListener {
            if (running) {
                longPressing = true
                longPressTask = LongPressRunnable(this) { moveDown() }
                longPressHandler.post(longPressTask!!)
            }
            true
        }
        downButton.setOnTouchListener { _, event ->
            when (event.action) {
                android.view.MotionEvent.ACTION_UP,
                android.view.MotionEvent.ACTION_CANCEL -> stopLongPress()
            }
            false
        }

        // 颜色设置
        context?.let { ctx ->
            val primary = ThemeUtils.getPrimaryColor(ctx)
            // Night mode picks dark backgrounds and lighter text, while the primary theme colour
            // marks values, buttons and the board border.
            val isNight = ThemeUtils.isNightModeEnabled(ctx)
            val bgColor = if (isNight) Color.parseColor("#1E1E1E") else Color.WHITE
            val textPrimary = if (isNight) Color.parseColor("#E0E0E0") else Color.parseColor("#333333")
            val textSecondary = if (isNight) Color.parseColor("#B0B0B0") else Color.parseColor("#666666")
            val cardBg = if (isNight) Color.parseColor("#2A2A2A") else Color.parseColor("#F5F5F5")
            val dividerColor = if (isNight) Color.parseColor("#444444") else Color.parseColor("#E0E0E0")

            // 背景和边框
            view.findViewById<MaterialCardView>(R.id.card_root)?.setCardBackgroundColor(bgColor)
            view.findViewById<LinearLayout>(R.id.layout_main)?.setBackgroundColor(bgColor)

            // 统计区域
            titleView.setTextColor(textPrimary)
            view.findViewById<LinearLayout>(R.id.stats_container)?.setBackgroundColor(cardBg)
            view.findViewById<TextView>(R.id.tv_history_best_label)?.setTextColor(textSecondary)
            historyBestView.setTextColor(primary)
            view.findViewById<TextView>(R.id.tv_today_best_label)?.setTextColor(textSecondary)
            todayBestView.setTextColor(primary)
            view.findViewById<TextView>(R.id.tv_average_label)?.setTextColor(textSecondary)
            averageView.setTextColor(primary)

            // 分割线
            view.findViewById<View>(R.id.divider1)?.setBackgroundColor(dividerColor)
            view.findViewById<View>(R.id.divider2)?.setBackgroundColor(dividerColor)

            // 游戏区域边框
            view.findViewById<android.widget.FrameLayout>(R.id.game_container)?.let { container ->
                val r = Color.red(primary)
                val g = Color.green(primary)
                val b = Color.blue(primary)
                val border = GradientDrawable().apply {
                    setColor(Color.TRANSPARENT)
                    setStroke(6, Color.argb(100, r, g, b))
                    cornerRadius = 8f
                }
                container.background = border
            }

            // 按钮颜色
            leftButton.setBackgroundColor(primary)
            rightButton.setBackgroundColor(primary)
            rotateButton.setBackgroundColor(primary)
            downButton.setBackgroundColor(primary)
            dropButton.setBackgroundColor(primary)

            // 底部操作区域
            newGameButton.setTextColor(primary)
            newGameButton.strokeColor = android.content.res.ColorStateList.valueOf(primary)
            view.findViewById<MaterialButton>(R.id.btn_close)?.setTextColor(textPrimary)

            // 游戏View主题
            gameView.setPrimaryColor(primary)
            gameView.setNightMode(isNight)
        }
    }
    
    /**
     * 更新统计显示
     */
    private fun updateStatsViews() {
        // On the first call of a new day it zeroes today's best and stores today's date, so a best
        // from an earlier day is not shown as today's.
        val prefs = requireContext().getSharedPreferences(prefsName, android.content.Context.MODE_PRIVATE)
        val today = java.text.SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(java.util.Date())
        val lastDate = prefs.getString(lastDateKey, "")
        if (today != lastDate) {
            prefs.edit { putInt(todayBestKey, 0).putString(lastDateKey, today) }
        }
        val historyBest = prefs.getInt(historyBestKey, 0)
        val todayBest = prefs.getInt(todayBestKey, 0)
        val totalScore = prefs.getLong(totalScoreKey, 0)
        val gameCount = prefs.getInt(gameCountKey, 0)
        // Integer division: 3 games totalling 7000 show 2333; with no games it shows 0.
        val averageScore = if (gameCount > 0) (totalScore / gameCount).toInt() else 0
        
        historyBestView.text = historyBest.toString()
        todayBestView.text = todayBest.toString()
        averageView.text = averageScore.toString()
        println("加载俄罗斯方块统计：历史最佳=$historyBest, 今日最佳=$todayBest, 平均得分=$averageScore")
    }
    
    /**
     * Covers only the five play buttons; the start/stop and close buttons stay usable.
     */
    fun setControlsEnabled(enabled: Boolean) {
        leftButton.isEnabled = enabled
        rightButton.isEnabled = enabled
        rotateButton.isEnabled = enabled
        downButton.isEnabled = enabled
        dropButton.isEnabled = enabled
    }
    
    /**
     * Clearing the flag alone would stop the chain at its next run; removing the callback also
     * drops a run that is already queued.
     */
    fun stopLongPress() {
        longPressing = false
        longPressTask?.let { longPressHandler.removeCallbacks(it) }
    }
    
    /**
     * 显示退出确认对话框
     */
    fun showExitDialog() {
        // Same test as the close button, repeated so direct callers also skip the prompt for an
        // idle board.
        if (!running && score <= 0) {
            dismiss()
            return
        }
        context?.let { ctx ->
            val dialog = android.app.AlertDialog.Builder(ctx)
                .setTitle("退出")
                .setMessage("当前游戏正在进行中，退出将结束游戏${if (score > 0) "并保存记录" else ""}。确定要退出吗？")
                .setPositiveButton("确定") { _, _ ->
                    stopGame()
                    // stopGame runs first so the record is written before the dialog closes.
                    dismiss()
                }
                .setNegativeButton("取消", null)
                .create()
            
            dialog.show()
            
            // 设置按钮颜色
            val primaryColor = ThemeUtils.getPrimaryColor(ctx)
            dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE)?.setTextColor(primaryColor)
            dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE)?.setTextColor(primaryColor)
        }
    }
    
    /**
     * Resets every counter and the board, then spawns; because nextPiece was cleared, spawnPiece
     * draws both the current and the preview piece at random. The first loop task is posted with
     * no delay, unlike in resumeGame.
     */
    fun startGame() {
        running = true
        score = 0
        clearedLines = 0
        level = 1
        dropDelayMs = 800L
        board = Array(boardHeight) { IntArray(boardWidth) }
        currentPiece = null
        nextPiece = null
        pieceX = 0
        pieceY = 0
        setControlsEnabled(true)
        
        // 更新视图
        gameView.setBoard(board)
        gameView.setCurrentPiece(null, 0, 0)
        gameView.setNextPiece(null)
        
        spawnPiece()
        gameView.setGameStats(score, clearedLines, level)
        updateStartButton()
        
        gameLoopTask = GameLoopTask(this)
        gameHandler.post(gameLoopTask!!)
    }
    
    /**
     * Ends the game whether running or paused. When score > 0 it updates the stored records and
     * may grant experience, then clears all in-memory state, so a caller that needs the final
     * score must read it before calling.
     */
    fun stopGame() {
        running = false
        gameLoopTask?.let { gameHandler.removeCallbacks(it) }
        setControlsEnabled(false)
            
            // 保存游戏记录（如果得分大于0）
        if (score > 0) {
            val prefs = requireContext().getSharedPreferences(prefsName, android.content.Context.MODE_PRIVATE)
            val today = java.text.SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(java.util.Date())

            val currentHistoryBest = prefs.getInt(historyBestKey, 0)
            var currentTodayBest = prefs.getInt(todayBestKey, 0)
            val currentTotalScore = prefs.getLong(totalScoreKey, 0)
            val currentGameCount = prefs.getInt(gameCountKey, 0)
            val lastDate = prefs.getString(lastDateKey, "")
            // isToday is false when the last stored record is from an earlier day; today's best
            // then counts as 0, and the today's-best tier below cannot apply.
            val isToday = today == lastDate

            if (!isToday) {
                // 新的一天，重置今日最佳
                currentTodayBest = 0
            }

            // 初始化数据标记
            val isFirstGame = (currentHistoryBest == 0)

            // 更新历史最佳和今日最佳
            val newHistoryBest = if (score > currentHistoryBest) score else currentHistoryBest
            // Example: stored best 3000, today's best 1500, total 9000 over 3 games, score 2500:
            // history best stays 3000, today's best becomes 2500, and the new total is 11500 over
            // 4 games, so the average is 2875.
            val newTodayBest = if (score > currentTodayBest) score else currentTodayBest
            val newTotalScore = currentTotalScore + score
            val newGameCount = currentGameCount + 1
            val averageScore = (newTotalScore / newGameCount).toInt()

            // edit applies all five values together, including today's date, so the next
            // updateStatsViews keeps today's best.
            prefs.edit {
                putInt(historyBestKey, newHistoryBest)
                putInt(todayBestKey, newTodayBest)
                putString(lastDateKey, today)
                putLong(totalScoreKey, newTotalScore)
                putInt(gameCountKey, newGameCount)
            }
            
            // 添加属性经验
            var intelligenceExp = 0
            var agilityExp = 0
            var bonusReason = ""
            
            // Only one tier applies, checked in order: beat a non-zero history best (+2 each),
            // beat today's best on the same day (+1 each), or reach the new average after more
            // than one earlier game (+1 each). With the numbers above and the same day, 2500 takes
            // the today's-best tier.
            if (score >= 2000) { // 游戏模式：得分2000以上才有奖励
                // A first recorded game (stored best 0) never takes this tier; with no stored date
                // and no earlier games it also misses the other two, so it earns nothing.
                if (!isFirstGame && score >= newHistoryBest && score > currentHistoryBest) {
                    // 刷新历史最佳
                    agilityExp = 2
                    intelligenceExp = 2 // 历史最佳奖励
                    bonusReason = "刷新历史最佳"
                    println("俄罗斯方块：刷新历史最佳！得分=${score}, 历史最佳=$currentHistoryBest, 智力+2, 敏捷+2")
                } else if (isToday && score >= newTodayBest && score > currentTodayBest) {
                    // 刷新今日最佳
                    agilityExp = 1
                    intelligenceExp = 1 // 今日最佳奖励
                    bonusReason = "刷新今日最佳"
                    println("俄罗斯方块：刷新今日最佳！得分=${score}, 今日最佳=$currentTodayBest, 智力+1, 敏捷+1")
                } else if (currentGameCount > 1 && score >= averageScore) {
                    // 达到平均得分
                    agilityExp = 1
                    intelligenceExp = 1 // 平均得分奖励
                    bonusReason = "达到平均得分"
                    println("俄罗斯方块：达到平均得分！得分=${score}, 平均=$averageScore, 智力+1, 敏捷+1")
                } else {
                    println("俄罗斯方块：未达到奖励标准。得分=${score}, 平均=$averageScore")

                }
            } else {
                println("俄罗斯方块：得分未达到2000分，无法获得经验。得分=${score}")

            }

            // 构建游戏记录描述
            val gameDescription = "俄罗斯方块，得分${score}分${if (bonusReason.isNotEmpty()) "，$bonusReason" else ""}"
            
            // 更新统计
            updateStatsViews()
           
            // 保存游戏记录
            if (intelligenceExp > 0 || agilityExp > 0) {
                // Experience is written in a coroutine tied to the fragment's lifecycle; a failure
                // is only logged, and if the first call throws, the second is skipped.
                lifecycleScope.launch {
                    try {
                        ExperienceManager.addExperience(requireContext(), AttributeType.INTELLIGENCE, gameDescription, intelligenceExp, null)

                        ExperienceManager.addExperience(requireContext(), AttributeType.AGILITY, gameDescription, agilityExp, null)

                        println("保存俄罗斯方块记录：$gameDescription" +
                            ", 智力+$intelligenceExp" +
                            ", 敏捷+$agilityExp")
                    } catch (e: Exception) {
                        println("保存俄罗斯方块记录失败：${e.message}")
                    }
                }
            }
        }
        
        // 重置游戏状态
        currentPiece = null
        nextPiece = null
        pieceX = 0
        pieceY = 0
        // score is zeroed only after the record above has been built from it.
        score = 0
        clearedLines = 0
        level = 1
        
        // 清空游戏板
        board = Array(boardHeight) { IntArray(boardWidth) }
        
        // 重置视图显示初态
        gameView.setBoard(board)
        gameView.setCurrentPiece(null, 0, 0)
        gameView.setNextPiece(null)
        gameView.setGameStats(0, 0, 1)
        
        updateStartButton()
    }
    
    /**
     * 显示游戏结束对话框
     */
    fun showGameOverDialog() {
        // Captured before stopGame, which zeroes score.
        val finalScore = score
        
        // 重新加载统计以确保数据是最新的
        val context = requireContext()
        // Reads the stored figures before stopGame updates them, so the comparisons use the values
        // from before this game; the tiers copy those in stopGame, so the message matches the
        // experience granted.
        val prefs = context.getSharedPreferences(prefsName, android.content.Context.MODE_PRIVATE)
        val today = java.text.SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(java.util.Date())
        val currentHistoryBest = prefs.getInt(historyBestKey, 0)
        var currentTodayBest = prefs.getInt(todayBestKey, 0)
        val totalScore = prefs.getLong(totalScoreKey, 0)
        val gameCount = prefs.getInt(gameCountKey, 0)
        val lastDate = prefs.getString(lastDateKey, "")
        val isToday = today == lastDate
        if (!isToday) {
            currentTodayBest = 0
        }
        // Counts this game the way stopGame does: a total of 9000 over 3 games plus 3000 gives
        // 12000 / 4 = 3000.
        val averageScore = ((totalScore + finalScore) / (gameCount + 1)).toInt()
        stopGame()
        
        // 检查属性奖励：
        // 1. 达到平均得分：智力+1，敏捷+1
        // 2. 刷新历史最佳：智力+2，敏捷+2
        // 3. 刷新今日最佳：智力+1，敏捷+1
        var bonusMessage = ""
        if (finalScore >= 2000) { // 游戏模式：得分2000以上才有奖励
            // A stored best of 0 is skipped here, as in stopGame's first-game rule.
            if (currentHistoryBest != 0 && finalScore >= currentHistoryBest && finalScore > currentHistoryBest) {
                bonusMessage = "🎉 刷新历史最佳！\n智力 +2, 敏捷 +2"
            } else if (isToday && finalScore >= currentTodayBest && finalScore > currentTodayBest) {
                bonusMessage = "✨ 刷新今日最佳！\n智力 +1, 敏捷 +1"
            } else if (gameCount > 1 && finalScore >= averageScore) {  // 游戏次数 > 1 时才使用平均值
                bonusMessage = "👍 达到平均得分！\n智力 +1, 敏捷 +1"
            }
        }
        
        // Uses this.context because the local val context hides the property. The positive button
        // goes to CelebrationTestClickListener(3), and the negative one starts a new game at once.
        this.context?.let { ctx ->
            val message = "本次得分：$finalScore" + 
                if (bonusMessage.isNotEmpty()) "\n$bonusMessage" else ""
            
            AlertDialog.Builder(ctx)
                .setTitle("本局结束")
                .setMessage(message)
                .setPositiveButton("继续", CelebrationTestClickListener(3))
                .setNegativeButton("新开始") { _, _ -> startGame() }
                .setCancelable(true)
                .show()
        }
    }
    
    /**
     * Label: 暂停 while running, 继续 when stopped with a piece or points left, otherwise 开始.
     */
    fun updateStartButton() {
        val buttonText = when {
            !running && (currentPiece != null || score > 0) -> "继续"
            running -> "暂停"
            else -> "开始"
        }
        // The view's button acts on the current state: pause if running, resume if a piece is
        // still present, otherwise start a new game.
        gameView.setStartButtonState(buttonText) {
            when {
                running -> pauseGame()
                currentPiece != null -> resumeGame()
                else -> startGame()
            }
        }
    }

    /**
     * Keeps the board, piece and score; currentPiece staying non-null is what marks the game as
     * paused rather than stopped.
     */
    private fun pauseGame() {
        running = false
        gameLoopTask?.let { gameHandler.removeCallbacks(it) }
        stopLongPress()
        setControlsEnabled(false)
        updateStartButton()
    }

    private fun resumeGame() {
        running = true
        setControlsEnabled(true)
        updateStartButton()
        gameLoopTask = GameLoopTask(this)
        // Delayed by one drop interval so the piece does not fall the moment play resumes.
        gameHandler.postDelayed(gameLoopTask!!, dropDelayMs)
    }
    
    fun spawnPiece() {
        currentPiece = nextPiece ?: pieces[Random.nextInt(pieces.size)]
        nextPiece = pieces[Random.nextInt(pieces.size)]
        pieceX = boardWidth / 2 - currentPiece!!.shape[0].size / 2
        pieceY = 0
        
        // 更新游戏视图
        gameView.setCurrentPiece(currentPiece, pieceX, pieceY)
        gameView.setNextPiece(nextPiece)
    }
    
    /**
     * Moves only if every filled cell stays inside the side walls and lands on empty cells; the
     * Boolean tells callers whether the move happened.
     */
    fun moveLeft(): Boolean {
        if (canPlace(currentPiece!!, pieceX - 1, pieceY)) {
            pieceX--
            gameView.setCurrentPiece(currentPiece, pieceX, pieceY)
            return true
        }
        return false
    }
    
    fun moveRight(): Boolean {
        if (canPlace(currentPiece!!, pieceX + 1, pieceY)) {
            pieceX++
            gameView.setCurrentPiece(currentPiece, pieceX, pieceY)
            return true
        }
        return false
    }
    
    /**
     * Rotation keeps the same top-left offset and is dropped if the turned shape does not fit; no
     * sideways shift is tried.
     */
    private fun rotate() {
        val rotated = rotatePiece(currentPiece!!)
        if (canPlace(rotated, pieceX, pieceY)) {
            currentPiece = rotated
            gameView.setCurrentPiece(currentPiece, pieceX, pieceY)
        }
    }
    
    /**
     * Returns false once the piece rests on the floor or on landed cells; hardDrop loops on this
     * result.
     */
    fun moveDown(): Boolean {
        if (canPlace(currentPiece!!, pieceX, pieceY + 1)) {
            pieceY++
            gameView.setCurrentPiece(currentPiece, pieceX, pieceY)
            return true
        }
        return false
    }
    
    /**
     * Slides to the lowest free row and lands at once, then merges, clears and spawns in that
     * order; a new piece that already overlaps means the stack has reached the top, and the game
     * ends.
     */
    private fun hardDrop() {
        while (moveDown()) {
            // 不断下移直到无法移动
        }
        mergePiece()
        clearLines()
        spawnPiece()
        if (!canPlace(currentPiece!!, pieceX, pieceY)) {
            showGameOverDialog()
        }
    }
    
    /**
     * Tests only filled cells of the shape at offset (x, y).
     */
    fun canPlace(piece: Piece, x: Int, y: Int): Boolean {
        for (row in piece.shape.indices) {
            for (col in piece.shape[row].indices) {
                if (piece.shape[row][col] == 1) {
                    val newX = x + col
                    val newY = y + row
                    // There is no check against the top edge, so a piece may sit partly above row
                    // 0.
                    if (newX < 0 || newX >= boardWidth || newY >= boardHeight) return false
                    // Rows above the board are not looked up, which keeps board indexing inside
                    // its range.
                    if (newY >= 0 && board[newY][newX] != 0) return false
                }
            }
        }
        return true
    }
    
    fun mergePiece() {
        val piece = currentPiece!!
        for (row in piece.shape.indices) {
            for (col in piece.shape[row].indices) {
                if (piece.shape[row][col] == 1) {
                    val x = pieceX + col
                    val y = pieceY + row
                    // Cells still above row 0 are not stored.
                    if (y >= 0) {
                        board[y][x] = currentPiece!!.color
                    }
                }
            }
        }
        
        // 更新游戏板显示
        gameView.setBoard(board)
    }
    
    fun clearLines() {
        var lines = 0
        val linesToClear = mutableListOf<Int>()
        
        // 找出所有需要消除的行
        for (row in boardHeight - 1 downTo 0) {
            // A row is full when none of its cells is 0.
            if (board[row].all { it != 0 }) {
                linesToClear.add(row)
                lines++
            }
        }
        
        if (lines > 0) {
            println("俄罗斯方块：检测到需要消除 $lines 行，行号：$linesToClear")
        
            // 从下往上依次消除，并让上方的行下移
            var newBoard = Array(boardHeight) { IntArray(boardWidth) }
            // newRow walks up from the bottom and takes each kept row in order; rows left above it
            // stay zeroed, so each removed line is replaced by an empty row at the top.
            var newRow = boardHeight - 1
            
            // 从下往上遍历，保留未被消除的行
            for (row in boardHeight - 1 downTo 0) {
                if (!linesToClear.contains(row)) {
                    // 这一行没有被消除，复制到新板的对应位置
                    newBoard[newRow] = board[row].clone()
                    newRow--
                }
            }
            
            board = newBoard
            
            // 更新分数和等级
            clearedLines += lines
            // Example: 2 lines at level 3 score 300 × 3 = 900, and a four-line clear at level 1
            // scores 1000.
            val baseScore = when (lines) {
                1 -> 100
                2 -> 300
                3 -> 600
                4 -> 1000
                else -> lines * 100
            }
            score += baseScore * level // 分数乘以等级
            println("俄罗斯方块：消除 $lines 行，获得 ${baseScore * level} 分（基础分=$baseScore × 等级=$level）")
            
            // 每消除10行升一级（加速）
            val newLevel = 1 + clearedLines / 10
            // Level is 1 + total lines / 10: 10 lines give level 2, 25 give level 3.
            if (newLevel > level) {
                level = newLevel
                // Each level cuts 50 ms: level 2 gives 750, level 5 gives 600, and from level 13
                // on it stays at 200.
                dropDelayMs = (800 - (level - 1) * 50L).coerceAtLeast(200L)
                println("俄罗斯方块：升级到 $level 级，下落速度=${dropDelayMs} ms")
            }
            
            // 更新游戏视图
            gameView.setGameStats(score, clearedLines, level)
            gameView.setBoard(board)
        }
    }
    
    /**
     * Clockwise quarter turn: an r×c shape becomes c×r. Example: the T [[0,1,0],[1,1,1]] becomes
     * [[1,0],[1,1],[1,0]].
     */
    private fun rotatePiece(piece: Piece): Piece {
        val shape = piece.shape
        val rows = shape.size
        val cols = shape[0].size
        val rotated = Array(cols) { IntArray(rows) }
        for (r in 0 until rows) {
            for (c in 0 until cols) {
                // Row r becomes column rows−1−r, so the top row ends up in the rightmost column.
                rotated[c][rows - 1 - r] = shape[r][c]
            }
        }
        return Piece(rotated, piece.color)
    }
    
    /**
     * 屏幕方向改变时的回调
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        
        // 记录屏幕方向变化
        val orientation = when (newConfig.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> "竖屏"
            Configuration.ORIENTATION_LANDSCAPE -> "横屏"
            else -> "未知"
        }
        println("俄罗斯方块游戏：屏幕方向改变为$orientation")
        
        // 延迟重新布局游戏View
        view?.postDelayed({
            // isAdded guards against the fragment having been removed during the 100 ms delay.
            if (isAdded) {
                gameView.requestLayout()
            }
        }, 100)
    }
    
    /**
     * 对话框暂停时的回调
     */
    override fun onPause() {
        super.onPause()
        println("俄罗斯方块游戏：onPause")
    }
    
    /**
     * 对话框恢复时的回调
     */
    override fun onResume() {
        super.onResume()
        println("俄罗斯方块游戏：允许横屏和竖屏显示")
    }
    
    /**
     * Removes the pending loop and repeat runs so neither handler runs game code after the
     * fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        gameLoopTask?.let { gameHandler.removeCallbacks(it) }
        stopLongPress()
    }
}
