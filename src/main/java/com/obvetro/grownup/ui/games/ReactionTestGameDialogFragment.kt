/*
 * Runs a reaction-time test of totalTests rounds in a dialog, driven by state and a main-thread
 * Handler. startGame clears earlier results and calls scheduleNextRound, which shows red and posts
 * a ReactionTestStepRunnable after a random delay. The click listeners and step runnables that
 * receive this fragment read and change state, results and the views. finishGame averages the
 * collected times and saves them in a coroutine.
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
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.card.MaterialCardView
import com.obvetro.grownup.R
import com.obvetro.grownup.utils.ReactionTestRecordManager
import kotlinx.coroutines.launch
import kotlin.random.Random

/**
 * 反应力测试：区域变绿时尽快点击，共 totalTests 次；变绿前点击算"太早"，不计成绩。
 * 结束后按平均反应时间记录敏捷活动（saveAgilityActivity）并保存记录。
 */
class ReactionTestGameDialogFragment : DialogFragment() {

    /** State of one round (ReactionTestClickListener, ReactionTestStepRunnable). */
    enum class GameState { IDLE, WAITING, READY, TOO_EARLY, COMPLETED }

    val handler = Handler(Looper.getMainLooper())
    var state = GameState.IDLE
    var timeoutRunnable: Runnable? = null
    var startTimeMs = 0L
    var reactionTimeMs = 0L
    val results = mutableListOf<Long>()
    var currentTest = 0
    val totalTests = 5
    /**
     * Long.MAX_VALUE stands for no best time yet, so any real time is smaller.
     */
    var bestTimeMs = Long.MAX_VALUE

    lateinit var gameArea: MaterialCardView
    lateinit var tvGameStatus: TextView
    lateinit var tvResult: TextView
    lateinit var tvBestScore: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_reaction_test_game, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        gameArea = view.findViewById(R.id.game_area)
        tvGameStatus = view.findViewById(R.id.tv_game_status)
        tvResult = view.findViewById(R.id.tv_result)
        tvBestScore = view.findViewById(R.id.tv_best_score)
        view.findViewById<View>(R.id.btn_close).setOnClickListener(ReactionTestClickListener(this, 0))
        view.findViewById<View>(R.id.btn_start).setOnClickListener(ReactionTestClickListener(this, 1))
        gameArea.setOnClickListener(ReactionTestClickListener(this, 2))

        // The all-time best and today's best are read only here, when the view is created.
        val best = ReactionTestRecordManager.getBestAvgTime(requireContext())
        val todayBest = ReactionTestRecordManager.getTodayBestAvgTime(requireContext())
        view.findViewById<TextView>(R.id.tv_history_best).text = "历史最佳: ${ReactionTestRecordManager.formatTime(best)}"
        view.findViewById<TextView>(R.id.tv_today_best).text = "今日最佳: ${ReactionTestRecordManager.formatTime(todayBest)}"
        tvGameStatus.text = "点击开始"
    }

    fun startGame() {
        // Clearing every pending callback means that a restart during a round cancels that round's
        // pending switch to green.
        handler.removeCallbacksAndMessages(null)
        results.clear()
        currentTest = 0
        bestTimeMs = Long.MAX_VALUE
        tvBestScore.text = ""
        tvResult.text = "测试 1/$totalTests"
        scheduleNextRound()
    }

    /** Waits a random 1.5-4 s on red, then ReactionTestStepRunnable(2) turns the area green. */
    fun scheduleNextRound() {
        state = GameState.WAITING
        gameArea.setCardBackgroundColor(Color.parseColor("#F44336"))
        tvGameStatus.text = "等待绿色..."
        tvGameStatus.setTextColor(Color.WHITE)
        val turnGreen = ReactionTestStepRunnable(this, 2)
        // Kept so that finishGame can cancel a switch to green that has not fired yet.
        timeoutRunnable = turnGreen
        // The upper bound of nextLong is exclusive, so the delay is 1500 to 3999 ms.
        handler.postDelayed(turnGreen, Random.nextLong(1500, 4000))
    }

    fun finishGame() {
        state = GameState.IDLE
        timeoutRunnable?.let { handler.removeCallbacks(it) }
        gameArea.setCardBackgroundColor(Color.parseColor("#9E9E9E"))
        // If no round produced a valid time, for example when every click was too early, nothing
        // is averaged or saved.
        if (results.isEmpty()) {
            tvGameStatus.text = "没有有效成绩"
            tvResult.text = "点击开始再试一次"
            return
        }
        // For example, times of 250, 300 and 351 ms average 300.33, which is truncated to 300.
        val avgTime = results.average().toLong()
        tvGameStatus.text = "平均 ${avgTime}ms"
        // The context and the count are taken before launch, because requireContext inside the
        // coroutine would throw if the fragment had been detached by then.
        val context = requireContext()
        val completed = results.size
        lifecycleScope.launch {
            // This runs in lifecycleScope, so it is cancelled if the fragment is destroyed first.
            // The record is saved only after saveAgilityActivity returns.
            saveAgilityActivity(context, avgTime, completed)
            ReactionTestRecordManager.saveRecord(context, avgTime)
        }
    }

    override fun onDestroyView() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }
}
