/*
 * Runs an interval workout. A chosen ExerciseType fills in the work time, rest time and set count,
 * which the buttons can then change. startCountdown runs one phase at a time through
 * ExerciseCountDownTimer and keeps the single live timer in countDownTimer. round, isResting and
 * remainingSeconds carry the progress between phases, and refreshTimeDisplay and refreshControls
 * redraw the screen from that state. recordExercise records EXP, either for the whole workout or,
 * through saveProgress, for the sets finished before a stop.
 */
package com.obvetro.grownup.ui.games

import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.obvetro.grownup.R
import kotlinx.coroutines.launch

/**
 * 运动计时器：选一种运动，设好每组训练时间、休息时间和组数，按组计时；全部完成得 组数+1 点体魄经验。
 * Buttons: TimerControlClickListener kinds 0-7 (sets, close, start/stop, reset, work and rest
 * time); exercise types GameClickListener(2, this, type); ExerciseCountDownTimer runs each phase.
 */
class ExerciseTimerDialogFragment : DialogFragment() {

    /**
     * duration and rest are in seconds and rounds is the number of sets; they are copied into
     * workSeconds, restSeconds and count as defaults.
     */
    enum class ExerciseType(private val title: String, val duration: Int, val rest: Int, val rounds: Int) {
        PLANK("平板支撑", 30, 15, 3),
        SQUAT("深蹲", 40, 20, 4),
        PUSH_UP("俯卧撑", 30, 20, 3),
        JUMPING_JACK("开合跳", 45, 15, 4);

        fun label() = title
    }

    var selectedType = ExerciseType.PLANK
    /**
     * Initialised from PLANK, the type selected on open: 30 s of work, 15 s of rest and 3 sets.
     */
    var workSeconds = selectedType.duration
    var restSeconds = selectedType.rest
    var count = selectedType.rounds
    /**
     * Number of the set in progress, as shown in 第 n 组. saveProgress treats the sets before it as
     * finished. While the timer is stopped, a value of 0 keeps the reset button hidden.
     */
    var round = 0
    var remainingSeconds = 0
    var isRunning = false
    var isResting = false
    var paused = false
    var countDownTimer: ExerciseCountDownTimer? = null
    /**
     * Created on the first beep and reused for later ones; released and cleared in onDestroyView.
     */
    private var toneGenerator: ToneGenerator? = null

    lateinit var btnStart: MaterialButton
    lateinit var btnReset: MaterialButton
    lateinit var tvStatus: TextView
    lateinit var settingsLayout: View
    lateinit var exerciseButtons: LinearLayout
    lateinit var cardTimer: MaterialCardView
    private lateinit var tvTimer: TextView
    private lateinit var tvWorkTime: TextView
    private lateinit var tvRestTime: TextView
    private lateinit var tvSets: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_exercise_timer, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        btnStart = view.findViewById(R.id.btn_start)
        btnReset = view.findViewById(R.id.btn_reset)
        tvStatus = view.findViewById(R.id.tv_status)
        settingsLayout = view.findViewById(R.id.settings_layout)
        exerciseButtons = view.findViewById(R.id.exercise_buttons)
        cardTimer = view.findViewById(R.id.card_timer)
        tvTimer = view.findViewById(R.id.tv_timer)
        tvWorkTime = view.findViewById(R.id.tv_countdown)
        tvRestTime = view.findViewById(R.id.tv_rest_time)
        tvSets = view.findViewById(R.id.tv_sets)

        view.findViewById<View>(R.id.btn_sets_minus).setOnClickListener(TimerControlClickListener(this, 0))
        view.findViewById<View>(R.id.btn_sets_plus).setOnClickListener(TimerControlClickListener(this, 1))
        view.findViewById<View>(R.id.btn_close).setOnClickListener(TimerControlClickListener(this, 2))
        btnStart.setOnClickListener(TimerControlClickListener(this, 3))
        btnReset.setOnClickListener(TimerControlClickListener(this, 4))
        view.findViewById<View>(R.id.btn_duration_minus).setOnClickListener(TimerControlClickListener(this, 5))
        view.findViewById<View>(R.id.btn_duration_plus).setOnClickListener(TimerControlClickListener(this, 6))
        view.findViewById<View>(R.id.btn_rest_minus).setOnClickListener(TimerControlClickListener(this, 7))
        view.findViewById<View>(R.id.btn_rest_plus).setOnClickListener(TimerControlClickListener(this, 8))

        ExerciseType.values().forEach { type ->
            exerciseButtons.addView(MaterialButton(requireContext()).apply {
                text = type.label()
                layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                // Marks the button of the type that is selected when the view is built.
                isSelected = type == selectedType
                setOnClickListener(GameClickListener(2, this@ExerciseTimerDialogFragment, type))
            })
        }
        cardTimer.post(ViewActionRunnable(2, this))
        btnReset.visibility = View.GONE
        tvStatus.text = selectedType.label()
        refreshTimeDisplay()
    }

    /** Starts one phase (a set or a rest) of the given length. */
    fun startCountdown(seconds: Int) {
        // Cancels any phase still running so that only one timer drives the display.
        countDownTimer?.cancel()
        remainingSeconds = seconds
        refreshTimeDisplay()
        // Rest phases keep whatever status text was set for them; only a work phase shows its set
        // number.
        if (!isResting) tvStatus.text = "第 $round 组"
        // Seconds become milliseconds for the timer: a 30 s phase is 30000 ms.
        countDownTimer = ExerciseCountDownTimer(this, seconds * 1000L).also { it.start() }
    }

    fun refreshTimeDisplay() {
        // While idle, the work length is previewed: workSeconds 90 shows 01:30, and 45 shows
        // 00:45.
        val shown = if (isRunning) remainingSeconds else workSeconds
        tvTimer.text = String.format("%02d:%02d", shown / 60, shown % 60)
        tvWorkTime.text = "${workSeconds}秒"
        tvRestTime.text = "${restSeconds}秒"
        tvSets.text = "$count"
    }

    fun refreshControls() {
        btnStart.text = if (isRunning) "停止" else "开始"
        // After a stop, reset stays visible while round is above 0, so an interrupted workout can
        // be cleared.
        btnReset.visibility = if (isRunning || round > 0) View.VISIBLE else View.GONE
    }

    fun playBeep() {
        try {
            // Uses volume 80 on the notification stream and plays a 150 ms tone.
            val tone = toneGenerator ?: ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80).also { toneGenerator = it }
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150)
        } catch (e: RuntimeException) {
            // No tone on a device without audio: the countdown goes on silently.
        }
    }

    /** Records the physique EXP of the finished sets (ExerciseTimerDialogFragmentSaveExerciseRecord). */
    fun recordExercise(expGained: Int, sets: Int = count) {
        // The description names the type and the set count, for example 深蹲训练4组 for four squat
        // sets.
        val description = "${selectedType.label()}训练${sets}组"
        lifecycleScope.launch { saveExerciseRecord(description, expGained) }
    }

    /** A stop during a round keeps the sets finished before it: one EXP each. */
    fun saveProgress() {
        // Only the sets before the one in progress count: stopping in set 3 records 2 sets for 2
        // EXP, and stopping in set 1 records nothing.
        val finishedSets = round - 1
        if (finishedSets > 0) recordExercise(finishedSets, finishedSets)
    }

    override fun onDestroyView() {
        countDownTimer?.cancel()
        // Releasing the ToneGenerator frees its audio resources. Clearing the field makes playBeep
        // build a new one if the view is created again.
        toneGenerator?.release()
        toneGenerator = null
        super.onDestroyView()
    }
}
