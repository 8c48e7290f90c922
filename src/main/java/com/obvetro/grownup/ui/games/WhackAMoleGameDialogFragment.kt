/*
 * Hosts the whack-a-mole game in a bottom-anchored dialog and holds all the game state that the
 * runnables and the agility-saving extension read and write. onViewCreated binds the views,
 * restores the saved difficulty through applyDifficulty, and then calls buildGrid, which fills the
 * moles list with cells. The start button calls startGame, which posts StartGameRunnable and
 * SpawnMolesRunnable on the shared main-looper handler. Those runnables change totalCount, running
 * and activeMoles; at the end, StartGameRunnable calls refreshRecordViews and saveAgilityActivity,
 * which posts showGameResultDialog. onDestroyView removes everything still posted on the handler.
 */
package com.obvetro.grownup.ui.games

import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.material.button.MaterialButton
import com.obvetro.grownup.utils.WhackAMoleRecordManager

/**
 * 打地鼠小游戏对话框
 * 使用 GridLayout 构建 NxN 网格（随难度为 3x3、4x4、5x5），地鼠随机出现在空闲的格子中。
 */
class WhackAMoleGameDialogFragment : DialogFragment() {

    // 游戏状态
    var totalCount = 0
    /**
     * Both counters are reset by startGame; hitCount divided by totalCount, times 100, is the
     * hit-rate percentage shown and saved.
     */
    var hitCount = 0
    /**
     * Gates both runnables: once it is false, the spawner returns without rescheduling and the
     * countdown takes its end branch.
     */
    var running = false
    /**
     * Holds the grid cell FrameLayouts in row-major order, as built by buildGrid; spawned mole
     * views are added to these cells as children.
     */
    val moles = mutableListOf<FrameLayout>()
    // 跟踪地鼠及其隐藏回调，支持未点中时消失
    val activeMoles = mutableMapOf<ImageView, Runnable>()

    // 游戏时长（秒）和难度
    var remainingSeconds = 45
    /**
     * Only 1, 2 and 3 have settings in applyDifficulty; the chosen value is also persisted under
     * the "difficulty" preference key.
     */
    var difficulty = 1 // 1=初级, 2=中级, 3=高级
    /**
     * These defaults last only until applyDifficulty runs with 1, 2 or 3, which overwrites all
     * four of them; any other difficulty leaves them in place.
     */
    var minSpawnInterval = 400L // 最小出现间隔（毫秒）
    var maxSpawnInterval = 800L // 最大出现间隔（毫秒）
    var moleDuration = 900L // 地鼠停留时间（毫秒）
    var maxActiveMoles = 2 // 最大同时活跃地鼠数

    // 网格大小 NxN：对应 3x3, 4x4, 5x5
    var gridSize = 3

    // 视图
    lateinit var gameContainer: SquareFrameLayout
    lateinit var tvStatus: TextView
    lateinit var tvTimer: TextView
    lateinit var tvScore: TextView
    lateinit var tvHitRate: TextView
    lateinit var chipGroupDifficulty: com.google.android.material.chip.ChipGroup
    lateinit var chipEasy: com.google.android.material.chip.Chip
    lateinit var chipMedium: com.google.android.material.chip.Chip
    lateinit var chipHard: com.google.android.material.chip.Chip
    lateinit var tvBestHitRate: TextView
    lateinit var tvTodayBestHitRate: TextView
    lateinit var tvAverageHitRate: TextView
    lateinit var tvInstructions: TextView
    lateinit var btnStart: MaterialButton

    // 主线程 Handler，用于计时和地鼠调度
    val handler = android.os.Handler(Looper.getMainLooper())

    /**
     * setStyle has to be called before the dialog is created, which is why it runs here rather
     * than in onCreateDialog.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 设置为底部弹出样式
        setStyle(STYLE_NORMAL, com.obvetro.grownup.R.style.BottomSheetDialogStyle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // 设置对话框窗口样式
        dialog.window?.apply {
            // 移除默认的背景
            setBackgroundDrawableResource(android.R.color.transparent)
            // 设置背景变暗
            setDimAmount(0.7f)
            // 允许绘制系统栏背景，取消导航栏半透明
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // The window is configured here, before the dialog is shown; onStart later sets its
            // size and gravity.
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }

        // 设置对话框不可取消（点击外部不关闭）
        dialog.setCanceledOnTouchOutside(false)

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(com.obvetro.grownup.R.layout.dialog_whack_a_mole_game, container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 初始化视图（在 onViewCreated 中操作 view，更安全）
        gameContainer = view.findViewById(com.obvetro.grownup.R.id.game_container)
        tvStatus = view.findViewById(com.obvetro.grownup.R.id.tv_status)
        tvTimer = view.findViewById(com.obvetro.grownup.R.id.tv_timer)
        tvScore = view.findViewById(com.obvetro.grownup.R.id.tv_score)
        tvHitRate = view.findViewById(com.obvetro.grownup.R.id.tv_hit_rate)
        chipGroupDifficulty = view.findViewById(com.obvetro.grownup.R.id.chip_group_difficulty)
        chipEasy = view.findViewById(com.obvetro.grownup.R.id.chip_easy)
        chipMedium = view.findViewById(com.obvetro.grownup.R.id.chip_medium)
        chipHard = view.findViewById(com.obvetro.grownup.R.id.chip_hard)
        tvBestHitRate = view.findViewById(com.obvetro.grownup.R.id.tv_best_hit_rate)
        tvTodayBestHitRate = view.findViewById(com.obvetro.grownup.R.id.tv_today_best_hit_rate)
        tvAverageHitRate = view.findViewById(com.obvetro.grownup.R.id.tv_average_hit_rate)
        tvInstructions = view.findViewById(com.obvetro.grownup.R.id.tv_instructions)
        btnStart = view.findViewById(com.obvetro.grownup.R.id.btn_start)

        // 恢复用户上次选择的难度
        context?.let { ctx ->
            val prefs = ctx.getSharedPreferences("whack_a_mole_records", android.content.Context.MODE_PRIVATE)
            // Defaults to easy when nothing is stored. applyDifficulty has to run before buildGrid
            // further down so that the grid uses the matching gridSize.
            difficulty = prefs.getInt("difficulty", 1)
            applyDifficulty(difficulty)

            // 更新Chip勾选状态
            when (difficulty) {
                // The chips are checked here, before any checked-state listener is attached below,
                // so restoring the selection does not trigger one.
                1 -> chipEasy.isChecked = true
                2 -> chipMedium.isChecked = true
                3 -> chipHard.isChecked = true
            }

            // 应用日夜间模式的Chip样式
            val isNightMode = com.obvetro.grownup.ui.theme.ThemeUtils.isNightModeEnabled(ctx)
            val primaryColor = com.obvetro.grownup.ui.theme.ThemeUtils.getPrimaryColor(ctx)

            // 定义颜色（确保在所有Android API级别都能正确显示文字）
            val backgroundColor = if (isNightMode) Color.parseColor("#2A2A2A") else Color.parseColor("#F5F5F5")
            // Explicit text colors are set for night and day so the chip labels contrast with the
            // chosen backgrounds.
            val textColor = if (isNightMode) Color.WHITE else Color.BLACK
            val strokeColor = if (isNightMode) Color.parseColor("#666666") else Color.parseColor("#CCCCCC")

            // 应用到每个Chip
            listOf(chipEasy, chipMedium, chipHard).forEach { chip ->
                // 设置背景色
                chip.chipBackgroundColor = ColorStateList.valueOf(backgroundColor)

                // 设置文字颜色（关键！确保所有API级别都生效）
                chip.setTextColor(textColor)

                // 设置描边颜色（使用状态选择器）
                val strokeColorStateList = ColorStateList(
                    arrayOf(
                        intArrayOf(android.R.attr.state_checked), // 选中状态
                        intArrayOf() // 默认状态
                    ),
                    intArrayOf(
                        primaryColor, // 选中时使用主题色
                        strokeColor   // 默认状态使用描边色
                    )
                )
                // The checked entry is listed first because a ColorStateList returns the first
                // matching state set, and the empty set matches every state. A checked chip
                // therefore gets primaryColor and an unchecked one gets strokeColor.
                chip.chipStrokeColor = strokeColorStateList

                // 确保勾选图标颜色正确
                try {
                    // A failure here is only logged, and the forEach goes on to style the
                    // remaining chips.
                    chip.setCheckedIconTint(ColorStateList.valueOf(textColor))
                    chip.setChipIconTint(ColorStateList.valueOf(textColor))
                } catch (e: Exception) {
                    println("设置眼手配练习chip勾勾颜色失败: ${e.message}")
                }
            }

            println("眼手配练习Chip主题已应用: ${if (isNightMode) "夜间模式" else "日间模式"}")
        }

        // buildGrid relies on the gridSize set by applyDifficulty above; refreshRecordViews shows
        // the records for the restored difficulty.
        buildGrid()
        refreshRecordViews()

        // 设置难度切换监听器
        chipGroupDifficulty.setOnCheckedStateChangeListener { _, checkedIds ->
            // 根据选中的Chip设置难度
            val newDifficulty = when {
                checkedIds.contains(com.obvetro.grownup.R.id.chip_easy) -> 1
                checkedIds.contains(com.obvetro.grownup.R.id.chip_medium) -> 2
                checkedIds.contains(com.obvetro.grownup.R.id.chip_hard) -> 3
                else -> 1
            }

            if (newDifficulty != difficulty) {
                difficulty = newDifficulty
                // 应用新难度设置
                applyDifficulty(difficulty)

                // 保存选择到SharedPreferences
                context?.let { ctx ->
                    val prefs = ctx.getSharedPreferences("whack_a_mole_records", android.content.Context.MODE_PRIVATE)
                    prefs.edit().putInt("difficulty", difficulty).apply()
                }

                // 更新记录显示
                refreshRecordViews()
            }
        }
        chipGroupDifficulty.setOnCheckedStateChangeListener(WhackAMoleDifficultyListener(this))

        view.findViewById<MaterialButton>(com.obvetro.grownup.R.id.btn_close).setOnClickListener {
            dialog?.dismiss()
        }
        view.findViewById<MaterialButton>(com.obvetro.grownup.R.id.btn_close).setOnClickListener(WhackAMoleClickListener(this, 0))
        // startGame ignores the click if a round is already running.
        btnStart.setOnClickListener {
            startGame()
        }

        // 应用对话框样式（日夜间模式适配）
        context?.let { ctx ->
            val isNightMode = com.obvetro.grownup.ui.theme.ThemeUtils.isNightModeEnabled(ctx)
            val primaryColor = com.obvetro.grownup.ui.theme.ThemeUtils.getPrimaryColor(ctx)

            // 找到卡片和主布局
            val cardRoot = view.findViewById<com.google.android.material.card.MaterialCardView>(com.obvetro.grownup.R.id.card_root)
            val mainLayout = view.findViewById<LinearLayout>(com.obvetro.grownup.R.id.main_layout)

            // 设置背景色
            if (isNightMode) {
                // 夜间模式：深色背景
                cardRoot?.setCardBackgroundColor(Color.parseColor("#1E1E1E"))
                mainLayout?.setBackgroundColor(Color.parseColor("#1E1E1E"))

                // 更新文字颜色
                tvTimer.setTextColor(Color.parseColor("#B0B0B0"))
                tvScore.setTextColor(Color.parseColor("#B0B0B0"))
                tvHitRate.setTextColor(Color.parseColor("#B0B0B0"))
                tvInstructions.setTextColor(Color.parseColor("#B0B0B0"))

            } else {
                // 日间模式：浅色背景
                cardRoot?.setCardBackgroundColor(Color.WHITE)
                mainLayout?.setBackgroundColor(Color.WHITE)
            }

            // 记录显示卡片（找到记录显示的LinearLayout）
            val recordsCard = view.findViewById<LinearLayout>(com.obvetro.grownup.R.id.main_layout)?.getChildAt(1) as? LinearLayout
            if (isNightMode) {
                recordsCard?.setBackgroundColor(Color.parseColor("#2A2A2A"))
                // 更新记录标签文字颜色
                recordsCard?.let { card ->
                    for (i in 0 until card.childCount) {
                        val child = card.getChildAt(i)
                        if (child is LinearLayout) {
                            // 找到标签TextView并更新颜色
                            val labelTextView = child.getChildAt(0) as? TextView
                            labelTextView?.setTextColor(Color.parseColor("#B0B0B0"))
                        }
                    }
                }
            } else {
                recordsCard?.setBackgroundColor(Color.parseColor("#F5F5F5"))
            }

            // 应用主题色到开始按钮
            view.findViewById<MaterialButton>(com.obvetro.grownup.R.id.btn_start)?.let { button ->
                // 设置按钮背景色为主题色
                button.setTextColor(Color.WHITE)
                // The start button is tinted with the theme's primary color in both modes, with
                // white text.
                button.setBackgroundTintList(ColorStateList.valueOf(primaryColor))
            }

            // 关闭按钮文字颜色
            view.findViewById<TextView>(com.obvetro.grownup.R.id.btn_close)?.setTextColor(
                if (isNightMode) Color.WHITE else Color.BLACK
            )

            println("眼手配练习对话框主题已应用: ${if (isNightMode) "夜间模式" else "日间模式"}")
        }
    }

    override fun onStart() {
        super.onStart()
        // 设置对话框为底部弹出样式
        dialog?.window?.let { window ->
            val displayMetrics = requireContext().resources.displayMetrics
            // The window is as tall as the full display height in pixels and anchored to the
            // bottom. This runs on every onStart, when the dialog window exists.
            window.setLayout(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                displayMetrics.heightPixels
            )
            // 设置对话框在底部
            window.setGravity(android.view.Gravity.BOTTOM)
            println("✅ 眼手配练习弹窗已设置为底部弹出样式，高度: ${displayMetrics.heightPixels}")
        }

        // 日夜间模式适配 - 设置主内容布局的背景色
        view?.let { dlgView ->
            val isNightMode = com.obvetro.grownup.ui.theme.ThemeUtils.isNightModeEnabled(requireContext())
            val backgroundColor = if (isNightMode) Color.parseColor("#1E1E1E") else Color.WHITE

            // 设置卡片背景为透明，让内部LinearLayout的背景显示
            val cardRoot = dlgView.findViewById<com.google.android.material.card.MaterialCardView>(com.obvetro.grownup.R.id.card_root)
            // The card is flattened and made transparent so that the rounded drawable on
            // main_layout is what shows; this overrides the card color set in onViewCreated, since
            // onStart runs afterwards.
            cardRoot?.let { card ->
                card.cardElevation = 0f
                card.strokeWidth = 0
                card.radius = 0f  // 保持无圆角，让内部布局处理
                card.setCardBackgroundColor(Color.TRANSPARENT)
            }

            // 设置主内容布局的圆角背景
            val mainLayout = dlgView.findViewById<LinearLayout>(com.obvetro.grownup.R.id.main_layout)
            mainLayout?.background = com.obvetro.grownup.utils.DialogStyleUtils.createCardDrawable(
                requireContext(), backgroundColor, 24f  // 底部弹出样式使用较大圆角
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // running is cleared first so that any runnable still executing will neither repost itself
        // nor spawn.
        running = false
        startGameTask?.let { handler.removeCallbacks(it) }
        spawnMolesTask?.let { handler.removeCallbacks(it) }
        // 移除所有活动地鼠的隐藏回调
        activeMoles.values.forEach { handler.removeCallbacks(it) }
        activeMoles.clear()
        // Clears every remaining post on this handler, including the delayed result dialog from
        // saveAgilityActivity if it has not run yet.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Higher levels give a larger grid, shorter spawn gaps, shorter mole stays and more
     * simultaneous moles. Values outside 1 to 3 change nothing, and a new gridSize takes effect
     * only the next time buildGrid runs.
     */
    fun applyDifficulty(difficulty: Int) {
        when (difficulty) {
            1 -> {
                gridSize = 3
                minSpawnInterval = 250L // 出现间隔 0.25~0.5 秒
                maxSpawnInterval = 500L
                moleDuration = 700L // 地鼠停留0.7秒
                maxActiveMoles = 3 // 最多同时出现3个地鼠
                println("🎮 应用初级难度设置: 3x3网格")
            }
            2 -> {
                gridSize = 4
                minSpawnInterval = 200L // 出现间隔 0.2~0.4 秒
                maxSpawnInterval = 400L
                moleDuration = 600L // 地鼠停留0.6秒
                maxActiveMoles = 4 // 最多同时出现4个地鼠
                println("🎮 应用中级难度设置: 4x4网格")
            }
            3 -> {
                gridSize = 5
                minSpawnInterval = 150L // 出现间隔 0.15~0.35 秒
                maxSpawnInterval = 350L
                moleDuration = 500L // 地鼠停留0.5秒
                maxActiveMoles = 5 // 最多同时出现5个地鼠
                println("🎮 应用高级难度设置: 5x5网格")
            }
        }
    }

    fun buildGrid() {
        // Clearing the list and the container first means a rebuild discards the old cells along
        // with any moles inside them.
        moles.clear()
        gameContainer.removeAllViews()

        // 创建 GridLayout 用于容纳网格单元
        val grid = GridLayout(requireContext())
        grid.rowCount = gridSize
        grid.columnCount = gridSize
        grid.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )

        // 创建每个网格单元（单元作为视觉单元并负责定位洞口）
        val totalCells = gridSize * gridSize
        for (i in 0 until totalCells) {
            val cell = FrameLayout(requireContext())
            val lp = GridLayout.LayoutParams().apply {
                // A zero width and height combined with the weight-1f specs below let GridLayout
                // split the container evenly among all cells.
                width = 0
                height = 0
                // 使用权重使每个单元均分空间
                columnSpec = GridLayout.spec(i % gridSize, 1f)
                rowSpec = GridLayout.spec(i / gridSize, 1f)
                // These margins are in pixels, not dp.
                setMargins(4, 4, 4, 4)
            }
            cell.layoutParams = lp

            // 给单元背景：使一个轻量的圆背景以便视觉定位
            cell.setBackgroundResource(com.obvetro.grownup.R.drawable.shape_circle_gray)

            // 记录单元（后续交互可直接对单元 child 做动画）
            moles.add(cell)
            grid.addView(cell)
        }

        // 将 grid 添加到 gameContainer
        gameContainer.addView(grid)

    println("网格已生成: ${gridSize}x$gridSize, 共${moles.size}个洞, 容器保持正方形")
    }

    /**
     * Kept in fields so that the end branch and onDestroyView can remove them from the handler;
     * each startGame replaces them.
     */
    var startGameTask: StartGameRunnable? = null
    var spawnMolesTask: SpawnMolesRunnable? = null

    private fun startGame() {
        // Ignores a start while a round is in progress, so two countdown or spawn loops cannot run
        // at once.
        if (running) return

        totalCount = 0
        hitCount = 0
        // Called after the counters are reset, so the display shows 0.0%.
        updateHitRate()
        running = true
        btnStart.visibility = View.GONE
        tvInstructions.visibility = View.GONE

        // 开始倒计时
        remainingSeconds = 45
        // The countdown starts at 45, the same length the result dialog reports as fixed text.
        tvStatus.text = "游戏进行中"
        updateTimerText()

        // 启动游戏任务
        startGameTask = StartGameRunnable(this)
        spawnMolesTask = SpawnMolesRunnable(this)

        // Both tasks were assigned just above, so the non-null assertions hold. Spawning begins at
        // 500 ms, and the first countdown tick comes at 1000 ms.
        handler.postDelayed(startGameTask!!, 1000)
        handler.postDelayed(spawnMolesTask!!, 500)
    }

    fun updateHitRate() {
        // For example, 3 hits out of 4 spawns shows "75.0%".
        val rate = if (totalCount > 0) hitCount.toDouble() / totalCount * 100 else 0.0
        tvHitRate.text = String.format("%.1f%%", rate)
    }

    /**
     * 刷新记录显示
     */
    fun refreshRecordViews() {
        context?.let { ctx ->
            val bestStored = WhackAMoleRecordManager.getStoredBestHitRate(ctx, difficulty)
            val todayBest = WhackAMoleRecordManager.getTodayBestHitRate(ctx, difficulty)
            // An empty history gives 0.0 here, since average() of an empty list would return NaN.
            val average = WhackAMoleRecordManager.loadHistory(ctx, difficulty).let { if (it.isEmpty()) 0.0 else it.average() }

            tvBestHitRate.text = WhackAMoleRecordManager.formatHitRate(bestStored)
            tvTodayBestHitRate.text = WhackAMoleRecordManager.formatHitRate(todayBest)
            tvAverageHitRate.text = WhackAMoleRecordManager.formatHitRate(average)

            println("眼手配练习记录显示已更新[${WhackAMoleRecordManager.getDifficultyLabel(difficulty)}]: 历史最高=$bestStored%, 今日最高=$todayBest%, 平均=$average%")
        }
    }

    fun updateTimerText() {
        tvTimer.text = "${remainingSeconds}s"
    }

    /**
     * 显示游戏结果
     */
    fun showGameResultDialog(hitRate: Double, expEarned: Int, isNewRecord: Boolean, previousBest: Double) {
        // 确保在游戏结束后刷新记录显示
        refreshRecordViews()

        // 创建自定义结果对话框
        val resultDialog = Dialog(requireContext())
        resultDialog.setContentView(com.obvetro.grownup.R.layout.dialog_game_result)

        // 设置对话框样式
        resultDialog.window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            // The width is 85% of the screen width, so 918 px on a 1080 px wide display; the
            // height wraps the content.
            setLayout(
                (resources.displayMetrics.widthPixels * 0.85).toInt(),
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        // 填充数据
        resultDialog.findViewById<TextView>(com.obvetro.grownup.R.id.tv_result_title).text =
            if (isNewRecord) "🎉 恭喜！新纪录！" else "🎯 眼手配挑战完成"

        resultDialog.findViewById<TextView>(com.obvetro.grownup.R.id.tv_hit_rate).text =
            "击中率: ${String.format("%.1f%%", hitRate)}"

        // 统计时长（总是有效，默认为45秒）
        val statDuration = resultDialog.findViewById<TextView>(com.obvetro.grownup.R.id.tv_stat_duration)
        // Always 45 seconds, matching the countdown length set in startGame.
        statDuration.text = "时长：45秒"

        resultDialog.findViewById<TextView>(com.obvetro.grownup.R.id.tv_previous_best).text =
            if (previousBest > 0) {
                "历史最佳: ${String.format("%.1f%%", previousBest)}"
            } else {
                "首次挑战"
            }

        // 经验奖励
        if (expEarned > 0) {
            resultDialog.findViewById<TextView>(com.obvetro.grownup.R.id.tv_exp_earned).text =
                "+${expEarned} 经验"
        } else {
            resultDialog.findViewById<TextView>(com.obvetro.grownup.R.id.tv_exp_earned).text =
                "+0 经验"
        }

        // 难度信息
        resultDialog.findViewById<TextView>(com.obvetro.grownup.R.id.tv_difficulty).text =
            "难度: ${WhackAMoleRecordManager.getDifficultyLabel(difficulty)}"

    // 统计信息
    // 隐藏移动和双击指标（不在眼手配练习中显示）
    val statMovements = resultDialog.findViewById<TextView>(com.obvetro.grownup.R.id.tv_stat_movements)
    // The movement and double-click stats are hidden; their colors are still set further below.
    statMovements.visibility = View.GONE
    val statDoubleClicks = resultDialog.findViewById<TextView>(com.obvetro.grownup.R.id.tv_stat_double_clicks)
    statDoubleClicks.visibility = View.GONE

    // 隐藏平均移动时间（不在眼手配练习中显示）
    resultDialog.findViewById<TextView>(com.obvetro.grownup.R.id.tv_stat_avg_interval).visibility = View.GONE

        // 新纪录徽章
        val badge = resultDialog.findViewById<TextView>(com.obvetro.grownup.R.id.tv_new_record_badge)
        // Visibility is only ever switched on here, so for a non-record the badge keeps the
        // visibility its layout gives it.
        if (isNewRecord) {
            badge.visibility = View.VISIBLE
        }

        // 确定按钮
        resultDialog.findViewById<View>(com.obvetro.grownup.R.id.btn_result_ok).setOnClickListener {
            resultDialog.dismiss()
        }

        // 应用日夜间模式的背景样式
        context?.let { ctx ->
            val isNightMode = com.obvetro.grownup.ui.theme.ThemeUtils.isNightModeEnabled(ctx)

            // 找到卡片容器和内容容器
            val cardContainer = resultDialog.findViewById<com.google.android.material.card.MaterialCardView>(com.obvetro.grownup.R.id.card_root)
            val contentContainer = resultDialog.findViewById<LinearLayout>(com.obvetro.grownup.R.id.content_container)

            // 设置背景为透明，让内容容器的背景显示
            cardContainer?.setCardBackgroundColor(Color.TRANSPARENT)

            // 设置内容容器的圆角背景，使用对角渐变
            val backgroundColor = if (isNightMode) Color.parseColor("#2A2A2A") else Color.WHITE
            // A transparent card plus a rounded drawable on the content container makes the
            // container the visible surface, with a radius argument of 16f.
            contentContainer?.background = com.obvetro.grownup.utils.DialogStyleUtils.createCardDrawable(ctx, backgroundColor, 16f)

            // 更新文字颜色
            val titleColor = if (isNightMode) Color.WHITE else Color.BLACK
            val labelColor = if (isNightMode) Color.parseColor("#B0B0B0") else Color.parseColor("#757575")
            val hitRateColor = if (isNightMode) Color.parseColor("#64B5F6") else Color.parseColor("#2196F3")
            val expColor = if (isNightMode) Color.parseColor("#81C784") else Color.parseColor("#4CAF50")

            // 更新标题颜色
            resultDialog.findViewById<TextView>(com.obvetro.grownup.R.id.tv_result_title)?.setTextColor(titleColor)

            // 更新击中率颜色
            resultDialog.findViewById<TextView>(com.obvetro.grownup.R.id.tv_hit_rate)?.setTextColor(hitRateColor)

            // 更新标签颜色
            resultDialog.findViewById<TextView>(com.obvetro.grownup.R.id.tv_previous_best)?.setTextColor(labelColor)
            resultDialog.findViewById<TextView>(com.obvetro.grownup.R.id.tv_exp_earned)?.setTextColor(expColor)

            // 更新统计标签颜色
            resultDialog.findViewById<TextView>(com.obvetro.grownup.R.id.tv_stat_duration)?.setTextColor(titleColor)
            resultDialog.findViewById<TextView>(com.obvetro.grownup.R.id.tv_stat_movements)?.setTextColor(titleColor)
            resultDialog.findViewById<TextView>(com.obvetro.grownup.R.id.tv_stat_double_clicks)?.setTextColor(titleColor)
            resultDialog.findViewById<TextView>(com.obvetro.grownup.R.id.tv_stat_avg_interval)?.setTextColor(titleColor)

            // 确定按钮主题色
            resultDialog.findViewById<MaterialButton>(com.obvetro.grownup.R.id.btn_result_ok)?.let { btn ->
                val primaryColor = com.obvetro.grownup.ui.theme.ThemeUtils.getPrimaryColor(ctx)
                btn.backgroundTintList = ColorStateList.valueOf(primaryColor)
            }
        }

        // The result dialog is a separate Dialog and is not dismissed by onDestroyView; only its
        // OK button dismisses it.
        resultDialog.show()
    }

    companion object
}
