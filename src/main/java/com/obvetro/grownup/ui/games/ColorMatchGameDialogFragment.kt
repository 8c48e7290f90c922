/*
 * Holds the colour-word quiz's screen and state. onViewCreated binds the views and wires the
 * start, close and answer buttons, then shows the idle state with the answers disabled. While
 * isRunning is true, each answer goes through checkAnswer, which scores it and calls
 * generateQuestion for the next question. handler is the main-thread queue for timed work, and
 * onDestroyView empties it so nothing queued runs against destroyed views. The overall best and
 * today's best come from ColorMatchRecordManager through refreshStats.
 */
package com.obvetro.grownup.ui.games

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.obvetro.grownup.R
import com.obvetro.grownup.utils.ColorMatchRecordManager

/**
 * 颜色匹配：字的意思和它的颜色不同，30 秒内选出字的颜色，答对一题得一分（ColorMatchTimerRunnable 计时并保存记录）。
 * Buttons: ColorMatchClickListener 0 start, 1 exit, 2-5 the four answers.
 */
class ColorMatchGameDialogFragment : DialogFragment() {

    /**
     * generateQuestion needs at least four names here. It reads options[0..3], and three of those
     * come from the names left after the ink's name is dropped.
     */
    private val colors = linkedMapOf(
        "红色" to Color.parseColor("#E53935"),
        "绿色" to Color.parseColor("#43A047"),
        "蓝色" to Color.parseColor("#1E88E5"),
        "黄色" to Color.parseColor("#FDD835"),
        "紫色" to Color.parseColor("#8E24AA"),
        "橙色" to Color.parseColor("#FB8C00")
    )

    /**
     * Bound to the main looper, so queued work touches views on the UI thread; onDestroyView
     * clears every callback and message posted to it.
     */
    val handler = Handler(Looper.getMainLooper())
    var timerRunnable: Runnable? = null
    var isRunning = false
    @JvmField var score = 0
    /**
     * Shown on tv_timer before the start, so it also sets what the idle screen displays.
     */
    var remainingSeconds = 30
    private var correctColorName = ""

    lateinit var tvTimer: TextView
    lateinit var tvColorWord: TextView
    lateinit var tvQuestion: TextView
    lateinit var btnStart: MaterialButton
    lateinit var btnAnswer1: MaterialButton
    lateinit var btnAnswer2: MaterialButton
    lateinit var btnAnswer3: MaterialButton
    lateinit var btnAnswer4: MaterialButton
    lateinit var cardQuestion: MaterialCardView
    private lateinit var tvScore: TextView
    private lateinit var tvBestScore: TextView
    private lateinit var tvTodayBestScore: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_color_match_game, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvTimer = view.findViewById(R.id.tv_timer)
        tvColorWord = view.findViewById(R.id.tv_color_word)
        tvQuestion = view.findViewById(R.id.tv_question)
        btnStart = view.findViewById(R.id.btn_start)
        btnAnswer1 = view.findViewById(R.id.btn_answer_1)
        btnAnswer2 = view.findViewById(R.id.btn_answer_2)
        btnAnswer3 = view.findViewById(R.id.btn_answer_3)
        btnAnswer4 = view.findViewById(R.id.btn_answer_4)
        cardQuestion = view.findViewById(R.id.card_question)
        tvScore = view.findViewById(R.id.tv_score)
        tvBestScore = view.findViewById(R.id.tv_best_score)
        tvTodayBestScore = view.findViewById(R.id.tv_today_best_score)

        btnStart.setOnClickListener(ColorMatchClickListener(this, 0))
        view.findViewById<View>(R.id.btn_close).setOnClickListener(ColorMatchClickListener(this, 1))
        btnAnswer1.setOnClickListener(ColorMatchClickListener(this, 2))
        btnAnswer2.setOnClickListener(ColorMatchClickListener(this, 3))
        btnAnswer3.setOnClickListener(ColorMatchClickListener(this, 4))
        btnAnswer4.setOnClickListener(ColorMatchClickListener(this, 5))
        dialog?.setOnKeyListener(GameBackKeyListener(this, 1))
        cardQuestion.post(ViewActionRunnable(0, this))

        // The answers stay disabled until a game starts, and checkAnswer's isRunning check guards
        // them as well.
        setAnswerButtonsEnabled(false)
        tvQuestion.text = "选出字的颜色，而不是字的意思"
        tvTimer.text = remainingSeconds.toString()
        updateScoreText()
        refreshStats()
    }

    /** A word in another colour's ink, and four colour names, one of them the ink's. */
    fun generateQuestion() {
        val names = colors.keys.toList()
        val word = names.random()
        // The ink is drawn from the names other than the word, so word and ink never match. For
        // example, the word 蓝色 gets one of the other five colours as its ink.
        correctColorName = names.filter { it != word }.random()
        tvColorWord.text = word
        tvColorWord.setTextColor(colors.getValue(correctColorName))
        // Three wrong names plus the ink's name are shuffled again, so the right answer can land
        // on any of the four buttons. The word itself may appear as one of the wrong options.
        val options = (names.filter { it != correctColorName }.shuffled().take(3) + correctColorName).shuffled()
        listOf(btnAnswer1, btnAnswer2, btnAnswer3, btnAnswer4).forEachIndexed { i, b -> b.text = options[i] }
    }

    /** Only the ink's colour name scores; every answer brings the next question. */
    fun checkAnswer(answer: String) {
        // Before the start or after time is up, an answer changes nothing and no new question is
        // drawn.
        if (!isRunning) return
        if (answer == correctColorName) {
            score++
            updateScoreText()
        }
        generateQuestion()
    }

    fun updateScoreText() {
        tvScore.text = "得分: $score"
    }

    fun setAnswerButtonsEnabled(enabled: Boolean) {
        listOf(btnAnswer1, btnAnswer2, btnAnswer3, btnAnswer4).forEach { it.isEnabled = enabled }
    }

    fun refreshStats() {
        // requireContext throws when the fragment is not attached, so call this only while it is
        // attached.
        val ctx = requireContext()
        tvBestScore.text = "历史最佳: ${ColorMatchRecordManager.formatScore(ColorMatchRecordManager.getBestScore(ctx))}"
        tvTodayBestScore.text = "今日最佳: ${ColorMatchRecordManager.formatScore(ColorMatchRecordManager.getTodayBestScore(ctx))}"
    }

    /** Leaving a running game asks first (GameDialogButtonListener(1) dismisses). */
    fun showExitConfirmDialog() {
        // With no game running the dialog closes at once. During a game, 继续 only closes the alert
        // and the game goes on.
        if (!isRunning) {
            dismiss()
            return
        }
        AlertDialog.Builder(requireContext())
            .setTitle("退出游戏")
            .setMessage("游戏正在进行中，确定要退出吗？")
            .setPositiveButton("继续", null)
            .setNegativeButton("退出", GameDialogButtonListener(this, 1))
            .show()
    }

    override fun onDestroyView() {
        // Removes every pending tick before the views go, so a queued timer step cannot update a
        // dropped view.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }
}
