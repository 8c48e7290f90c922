/*
 * Runs a session as a chain of countdowns: startNextPhase creates a BreathingCycleTimer for the
 * current phase, and that timer and the click and key listeners, each given this fragment, act on
 * its public state (running, phase, completedCycles, secondsElapsed) and its start, finish and
 * stop methods. Only one phase timer is held at a time; a new phase cancels the old one, and
 * stopSession and onDestroyView cancel it too. The mode can be changed through applyMode, which
 * only repaints the mode info and the progress line.
 */
package com.obvetro.grownup.ui.games

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.obvetro.grownup.R
import kotlinx.coroutines.launch

/**
 * 呼吸训练：按所选模式的节奏（吸气-屏息-呼气-屏息）做完推荐的周期数，按练习分钟数获得体魄经验。
 * Phases 0..3 are inhale, hold, exhale, hold after exhale; a phase of 0 seconds ends at once.
 */
class BreathingExerciseDialogFragment : DialogFragment() {

    enum class BreathingMode(
        val title: String,
        private val inhale: Int,
        private val hold: Int,
        private val exhale: Int,
        private val holdAfterExhale: Int,
        private val cycles: Int,
        val description: String
    ) {
        /**
         * A RELAX cycle lasts 4+7+8+0 = 19 s, so four cycles take 76 s; DEEP is 16 s × 5 = 80 s,
         * QUICK 6 s × 10 = 60 s.
         */
        RELAX("放松", 4, 7, 8, 0, 4, "4-7-8 呼吸：吸气 4 秒，屏息 7 秒，呼气 8 秒，帮助放松入睡"),
        DEEP("深呼吸", 4, 4, 4, 4, 5, "方块呼吸：吸气、屏息、呼气、屏息各 4 秒，帮助集中注意力"),
        QUICK("快速", 3, 0, 3, 0, 10, "快速呼吸：吸气 3 秒，呼气 3 秒，短时间恢复精神");

        fun inhaleSeconds() = inhale
        fun holdSeconds() = hold
        fun exhaleSeconds() = exhale
        fun holdAfterExhaleSeconds() = holdAfterExhale
        fun totalCycles() = cycles
        /**
         * Any phase other than 0, 1 or 2 maps to the hold after exhaling.
         */
        fun phaseSeconds(phase: Int) = when (phase) {
            0 -> inhale
            1 -> hold
            2 -> exhale
            else -> holdAfterExhale
        }
    }

    var currentMode = BreathingMode.RELAX
    /**
     * startNextPhase does nothing while this is false, so a session only advances once it is set.
     */
    var running = false
    var phase = 0
    var completedCycles = 0
    var secondsElapsed = 0
    private var phaseTimer: BreathingCycleTimer? = null

    lateinit var startButton: MaterialButton
    lateinit var closeButton: View
    lateinit var modeButtons: LinearLayout
    lateinit var modeInfoLayout: LinearLayout
    lateinit var rhythmPatternText: TextView
    lateinit var timerText: TextView
    private lateinit var phaseText: TextView
    private lateinit var cyclesText: TextView
    private lateinit var modeDescriptionText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_breathing_exercise, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        startButton = view.findViewById(R.id.btn_start)
        closeButton = view.findViewById(R.id.btn_close)
        modeButtons = view.findViewById(R.id.layout_mode_buttons)
        modeInfoLayout = view.findViewById(R.id.layout_mode_info)
        rhythmPatternText = view.findViewById(R.id.tv_rhythm_pattern)
        timerText = view.findViewById(R.id.tv_timer)
        phaseText = view.findViewById(R.id.tv_phase)
        cyclesText = view.findViewById(R.id.tv_cycles)
        modeDescriptionText = view.findViewById(R.id.tv_mode_description)

        closeButton.setOnClickListener(BreathingClickListener(this, 0))
        startButton.setOnClickListener(BreathingClickListener(this, 1))
        view.findViewById<View>(R.id.btn_mode_relax).setOnClickListener(BreathingClickListener(this, 2))
        view.findViewById<View>(R.id.btn_mode_deep).setOnClickListener(BreathingClickListener(this, 3))
        view.findViewById<View>(R.id.btn_mode_quick).setOnClickListener(BreathingClickListener(this, 4))
        // With no dialog yet, no back-key listener is attached here.
        dialog?.setOnKeyListener(GameBackKeyListener(this, 0))
        applyMode()
    }

    /** Shows the chosen mode: its description, the selected button and a fresh progress line. */
    fun applyMode() {
        modeDescriptionText.text = currentMode.description
        for (i in 0 until modeButtons.childCount) {
            // Child index is matched to the enum ordinal, so the buttons in layout_mode_buttons
            // must stay in RELAX, DEEP, QUICK order.
            modeButtons.getChildAt(i).isSelected = i == currentMode.ordinal
        }
        phaseText.text = currentMode.title
        // Shows the first phase's length before a session starts.
        timerText.text = "${currentMode.inhaleSeconds()}"
        updateProgressUi()
    }

    fun startSession() {
        // Counters reset here, but running is not set, so the session only advances if it was
        // already true.
        phase = 0
        completedCycles = 0
        secondsElapsed = 0
        updateProgressUi()
        startNextPhase()
    }

    /** Starts the current phase's countdown; a phase of 0 seconds ends at once (BreathingCycleTimer.onFinish). */
    fun startNextPhase() {
        if (!running) return
        phaseText.text = when (phase) {
            0 -> "吸气"
            1 -> "屏息"
            2 -> "呼气"
            else -> "屏息"
        }
        // Cancels any previous timer before replacing it, so two countdowns never run together
        // through this field.
        phaseTimer?.cancel()
        // Kept before it starts: a 0-second timer finishes inside start() and keeps the next phase's timer.
        phaseTimer = BreathingCycleTimer(this, currentMode.phaseSeconds(phase) * 1000L)
        phaseTimer?.start()
    }

    fun updateProgressUi() {
        cyclesText.text = "$completedCycles / ${currentMode.totalCycles()}"
    }

    /** All recommended cycles are done: stop, and record the EXP (one point a started minute). */
    fun finishSession() {
        stopSession()
        // Rounds up to started minutes: 61 s gives 2, 60 s gives 1, and 0 s gives 0, which maxOf
        // raises to 1.
        val minutes = (secondsElapsed + 59) / 60
        val expGained = maxOf(1, minutes)
        val description = "呼吸训练（${currentMode.title}）完成${completedCycles}个周期"
        // Runs in the fragment's lifecycleScope, which is cancelled when the fragment is
        // destroyed.
        lifecycleScope.launch { saveBreathingRecord(expGained, description) }
    }

    fun stopSession() {
        phaseTimer?.cancel()
        phaseTimer = null
        // Only the timer and the UI are reset; phase, completedCycles and secondsElapsed are kept,
        // so finishSession can still read them after calling this.
        running = false
        startButton.text = "开始"
        modeButtons.visibility = View.VISIBLE
        modeInfoLayout.visibility = View.VISIBLE
        closeButton.visibility = View.VISIBLE
        rhythmPatternText.visibility = View.GONE
        phaseText.text = currentMode.title
    }

    override fun onDestroyView() {
        // Cancelled before the views go away, so no phase timer keeps running past them.
        phaseTimer?.cancel()
        super.onDestroyView()
    }
}
