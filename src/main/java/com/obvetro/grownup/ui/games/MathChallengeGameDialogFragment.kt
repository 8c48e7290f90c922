/*
 * Runs a 60-second mental-arithmetic drill in a full-height dialog anchored to the bottom of the
 * screen. The start button resets the round and posts a timer runnable on a main-thread handler;
 * each answer tap scores the pick and draws the next question at once. generateQuestion and
 * checkAnswer share correctAnswer, score and isRunning, so isRunning must be true before a
 * question is drawn, and taps do nothing once it is false. Theme colours are set in onViewCreated
 * and set again in onStart, which runs later. saveIntelligenceActivity grants at most one
 * intelligence point per round and posts a delayed score feedback.
 */
package com.obvetro.grownup.ui.games

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.graphics.toColorInt
import androidx.lifecycle.lifecycleScope
import com.google.android.material.card.MaterialCardView
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.ExperienceManager
import com.obvetro.grownup.utils.MathChallengeRecordManager
import com.obvetro.grownup.utils.ToolIconMapper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.random.Random
import kotlinx.coroutines.launch

/**
 * Several views and state fields are left non-private, so code outside this class, such as the
 * timer runnable that is handed this fragment, can reach them.
 */
class MathChallengeGameDialogFragment : androidx.fragment.app.DialogFragment() {
    lateinit var tvQuestion: android.widget.TextView
    private lateinit var tvTimer: android.widget.TextView
    private lateinit var tvScore: android.widget.TextView
    private lateinit var tvBestScore: android.widget.TextView
    private lateinit var tvTodayBestScore: android.widget.TextView
    private lateinit var tvAverageScore: android.widget.TextView
    lateinit var tvInstructions: android.widget.TextView
    lateinit var btnStart: com.google.android.material.button.MaterialButton
    lateinit var btnAnswer1: com.google.android.material.button.MaterialButton
    lateinit var btnAnswer2: com.google.android.material.button.MaterialButton
    lateinit var btnAnswer3: com.google.android.material.button.MaterialButton
    lateinit var btnAnswer4: com.google.android.material.button.MaterialButton
    lateinit var cardQuestion: com.google.android.material.card.MaterialCardView

    @JvmField var score = 0
    var isRunning = false
    /**
     * Holds the result of the question now on screen. Only generateQuestion writes it and only
     * checkAnswer reads it. Between rounds it is stale but never compared, because checkAnswer
     * returns while isRunning is false.
     */
    private var correctAnswer = 0
    /**
     * Kept so that onDestroyView can remove this exact instance from the handler queue. A new
     * instance replaces it on every start.
     */
    var timerRunnable: Runnable? = null
    var remainingSeconds = 60
    /**
     * Bound to the main looper, so posted runnables, including the delayed feedback, run on the UI
     * thread and may touch views.
     */
    val handler = android.os.Handler(android.os.Looper.getMainLooper())

    /**
     * generateQuestion picks one of these uniformly and matches on the exact strings. A symbol
     * added here without a matching when branch falls to the else case, with an answer of 0.
     */
    private val operators = listOf("+", "-", "×", "÷")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect when called before the dialog is created, which is why it
        // sits in onCreate rather than later.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): android.app.Dialog {
        // Outside touches are blocked below, but the back key can still cancel the dialog, and
        // that cancel is routed through onCancel.
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.apply {
            // With a transparent window background, only the views' own backgrounds show, so the
            // rounded drawable set in onStart defines the visible shape.
            setBackgroundDrawableResource(android.R.color.transparent)
            setDimAmount(0.7f)  // 背景变暗程度为0.7
            addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            addFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
        // 强制设置对话框不可以触摸外部取消
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            // The window takes the full reported display height and is pinned to the bottom.
            // onStart runs again whenever the dialog returns to the foreground, so this layout is
            // reapplied each time.
            val screenHeight = requireContext().resources.displayMetrics.heightPixels
            setLayout(
                android.view.WindowManager.LayoutParams.MATCH_PARENT,
                screenHeight
            )
            setGravity(android.view.Gravity.BOTTOM)
            println("✅ 速算挑战弹窗已设置为底部弹出样式，高度: $screenHeight")
        }
        
        // 设置卡片样式
        val view = view
        // view is null when onCreateView produced nothing; in that case all card styling is
        // skipped.
        if (view != null) {
            // 应用主题
            val context = requireContext()
            val isNightMode = ThemeUtils.isNightModeEnabled(context)
            val cardBackgroundColor = if (isNightMode) {
                Color.parseColor("#1E1E1E")
            } else {
                // 白色
                Color.WHITE
            }
            
            // 用Material CardView作为根节点
            val cardRoot = view.findViewById<MaterialCardView>(R.id.card_root)
            if (cardRoot != null) {
                cardRoot.cardElevation = 0f // 取消阴影
                cardRoot.strokeWidth = 0 // 去掉描边
                cardRoot.radius = 0f // 根节点无圆角
                cardRoot.setCardBackgroundColor(Color.TRANSPARENT) // 背景全透明
            }
            // 内容主布局加圆角和背景色
            val contentLayout = view.findViewById<LinearLayout>(R.id.main_layout)
            // 使用公共工具类创建卡片背景
            val cardBg = com.obvetro.grownup.utils.DialogStyleUtils.createCardDrawable(
                context,
                cardBackgroundColor,
                24f
            )
            // onStart runs after onViewCreated, so this drawable replaces the solid colour given
            // to main_layout there, and the transparent card_root set above replaces the colour
            // given to card_root there.
            contentLayout?.background = cardBg
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): android.view.View {
        return inflater.inflate(R.layout.dialog_math_challenge_game, container, false)
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        // 初始化视图
        tvQuestion = view.findViewById(R.id.tv_question)
        tvTimer = view.findViewById(R.id.tv_timer)
        tvScore = view.findViewById(R.id.tv_score)
        tvBestScore = view.findViewById(R.id.tv_best_score)
        tvTodayBestScore = view.findViewById(R.id.tv_today_best_score)
        tvAverageScore = view.findViewById(R.id.tv_average_score)
        tvInstructions = view.findViewById(R.id.tv_instructions)
        btnStart = view.findViewById(R.id.btn_start)
        btnAnswer1 = view.findViewById(R.id.btn_answer_1)
        btnAnswer2 = view.findViewById(R.id.btn_answer_2)
        btnAnswer3 = view.findViewById(R.id.btn_answer_3)
        btnAnswer4 = view.findViewById(R.id.btn_answer_4)
        cardQuestion = view.findViewById(R.id.card_question)

        // 动态调整问题卡片大小，确保4个按钮都在屏幕内
        cardQuestion.post {
            // The post runs after layout, once view.height and view.width have been measured; read
            // directly in onViewCreated, both would still be 0.
            val dialogHeight = view.height
            val dialogWidth = view.width
            // Removes 16dp of padding from each side; at density 2, a 1080px-wide view leaves 1080
            // - 64 = 1016px.
            val availableHeight = dialogHeight - (16.dpToPx() * 2) // 边距
            val availableWidth = dialogWidth - (16.dpToPx() * 2)

            // 计算按钮高度和间距
            val buttonHeight = 56.dpToPx()
            val buttonMargin = 8.dpToPx()
            // Four 56dp buttons with three 8dp gaps between them: (56 + 8) * 4 - 8 = 248dp.
            val buttonTotalHeight = (buttonHeight + buttonMargin) * 4 - buttonMargin

            // 计算开始游戏按钮高度
            val startButtonHeight = btnStart.height + 24.dpToPx()

            // 其他UI元素高度
            val questionHeight = 100.dpToPx() // 问题卡片最小高度
            val timerHeight = 40.dpToPx()
            val scoreHeight = 32.dpToPx()
            val instructionsHeight = 60.dpToPx()
            val spacingHeight = 32.dpToPx() // 各部分间距

            // 计算问题卡片可用高度
            val cardHeight = availableHeight - buttonTotalHeight - startButtonHeight - timerHeight - scoreHeight - instructionsHeight - spacingHeight

            // 确保cardHeight不小于问题卡片的最小高度
            val minCardHeight = questionHeight
            // cardHeight goes negative on short screens. The 100dp floor keeps the question card
            // visible even if the whole column then exceeds the available height.
            val adjustedCardHeight = maxOf(cardHeight, minCardHeight)

            // 调整问题卡片高度
            val cardParams = cardQuestion.layoutParams
            cardParams.height = adjustedCardHeight
            cardQuestion.layoutParams = cardParams

            // 统一调整答案按钮大小
            val totalButtonMargin = (buttonMargin * 3) + 16.dpToPx() // 4个按钮之间有3个间距，加上两边边距
            // Answer buttons become squares whose side is half the smaller of the free width or
            // the card height, after a 40dp margin (three 8dp gaps plus 16dp). At density 1, with
            // 368px of free width and a 100px card: min((368 - 40) / 2, (100 - 40) / 2) = min(164,
            // 30) = 30px.
            val adjustedButtonSize = minOf(
                (availableWidth - totalButtonMargin) / 2,
                (adjustedCardHeight - totalButtonMargin) / 2
            )

            listOf(btnAnswer1, btnAnswer2, btnAnswer3, btnAnswer4).forEach { button ->
                val buttonParams = button.layoutParams
                buttonParams.width = adjustedButtonSize
                buttonParams.height = adjustedButtonSize
                button.layoutParams = buttonParams
            }

            // 调整开始游戏按钮大小
            val startButtonParams = btnStart.layoutParams
            // Keeps the start button's measured width and forces only its height to 48dp.
            val startButtonWidth = btnStart.width
            val adjustedStartButtonHeight = 48.dpToPx() // 适当调整开始游戏按钮高度
            startButtonParams.height = adjustedStartButtonHeight
            startButtonParams.width = startButtonWidth
            btnStart.layoutParams = startButtonParams

            // 确保按钮在屏幕内可见
            println("✅ 速算挑战问题卡片高度调整完成，当前高度: ${cardQuestion.height}")
            println("✅ 答案按钮大小调整为: $adjustedButtonSize x $adjustedButtonSize")
            println("✅ 开始游戏按钮大小调整为: $startButtonWidth x $adjustedStartButtonHeight")
        }

        // 显示记录
        showRecords()

        // 处理返回事件
        dialog?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == android.view.KeyEvent.KEYCODE_BACK && event.action == android.view.KeyEvent.ACTION_UP) {
                // 正在进行游戏时，点击返回应弹出提示
                if (isRunning) {
                    // Returning true consumes the back-key release, so the dialog stays open until
                    // the user confirms. Every other key event returns false and is handled
                    // normally.
                    showExitConfirmDialog()
                    true
                } else {
                    // 游戏未进行时，允许默认返回行为
                    false
                }
            } else {
                false
            }
        }

        // 设置事件监听
        btnStart.setOnClickListener {
            // 开始游戏
            if (!isRunning) {
                // isRunning must be set before generateQuestion is called, because that method
                // returns early otherwise and would leave the buttons without numbers.
                isRunning = true
                remainingSeconds = 60
                score = 0
                updateScoreText()
                updateTimerText()
                // Disabling start keeps a second tap from posting another timer runnable while a
                // round is running.
                btnStart.isEnabled = false
                setAnswerButtonsEnabled(true)
                generateQuestion()

                // 启动计时器
                timerRunnable = MathChallengeTimerRunnable(this)
                // The runnable receives this fragment, and its first run happens on the next pass
                // of the main loop. onDestroyView removes it via timerRunnable.
                handler.post(timerRunnable!!)
            }
        }

        // 关闭按钮
        view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_close).setOnClickListener {
            dismiss()
        }
        view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_close).setOnClickListener(MathChallengeButtonListener(this, 1))

        // 答题按钮
        btnAnswer1.setOnClickListener { checkAnswer(btnAnswer1.text.toString().toInt()) }
        btnAnswer2.setOnClickListener { checkAnswer(btnAnswer2.text.toString().toInt()) }
        btnAnswer3.setOnClickListener { checkAnswer(btnAnswer3.text.toString().toInt()) }
        btnAnswer4.setOnClickListener { checkAnswer(btnAnswer4.text.toString().toInt()) }

        // 初始状态禁用答案按钮
        setAnswerButtonsEnabled(false)

        // 应用主题到组件
        context?.let { ctx ->
            val isNightMode = ThemeUtils.isNightModeEnabled(ctx)

            // 设置对话框背景（和卡片背景一致）
            val cardRoot = view.findViewById<MaterialCardView>(R.id.card_root)
            val contentLayout = view.findViewById<LinearLayout>(R.id.main_layout)
            // These are the same two colours onStart uses for the card background.
            val dialogBackgroundColor = if (isNightMode) {
                "#1E1E1E".toColorInt()
            } else {
                Color.WHITE // 白色
            }
            cardRoot?.setCardBackgroundColor(dialogBackgroundColor)
            contentLayout?.setBackgroundColor(dialogBackgroundColor)

            // 夜间模式下设置倒计时、得分和说明文本颜色为textSecondary
            if (isNightMode) {
                val textSecondaryColor = "#B0B0B0".toColorInt()
                tvTimer.setTextColor(textSecondaryColor)
                tvScore.setTextColor(textSecondaryColor)
                tvInstructions.setTextColor(textSecondaryColor)
            }
            
            // 设置记录标签（最佳记录、今日最佳、平均）的颜色
            val recordLayout = contentLayout?.getChildAt(1) as? LinearLayout
            // Assumes the record row is the second child of main_layout. The safe cast makes any
            // other layout skip this block instead of throwing.
            if (recordLayout != null) {
                // 设置统一的记录数据区域背景
                if (isNightMode) {
                    // 夜间模式：使用较亮的深色背景
                    recordLayout.setBackgroundColor("#2A2A2A".toColorInt()) // 稍亮的深色背景
                    // 设置夜间模式下标签文本颜色
                    for (i in 0 until recordLayout.childCount) {
                        // Only LinearLayout children are touched, and in each of them only the
                        // first child, when it is a TextView, is recoloured as the label.
                        val childLayout = recordLayout.getChildAt(i) as? LinearLayout
                        childLayout?.let {
                            // 每个子布局包含一个标签文本（在列中排列）
                            val labelTextView = it.getChildAt(0) as? android.widget.TextView
                            labelTextView?.setTextColor("#B0B0B0".toColorInt()) // 使用textSecondary颜色
                        }
                    }
                } else {
                    // 日间模式：使用浅灰色背景
                    recordLayout.setBackgroundColor("#F5F5F5".toColorInt()) // 浅灰色背景
                    // 日间模式下保持原有的标签颜色
                }
            }

            // 设置按钮边框色和文本颜色
            // 日间模式：浅灰色边框+黑色文本
            // 夜间模式：深灰色边框+白色文本
            val buttonTextColor = if (isNightMode) Color.WHITE else Color.BLACK
            val buttonStrokeColorValue = if (isNightMode) {
                "#666666".toColorInt() // 夜间模式：深灰色边框
            } else {
                "#CCCCCC".toColorInt() // 日间模式：浅灰色边框
            }
            
            // 开始游戏按钮：动态边框色+动态文本颜色
            btnStart.setTextColor(buttonTextColor)
            btnStart.strokeColor = ColorStateList.valueOf(buttonStrokeColorValue)
            
            // 四个答案按钮：动态边框色+动态文本颜色
            btnAnswer1.setTextColor(buttonTextColor)
            btnAnswer1.strokeColor = ColorStateList.valueOf(buttonStrokeColorValue)
            
            btnAnswer2.setTextColor(buttonTextColor)
            btnAnswer2.strokeColor = ColorStateList.valueOf(buttonStrokeColorValue)
            
            btnAnswer3.setTextColor(buttonTextColor)
            btnAnswer3.strokeColor = ColorStateList.valueOf(buttonStrokeColorValue)
            
            btnAnswer4.setTextColor(buttonTextColor)
            btnAnswer4.strokeColor = ColorStateList.valueOf(buttonStrokeColorValue)
            
            // 关闭按钮：文本颜色随主题变化
            val closeButtonTextColor = buttonTextColor
            view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_close)?.apply {
                setTextColor(closeButtonTextColor)
            }
            
            println("✅ 速算挑战对话框主题已应用: ${if (isNightMode) "夜间模式" else "日间模式"}")
        }
    }
    
    /**
     * 扩展函数：将DP转换为PX
     */
    private fun Int.dpToPx(): Int {
        // The cast truncates toward zero: 56dp at density 2.75 is 154.0, giving 154px; 16dp at
        // density 1.5 is 24px.
        return (this * resources.displayMetrics.density).toInt()
    }

    /**
     * Draws a random question, stores its result in correctAnswer, and spreads that result plus
     * three distinct positive wrong answers across the four buttons.
     */
    fun generateQuestion() {
        if (!isRunning) return

        val operator = operators.random()
        var num1 = 0
        var num2 = 0

        when (operator) {
            "+" -> {
                // nextInt excludes its upper bound, so each addend is 1..49 and sums run from 2 to
                // 98.
                num1 = Random.nextInt(1, 50)
                num2 = Random.nextInt(1, 50)
                correctAnswer = num1 + num2
            }
            "-" -> {
                num1 = Random.nextInt(10, 50)
                // num2 is 1..num1-1, so the difference is always at least 1; for example, num1 =
                // 10 gives num2 in 1..9 and answers in 1..9.
                num2 = Random.nextInt(1, num1)
                correctAnswer = num1 - num2
            }
            "×" -> {
                // Factors run 2..12, so products run 4..144.
                num1 = Random.nextInt(2, 13)
                num2 = Random.nextInt(2, 13)
                correctAnswer = num1 * num2
            }
            "÷" -> {
                // 确保除法结果为整数
                val result = Random.nextInt(2, 13)
                // The question is built backwards from the quotient so the division is exact:
                // result 7 and num2 4 give "28 ÷ 4 = ?" with answer 7. Dividends run 4..144.
                num2 = Random.nextInt(2, 13)
                num1 = result * num2
                correctAnswer = result
            }
            else -> correctAnswer = 0
        }

        tvQuestion.text = "$num1 $operator $num2 = ?"

        // 生成4个答案按钮
        val answers = mutableSetOf(correctAnswer)

        // 生成3个错误答案，确保不同且大于0
        while (answers.size < 4) {
            // Offsets run -10..10. Zero is skipped and the set drops repeats, so the loop ends
            // with exactly four distinct values. With correctAnswer 3, offsets -10..-3 give
            // non-positive values and are rejected, leaving 1, 2 and 4..13. Every answer is at
            // least 1, so at least ten positive candidates always exist and the loop finishes.
            val offset = Random.nextInt(-10, 11)
            if (offset != 0) {
                val wrongAnswer = correctAnswer + offset
                if (wrongAnswer > 0) {
                    answers.add(wrongAnswer)
                }
            }
        }

        // 随机分配到按钮
        val answerList = answers.shuffled()
        btnAnswer1.text = answerList[0].toString()
        btnAnswer2.text = answerList[1].toString()
        btnAnswer3.text = answerList[2].toString()
        btnAnswer4.text = answerList[3].toString()
    }

    /**
     * A wrong pick costs nothing. Either way a new question replaces the old one, so score counts
     * correct answers within the time limit.
     */
    fun checkAnswer(selectedAnswer: Int) {
        if (!isRunning) return

        if (selectedAnswer == correctAnswer) {
            score++
            updateScoreText()
        }

        // 生成下一个问题
        generateQuestion()
    }

    fun updateScoreText() {
        tvScore.text = "  |  得分: $score"
    }

    fun updateTimerText() {
        tvTimer.text = "${remainingSeconds}s"
    }

    fun setAnswerButtonsEnabled(enabled: Boolean) {
        btnAnswer1.isEnabled = enabled
        btnAnswer2.isEnabled = enabled
        btnAnswer3.isEnabled = enabled
        btnAnswer4.isEnabled = enabled
    }

    /**
     * Shared by the back key and onCancel. When no round is running it closes at once; otherwise
     * it asks first. Choosing cancel in the alert leaves the round and timer running.
     */
    fun showExitConfirmDialog() {
        // 游戏未进行时，直接关闭
        if (!isRunning) {
            dismiss()
            return
        }

        // 显示确认对话框
        context?.let { ctx ->
            val builder = androidx.appcompat.app.AlertDialog.Builder(ctx)
            builder.setTitle("确认关闭")
            builder.setMessage("训练正在进行中，确定要关闭吗？")
            builder.setPositiveButton("确定") { _, _ ->
                dismiss()
            }
            // With a null listener, the negative button only closes the alert.
            builder.setNegativeButton("取消", null)
            builder.show()
        }
    }

    /**
     * Removing the queued runnable ensures no timer tick runs against views that have already been
     * torn down.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        timerRunnable?.let {
            handler.removeCallbacks(it)
        }
    }

    /**
     * Reached when the dialog is cancelled, for example by back while no round runs, since outside
     * touches cannot cancel.
     */
    override fun onCancel(dialog: android.content.DialogInterface) {
        // 取消对话框时显示确认弹窗
        showExitConfirmDialog()
    }

    /**
     * 保存智商活动
     */
    suspend fun saveIntelligenceActivity(context: Context) {
        // Awards one intelligence point when getTotalScore returns 0, or when this round's score
        // is at least that value. With 12 stored, a score of 15 earns 1 point and a score of 10
        // earns 0. The feedback is posted 500ms later on the main handler whether or not a point
        // was given, and it receives the stored value used in the comparison.
        try {
            // 计算本次成绩
            val currentScore = score

            // 获取平均记录
            val totalScore = MathChallengeRecordManager.getTotalScore(context)

            // 计算是否应该获得智商经验值
            val shouldGiveExperience = if (totalScore == 0) {
                // 如果平均记录为0，可以获得经验值
                true
            } else {
                // 如果本次成绩大于等于平均记录，可以获得经验值
                currentScore >= totalScore
            }

            // 确定智商值
            val intValue = if (shouldGiveExperience) {
                // 可以获得经验值，智商值为1
                1
            } else {
                // 本次成绩小于平均记录，不给予经验值
                0
            }

            // 生成活动名称 - 统一使用中文逗号
            val activityName = "速算挑战" + "，" + "60秒内答对${score}题"

            // 保存活动记录并更新经验值
            if (intValue > 0) {
                // 仅当有经验值时才记录活动
                ExperienceManager.addExperience(
                    context, AttributeType.INTELLIGENCE, activityName, intValue, ToolIconMapper.getToolIcon(activityName))
            } else {
                // 不给予经验值，仅输出日志
                println("速算挑战完成，但未达到平均水平，不给予经验值")
            }

            // 延迟显示成绩反馈，让用户先看到游戏结果
            handler.postDelayed({
                // 显示游戏成绩反馈
                FeedbackDialogUtils.showScoreResultFeedback(
                    context,
                    currentScore,
                    shouldGiveExperience,
                    totalScore,
                    intValue
                )
            }, 500)
        } catch (e: Exception) {
            // Any exception raised in the body, including from the record manager or the
            // experience call, ends here with only a printed message, so no feedback is posted.
            println("保存活动记录失败: ${e.message}")
        }
    }

    /**
     * 更新记录显示
     */
    fun showRecords() {
        // Without an attached context, nothing is updated. The historic best is read directly from
        // the "math_challenge_records" preferences and shows 0 when it was never stored. Today's
        // best and the average come from MathChallengeRecordManager, and all three values pass
        // through its formatScore.
        context?.let { ctx ->
            val sharedPref = ctx.getSharedPreferences(
                "math_challenge_records", Context.MODE_PRIVATE
            )
            // 使用速算挑战专用的累积记录作为历史最佳
            val bestScore = sharedPref.getInt("best_score", 0)

            // 使用MathChallengeRecordManager获取今日历史最优
            val todayBest = com.obvetro.grownup.utils.MathChallengeRecordManager.getTodayBestScore(ctx)

            // 获取平均成绩 - 使用MathChallengeRecordManager确保一致性
            val averageScore = com.obvetro.grownup.utils.MathChallengeRecordManager.getTotalScore(ctx)

            // 使用格式化函数显示记录
            tvBestScore.text = com.obvetro.grownup.utils.MathChallengeRecordManager.formatScore(bestScore)
            tvTodayBestScore.text = com.obvetro.grownup.utils.MathChallengeRecordManager.formatScore(todayBest)
            tvAverageScore.text = com.obvetro.grownup.utils.MathChallengeRecordManager.formatScore(averageScore)

            println("速算挑战记录显示已更新: 历史最佳=${bestScore}分, 今日最佳=${todayBest}分, 平均=${averageScore}分")
        }
    }
}
