/*
 * Runs a 4x4 2048 game inside a dialog fragment anchored to the bottom of the screen and sized to
 * its full height. The grid lives in board. Swipes on the board container go through a
 * GestureDetector to one of four move methods. When a move changes anything, it is followed by
 * addRandomTile, updateBoard, updateScore and checkGameState, in that order. updateBoard rebuilds
 * every cell view from board, sized from the container's current dimensions, while checkGameState
 * detects a 2048 tile or a stuck board, sets gameOver to block swipes, and calls saveGameRecord to
 * store the high score and add experience in a coroutine.
 */
package com.obvetro.grownup.ui.games

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.GestureDetector
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope

import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.DialogStyleUtils
import com.obvetro.grownup.utils.ExperienceManager
import com.obvetro.grownup.utils.Game2048RecordManager
import com.obvetro.grownup.utils.ToolIconMapper

import kotlin.math.abs
import kotlin.random.Random

import kotlinx.coroutines.launch

/**
 * Game state is held only in these fields and is never written to savedInstanceState, so a
 * recreated fragment starts over through initGame.
 */
class Game2048DialogFragment : DialogFragment() {
    
    // 游戏状态
    var board = Array(4) { IntArray(4) { 0 } }
    val previousBoard = Array(4) { IntArray(4) { 0 } }
    /**
     * Sum of every tile produced by a merge in this game; for example, merging two 8s adds 16.
     * initGame and restartGame reset it to 0.
     */
    var score = 0
    var previousScore = 0
    /**
     * While this is true, all four swipe paths skip both saveBoardState and the move, and
     * confirmClose closes without asking.
     */
    private var gameOver = false // 游戏是否结束
    /**
     * Guards the win branch of checkGameState so the win dialog and saveGameRecord(true) happen at
     * most once per game; only initGame and restartGame clear it.
     */
    private var won2048 = false // 本局是否已达到2048
    
    
    // 手势检测器
    lateinit var gestureDetector: android.view.GestureDetector
    
    // 颜色映射
    private val colorMap = mapOf(
        0 to "#CDC1B4",
        2 to "#EEE4DA",
        4 to "#EDE0C8",
        8 to "#F2B179",
        16 to "#F59563",
        32 to "#F67C5F",
        64 to "#F65E3B",
        128 to "#EDCF72",
        256 to "#EDCC61",
        512 to "#EDC850",
        1024 to "#EDC53F",
        2048 to "#EDC22E"
    )
    
    /**
     * These views are bound in onViewCreated, and applyTheme, updateBoard, updateScore and
     * updateHighScore all read them, so none of those may run before that point.
     */
    private lateinit var gameBoard: GridLayout
    private lateinit var gameBoardContainer: SquareFrameLayout
    private lateinit var tvScore: TextView
    private lateinit var tvHighScore: TextView
    private lateinit var tvInstructions: TextView
    
    /**
     * setStyle is called here, before onCreateDialog builds the dialog, which is when
     * DialogFragment reads the style and theme.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)
    }
    
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        
        // 透明窗口背景、半透明遮罩并绘制系统栏背景
        dialog.window?.let { window ->
            window.setBackgroundDrawableResource(android.R.color.transparent)
            // Dims whatever lies behind the dialog by 0.7; because the window background is
            // transparent, only the layout's own backgrounds show.
            window.setDimAmount(0.7f)
            // Lets the window draw the system bar backgrounds itself instead of using the
            // translucent status bar mode that the next line clears.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        
        // 确保对话框不会因为点击外部而消失
        dialog.setCanceledOnTouchOutside(false)
        
        return dialog
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_2048_game, container, false)
    }
    
    override fun onStart() {
        super.onStart()
        
        // 手动设置窗口参数，确保高度撑满屏幕
        dialog?.window?.let { window ->
            val displayMetrics = requireContext().resources.displayMetrics
            // Full display height in pixels; with MATCH_PARENT width and bottom gravity, the
            // window covers the whole screen.
            val screenHeight = displayMetrics.heightPixels

            // 设置窗口尺寸为屏幕宽度和完整高度，并从底部弹出
            window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                screenHeight
            )
            window.setGravity(Gravity.BOTTOM)
            
            println("✅ 2048弹窗已设置为底部弹出样式，高度: $screenHeight")
        }

        // 进入应用夜间模式判定：背景改为#1E1E1E
        view?.let { rootView ->
            val night = ThemeUtils.isNightModeEnabled(requireContext())
            // Same night-mode test as applyTheme; the color chosen here is used only for the
            // rounded drawable below.
            val backgroundColor = if (night) Color.parseColor("#1E1E1E") else Color.WHITE

            // 应用圆角矩形drawable
            val root = rootView.findViewById<MaterialCardView>(R.id.card_root)
            // onStart runs after onViewCreated, so these settings replace the colors applyTheme
            // set on card_root and main_layout: the outer card becomes flat and transparent, and
            // the inner layout gets the rounded drawable with radius 24.
            val content = rootView.findViewById<LinearLayout>(R.id.main_layout)
            
            // 完全清除外层卡片样式
            root?.apply {
                cardElevation = 0f
                strokeWidth = 0
                radius = 0f
                setCardBackgroundColor(Color.TRANSPARENT)
            }
            
            // 应用圆角背景到内层内容区
            val materialDrawable = DialogStyleUtils.createCardDrawable(
                requireContext(), 
                backgroundColor,
                24f
            )
            content?.background = materialDrawable
        }
    }
    
    /**
     * Order matters here: views are bound first because applyTheme and updateHighScore read them,
     * then listeners are attached, and initGame is posted last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 初始化视图
        gameBoard = view.findViewById(R.id.game_board)
        gameBoardContainer = view.findViewById(R.id.game_board_container)
        tvScore = view.findViewById(R.id.tv_score)
        tvHighScore = view.findViewById(R.id.tv_high_score)
        tvInstructions = view.findViewById(R.id.tv_instructions)
        
        // 初始化游戏板大小
        var lastWidth = 0
        var lastHeight = 0
        // lastWidth and lastHeight are locals captured by this listener, so they persist between
        // calls; the board is rebuilt only for a positive size that differs from the last one, so
        // repeated layout passes at the same size do not recreate all 16 cells.
        gameBoardContainer.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            val currentWidth = right - left
            val currentHeight = bottom - top
            
            // 只有在尺寸真正变化时才重新布局
            if (currentWidth > 0 && currentHeight > 0 && 
                (currentWidth != lastWidth || currentHeight != lastHeight)) {
                lastWidth = currentWidth
                lastHeight = currentHeight
                updateBoard()
            }
        }
        
        // 初始化最高分显示
        updateHighScore()
        
        // 设置关闭处理
        dialog?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                // Back is acted on only at key-up, and consuming that event keeps the dialog's
                // default back handling from running, so every Back press goes through
                // confirmClose.
                confirmClose()
                true
            } else {
                false
            }
        }
        
        // 设置按钮点击事件
        view.findViewById<MaterialButton>(R.id.btn_new_game).setOnClickListener {
            // 先保存当前游戏记录
            if (!gameOver) saveGameRecord(false)
            // 然后重新开始游戏
            restartGame()
        }
        
        // The close button dismisses directly, without the confirmation that Back and cancel go
        // through.
        view.findViewById<MaterialButton>(R.id.btn_close).setOnClickListener {
            performClose()
        }
        
        view.findViewById<MaterialButton>(R.id.btn_undo).setOnClickListener {
            undoMove()
        }
        
        view.findViewById<MaterialButton>(R.id.btn_hint).setOnClickListener {
            showHint()
        }
        
        // 设置滑动手势
        gestureDetector = GestureDetector(requireContext(), object : GestureDetector.SimpleOnGestureListener() {
            // Both thresholds are raw values with no density scaling: 50 pixels of travel and a
            // fling velocity of 50 pixels per second.
            private val SWIPE_THRESHOLD = 50
            private val SWIPE_VELOCITY_THRESHOLD = 50
            
            // Returning true here makes the detector report the down event as consumed, so the
            // touch listener keeps the container receiving the move and up events that a fling
            // needs.
            override fun onDown(e: MotionEvent): Boolean = true
            
            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                // With no start event there is no direction to measure, so the fling is ignored.
                if (e1 == null) return false
                
                val diffX = e2.x - e1.x
                val diffY = e2.y - e1.y
                
                println("2048滑动检测: diffX=$diffX, diffY=$diffY, velocityX=$velocityX, velocityY=$velocityY")
                
                return when {
                    // The larger axis picks the direction, and only that axis's thresholds are
                    // checked. For example, diffX -120 and diffY 40 is a left swipe, while equal
                    // magnitudes fall to the vertical branch.
                    abs(diffX) > abs(diffY) -> {
                        if (abs(diffX) > SWIPE_THRESHOLD && abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                            if (diffX > 0) {
                                println("2048: 向右滑动")
                                // The snapshot is taken before the move, even when the move
                                // changes nothing. The move methods change board in place and
                                // return whether any tile slid or merged; only a true result leads
                                // to a new tile, a redraw, a score update and the end check.
                                if (!gameOver) saveBoardState()
                                if (!gameOver && moveRight()) {
                                    addRandomTile()
                                    updateBoard()
                                    updateScore()
                                    checkGameState()
                                }
                            } else {
                                println("2048: 向左滑动")
                                if (!gameOver) saveBoardState()
                                if (!gameOver && moveLeft()) {
                                    addRandomTile()
                                    updateBoard()
                                    updateScore()
                                    checkGameState()
                                }
                            }
                            // Returns true once the thresholds pass, whether or not the board
                            // changed or the game was over.
                            true
                        } else false
                    }
                    else -> {
                        if (abs(diffY) > SWIPE_THRESHOLD && abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                            if (diffY > 0) {
                                println("2048: 向下滑动")
                                if (!gameOver) saveBoardState()
                                if (!gameOver && moveDown()) {
                                    addRandomTile()
                                    updateBoard()
                                    updateScore()
                                    checkGameState()
                                }
                            } else {
                                println("2048: 向上滑动")
                                if (!gameOver) saveBoardState()
                                if (!gameOver && moveUp()) {
                                    addRandomTile()
                                    updateBoard()
                                    updateScore()
                                    checkGameState()
                                }
                            }
                            true
                        } else false
                    }
                }
            }
        })
        
        // 触摸监听
        gameBoardContainer.setOnTouchListener { v, event ->
            val consumed = gestureDetector.onTouchEvent(event)
            if (consumed) {
                return@setOnTouchListener true
            }
            false
        }

        gameBoardContainer.isClickable = true
        gameBoardContainer.isFocusable = true
        println("2048手势监听器已设置")
        
        // 添加夜间模式检测
        val context = context
        if (context != null) {
            val isNightMode = ThemeUtils.isNightModeEnabled(context)
            
            // 应用主题到2048对话框
            applyTheme(view, isNightMode)
        }
        
        // 延迟初始化游戏，确保容器已经布局完成
        view.post {
            // Posting runs initGame on a later pass of the main thread's queue rather than now; if
            // the container still has no size then, updateBoard keeps reposting itself until it
            // does.
            initGame()
        }
    }
    
    /**
     * Sets day or night colors on the card, the main layout and the button text. In night mode the
     * instruction and score text also turn grey, while in day mode those two keep the colors the
     * layout gives them.
     */
    private fun applyTheme(rootView: View, isNightMode: Boolean) {
        val cardRoot = rootView.findViewById<MaterialCardView>(R.id.card_root)
        val mainLayout = rootView.findViewById<LinearLayout>(R.id.main_layout)
        
        if (isNightMode) {
            // 夜间模式：使用深色背景
            val darkBackground = Color.parseColor("#1E1E1E")
            
            // 设置卡片背景
            cardRoot?.setCardBackgroundColor(darkBackground)
            
            // 设置主布局背景
            mainLayout?.setBackgroundColor(darkBackground)
            
            // 设置说明文字为浅色
            tvInstructions.setTextColor(Color.parseColor("#B0B0B0"))
            tvScore.setTextColor(Color.parseColor("#B0B0B0"))
        } else {
            // 日间模式：保持白色背景
            val lightBackground = Color.WHITE
            
            // 设置卡片背景
            cardRoot?.setCardBackgroundColor(lightBackground)
            
            // 设置主布局背景
            mainLayout?.setBackgroundColor(lightBackground)
        }
        
        // 按钮文字：夜间模式为白色，日间模式为黑色
        val textColor = if (isNightMode) Color.WHITE else Color.BLACK
        
        rootView.findViewById<MaterialButton>(R.id.btn_new_game)?.setTextColor(textColor)
        rootView.findViewById<MaterialButton>(R.id.btn_undo)?.setTextColor(textColor)
        rootView.findViewById<MaterialButton>(R.id.btn_hint)?.setTextColor(textColor)
        rootView.findViewById<MaterialButton>(R.id.btn_close)?.setTextColor(textColor)
        
        println("2048对话框主题已应用: ${if (isNightMode) "夜间模式" else "日间模式"}")
    }
    
    /**
     * Starts a game from scratch: a fresh array of zeros replaces board, the flags and score are
     * reset, two tiles are placed, and the grid and score are drawn.
     */
    private fun initGame() {
        // 初始化空网格
        board = Array(4) { IntArray(4) { 0 } }
        score = 0
        gameOver = false
        won2048 = false
        
        // 游戏板背景 - 移除圆角
        gameBoard.background = null
        
        // 添加两个初始数字
        addRandomTile()
        // The two tiles always land on different cells, because the second call chooses only among
        // cells that are still zero.
        addRandomTile()
        
        updateBoard()
        updateScore()
    }
    
    /**
     * Collects every zero cell and fills one chosen at random. After any move that returned true
     * at least one cell is zero, because a slide leaves its old cell empty and a merge empties one
     * cell, so a tile is always placed during play.
     */
    private fun addRandomTile() {
        val emptyCells = mutableListOf<Pair<Int, Int>>()
        for (i in 0..3) {
            for (j in 0..3) {
                if (board[i][j] == 0) {
                    emptyCells.add(Pair(i, j))
                }
            }
        }
        
        if (emptyCells.isNotEmpty()) {
            val (i, j) = emptyCells.random()
            // 90%概率为2，10%概率为4
            board[i][j] = if (Random.nextDouble() < 0.9) 2 else 4
        }
    }
    
    /**
     * Removes every cell view and builds 16 new TextViews from board on each call, so it must run
     * after every change to board; each view is placed by its row and column spec.
     */
    fun updateBoard() {
        gameBoard.removeAllViews()
        
        val containerWidth = gameBoardContainer.width
        val containerHeight = gameBoardContainer.height
        
        // 如果容器尺寸为0，延迟重试
        if (containerWidth == 0 || containerHeight == 0) {
            println("2048: 容器尺寸为0,延迟调用 updateBoard")
            // The retry is posted rather than looped, so it runs after later messages on the main
            // thread, and it keeps reposting while either dimension is 0.
            gameBoardContainer.post { updateBoard() }
            return
        }
        
        // 计算游戏板的正方形大小 - 使用容器的较小边作为基准
        val maxSquareSize = minOf(containerWidth, containerHeight)
        
        // 为预留一些padding和margin
        val padding = (8 * resources.displayMetrics.density).toInt() // 8dp padding
        // For a container of 1080 by 1500 pixels at density 2.75, padding is 22, availableSize is
        // 1080 - 44 = 1036, and cellSize is (1036 - 32) / 4 = 251 pixels.
        val availableSize = maxSquareSize - padding * 2
        
        // 计算每个格子的实际大小（考虑GridLayout的间距）
        val totalMargins = 32 // 每行4个格子，每个格子左右各4px
        // 32 is four cells times 4 pixels of margin on each side. Integer division drops the
        // remainder, so the cells can total slightly less than availableSize.
        val cellSize = (availableSize - totalMargins) / 4
        
        println("2048: 容器=${containerWidth}x${containerHeight}, 可用=${availableSize}, 格子=${cellSize}")
        
        // 创建游戏板格子
        val isNightMode = ThemeUtils.isNightModeEnabled(requireContext())
        
        for (i in 0..3) {
            for (j in 0..3) {
                val textView = TextView(requireContext()).apply {
                    layoutParams = GridLayout.LayoutParams().apply {
                        width = cellSize
                        height = cellSize
                        rowSpec = GridLayout.spec(i)
                        columnSpec = GridLayout.spec(j)
                        setMargins(4, 4, 4, 4)
                    }
                    gravity = Gravity.CENTER
                    
                    // Values of 1024 and above use the smaller text size; all smaller values,
                    // including empty cells, use 24.
                    textSize = if (board[i][j] >= 1024) 18f else 24f
                    // 根据数值设置文字颜色
                    val getTextColor = if (board[i][j] >= 8) Color.WHITE else Color.parseColor("#776E65")
                    setTextColor(getTextColor)
                    
                    // Any value missing from colorMap, such as 4096, falls back to the same color
                    // as an empty cell.
                    val colorHex = colorMap[board[i][j]] ?: "#CDC1B4"
                    setBackgroundColor(Color.parseColor(colorHex))
                    
                    text = if (board[i][j] == 0) "" else board[i][j].toString()
                    
                    // 设置格子背景
                    val backgroundDrawable = requireContext().getDrawable(R.drawable.circle_background_primary)
                    backgroundDrawable?.setTint(Color.parseColor(colorHex))
                    background = backgroundDrawable
                }
                gameBoard.addView(textView)
            }
        }
        
        println("2048: 已添加 ${gameBoard.childCount} 个格子到GameBoard")
    }
    
    fun updateScore() {
        tvScore.text = "分数: $score"
    }
    
    /**
     * Reads the stored best score from the game_2048_records preferences under the key high_score;
     * a stored 0 and a missing key both display as --. Returns without changes when the fragment
     * has no context.
     */
    private fun updateHighScore() {
        val context = context ?: return
        val sharedPrefs = context.getSharedPreferences("game_2048_records", Context.MODE_PRIVATE)
        val highScore = sharedPrefs.getInt("high_score", 0)
        tvHighScore.text = "最高: ${if (highScore == 0) "--" else highScore.toString()}"
        
        println("2048历史最高分数显示已更新: ${highScore}分")
    }
    
    /**
     * Called by the New Game button, which first calls saveGameRecord(false) unless gameOver is
     * set, and by the play-again button in the game-over dialog, whose path has already saved.
     * Unlike initGame, it posts updateBoard instead of calling it directly.
     */
    fun restartGame() {
        gameOver = false // 重置游戏状态，允许继续游戏
        won2048 = false
        score = 0
        board = Array(4) { IntArray(4) { 0 } }
        addRandomTile()
        addRandomTile()
        updateScore()
        gameBoardContainer.post { updateBoard() }
    }
    
    
    /**
     * Copies each value into the existing previousBoard rows, so the snapshot never shares arrays
     * with board, even after board is replaced.
     */
    private fun saveBoardState() {
        for (i in 0..3) {
            for (j in 0..3) {
                previousBoard[i][j] = board[i][j]
            }
        }
        previousScore = score
    }
    
    private fun undoMove() {
        android.widget.Toast.makeText(requireContext(), "暂不支持", android.widget.Toast.LENGTH_SHORT).show()
    }

    private fun showHint() {
        android.widget.Toast.makeText(requireContext(), "暂不支持", android.widget.Toast.LENGTH_SHORT).show()
    }
    
    /**
     * Scans each row from column 1 rightward, sliding each tile to the leftmost free cell and then
     * merging it with an equal left neighbour if that row has not merged yet. For example, the row
     * 2,2,2,2 becomes 4,2,2,0 with score +4, because the merged flag blocks the second pair.
     */
    private fun moveLeft(): Boolean {
        var moved = false
        for (i in 0..3) {
            var merged = false  // 每行只允许合并一次
            for (j in 1..3) {
                if (board[i][j] != 0) {
                    var pos = j
                    // 向左移动到最远的空位
                    while (pos > 0 && board[i][pos - 1] == 0) {
                        board[i][pos - 1] = board[i][pos]
                        board[i][pos] = 0
                        pos--
                        moved = true
                    }
                    // 与左侧相同数字合并
                    if (pos > 0 && board[i][pos - 1] == board[i][pos] && !merged) {
                        board[i][pos - 1] *= 2
                        score += board[i][pos - 1]
                        board[i][pos] = 0
                        moved = true
                        merged = true
                    }
                }
            }
        }
        return moved
    }
    
    /**
     * Mirror of moveLeft, scanning columns from 2 down to 0. For example, the row 0,2,2,4 becomes
     * 0,0,4,4 with score +4: the 2 in column 2 cannot merge with the 4, then the 2 in column 1
     * merges into it.
     */
    private fun moveRight(): Boolean {
        var moved = false
        for (i in 0..3) {
            var merged = false  // 每行只允许合并一次
            for (j in 2 downTo 0) {
                if (board[i][j] != 0) {
                    var pos = j
                    // 向右移动到最远的空位
                    while (pos < 3 && board[i][pos + 1] == 0) {
                        board[i][pos + 1] = board[i][pos]
                        board[i][pos] = 0
                        pos++
                        moved = true
                    }
                    // 与右侧相同数字合并
                    if (pos < 3 && board[i][pos + 1] == board[i][pos] && !merged) {
                        board[i][pos + 1] *= 2
                        score += board[i][pos + 1]
                        board[i][pos] = 0
                        moved = true
                        merged = true
                    }
                }
            }
        }
        return moved
    }
    
    /**
     * Same algorithm as moveLeft, applied to each column with tiles travelling toward row 0; each
     * column allows one merge.
     */
    private fun moveUp(): Boolean {
        var moved = false
        for (j in 0..3) {
            var merged = false  // 每列只允许合并一次
            for (i in 1..3) {
                if (board[i][j] != 0) {
                    var pos = i
                    // 向上移动到最远的空位
                    while (pos > 0 && board[pos - 1][j] == 0) {
                        board[pos - 1][j] = board[pos][j]
                        board[pos][j] = 0
                        pos--
                        moved = true
                    }
                    // 与上方相同数字合并
                    if (pos > 0 && board[pos - 1][j] == board[pos][j] && !merged) {
                        board[pos - 1][j] *= 2
                        score += board[pos - 1][j]
                        board[pos][j] = 0
                        moved = true
                        merged = true
                    }
                }
            }
        }
        return moved
    }
    
    /**
     * Same algorithm as moveRight, applied to each column with tiles travelling toward row 3;
     * columns are scanned from row 2 upward.
     */
    private fun moveDown(): Boolean {
        var moved = false
        for (j in 0..3) {
            var merged = false  // 每列只允许合并一次
            for (i in 2 downTo 0) {
                if (board[i][j] != 0) {
                    var pos = i
                    // 向下移动到最远的空位
                    while (pos < 3 && board[pos + 1][j] == 0) {
                        board[pos + 1][j] = board[pos][j]
                        board[pos][j] = 0
                        pos++
                        moved = true
                    }
                    // 与下方相同数字合并
                    if (pos < 3 && board[pos + 1][j] == board[pos][j] && !merged) {
                        board[pos + 1][j] *= 2
                        score += board[pos + 1][j]
                        board[pos][j] = 0
                        moved = true
                        merged = true
                    }
                }
            }
        }
        return moved
    }
    
    /**
     * Runs after each successful move. The win check comes first and returns after showing its
     * dialog, so on a board that has a 2048 and no moves left, that call handles only the win.
     */
    private fun checkGameState() {
        // 检查是否达到2048
        for (i in 0..3) {
            for (j in 0..3) {
                // The first tile equal to 2048 triggers this once per game; later moves do not
                // show the dialog or call saveGameRecord(true) again.
                if (board[i][j] == 2048 && !won2048) {
                    won2048 = true
                    // Setting gameOver at once stops swipes while the win dialog is open; both of
                    // its buttons clear it again, so play continues with won2048 still true.
                    gameOver = true
                    
                    // 保存游戏记录
                    saveGameRecord(true)
                    
                    // 显示达到2048提示，提供+5exp选择
                    val context = context ?: return
                    val builder = AlertDialog.Builder(context)
                    builder.setTitle("🎉 恭喜你！")
                    builder.setMessage("成功达到2048！\n得分: ${score}\n已自动记录智力活动")
                    builder.setPositiveButton("+5EXP") { _, _ ->
                        gameOver = false
                        // +5exp 奖励（已自动记录活动）
                        val experienceValue = 5
                        
                        // experienceValue is only logged here; the 5 points are requested by
                        // saveGameRecord(true) above.
                        android.util.Log.d("2048", "🎮 2048玩家选择 +${experienceValue}EXP (得分: $score)")
                    }
                    builder.setNegativeButton("知道了") { _, _ ->
                        gameOver = false
                        android.util.Log.d("2048", "🎮 2048玩家选择知道了 (得分: $score)")
                    }
                    // The dialog cannot be cancelled, so it closes only through one of its two
                    // buttons, and each of them clears gameOver.
                    builder.setCancelable(false)
                    builder.show()
                    
                    return
                }
            }
        }
        
        // 检查是否还有空格子或可以合并
        var hasEmpty = false
        // Each loop breaks at the first zero found; any empty cell means a move is still possible.
        for (i in 0..3) {
            for (j in 0..3) {
                if (board[i][j] == 0) {
                    hasEmpty = true
                    break
                }
            }
            if (hasEmpty) break
        }
        
        if (!hasEmpty) {
            var canMerge = false
            for (i in 0..3) {
                for (j in 0..3) {
                    // On a full board, comparing each cell with its right and lower neighbours
                    // covers every adjacent pair. For example, rows alternating 2,4,2,4 and
                    // 4,2,4,2 have no equal pair, so the game ends.
                    if (j < 3 && board[i][j] == board[i][j + 1]) {
                        canMerge = true
                        break
                    }
                    if (i < 3 && board[i][j] == board[i + 1][j]) {
                        canMerge = true
                        break
                    }
                }
                if (canMerge) break
            }
            
            if (!canMerge) {
                // 游戏结束
                gameOver = true
                
                // 保存历史最高分数
                val context = context ?: return
                // The high score is saved here and saved again inside saveGameRecord below.
                Game2048RecordManager.saveHighScore(context, score)
                
                // 更新显示
                updateHighScore()
                
                // 保存游戏记录
                saveGameRecord(false)
                
                // 显示结束提示，提供不同exp选择
                val builder = AlertDialog.Builder(context)
                builder.setTitle("训练结束")
                builder.setMessage("得分: ${score}\n已自动记录智力活动")
                
                // 根据得分提供不同的exp选择
                val expValue = when {
                    // Same tiers as saveGameRecord: a score of 1200 gives 3, 700 gives 2 and 300
                    // gives 1. This value sets only the button label and the log; the experience
                    // itself is added by saveGameRecord.
                    score >= 1000 -> 3
                    score >= 500 -> 2
                    else -> 1
                }
                
                // After this button the game stays over: gameOver remains true, swipes do nothing,
                // and closing needs no confirmation until New Game is pressed.
                builder.setPositiveButton("+${expValue}EXP") { _, _ ->
                    // 根据得分给不同exp（已自动记录活动）
                    android.util.Log.d("2048", "🎮 2048玩家选择 +${expValue}EXP (得分: $score, 历史最高: ${Game2048RecordManager.getHighScore(requireContext())})")
                }
                builder.setNegativeButton("再来一局") { _, _ ->
                    android.util.Log.d("2048", "🎮 2048玩家选择再来一局 (得分: $score)")
                    // The record was already saved above, and restartGame clears gameOver, so play
                    // resumes immediately.
                    restartGame()
                }
                builder.setCancelable(false)
                builder.show()
            }
        }
    }
    
    /**
     * Saves the high score and refreshes its label synchronously. It then adds intelligence
     * experience in a coroutine on the fragment's lifecycleScope, with the description and amount
     * chosen from reached2048 and score. That description is also the text ToolIconMapper maps to
     * an icon.
     */
    private fun saveGameRecord(reached2048: Boolean) {
        val context = context ?: return
        
        // 保存历史最高分数
        Game2048RecordManager.saveHighScore(context, score)
        
        // 更新显示
        updateHighScore()
        
        // 记录智力活动和经验值
        lifecycleScope.launch {
            // Any Exception from ToolIconMapper or ExperienceManager is caught and printed, so a
            // failed record does not end the coroutine with an error.
            try {
                val activityDescription = if (reached2048) {
                    "完成2048，达到2048，得分${score}"
                } else {
                    "2048挑战，得分${score}"
                }
                
                // 根据得分和是否达到2048给予不同的经验值
                val expValue = if (reached2048) {
                    5
                } else {
                    when {
                        score >= 1000 -> 3
                        score >= 500 -> 2
                        else -> 1
                    }
                }
                // 将工具名称映射为图标名
                val toolIcon = ToolIconMapper.getToolIcon(activityDescription)
                ExperienceManager.addExperience(
                    context, AttributeType.INTELLIGENCE, activityDescription, expValue, toolIcon)
            } catch (e: Exception) {
                println("保存活动记录失败: ${e.message}")
            }
        }
    }
    
    /**
     * Cancellation of the dialog is routed to the same confirmation as the Back key.
     */
    override fun onCancel(dialog: DialogInterface) {
        confirmClose()
    }
    
    /**
     * A finished game closes at once. Otherwise a dialog asks first, and its cancel button leaves
     * the game as it was. Without a context nothing happens.
     */
    fun confirmClose() {
        // 如果游戏已经结束，直接关闭
        if (gameOver) {
            performClose()
            return
        }
        
        // 否则询问用户是否确定要关闭
        val context = context ?: return
        val builder = AlertDialog.Builder(context)
        builder.setTitle("确认关闭")
        builder.setMessage("尚未完成，确定要关闭吗？")
        builder.setPositiveButton("确定") { _, _ ->
            performClose()
        }
        builder.setNegativeButton("取消", null)
        builder.show()
    }
    
    /**
     * Dismisses without calling saveGameRecord, so an unfinished game closed through this path is
     * not recorded.
     */
    private fun performClose() {
        // 关闭弹窗
        dismiss()
    }
}
