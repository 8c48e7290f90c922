/*
 * Runs a 30-second repetition challenge. The user picks a ChallengeType, enters a target in
 * showCountInputDialog, and taps btnCountUp for each repetition while ChallengeCountDownTimer
 * ticks; saveChallenge then stores a result. isRunning decides which controls show and whether
 * closing is allowed, and isFinished marks a saved result. Results live per type in the
 * fitness_challenge_records preferences as a comma-joined list and a best value, which
 * refreshDisplay reads back for the best and average lines. EXP and the result toast are handed to
 * saveChallengeRecord in a coroutine.
 */
package com.obvetro.grownup.ui.games

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.obvetro.grownup.R
import com.obvetro.grownup.utils.FitnessChallengeManager
import kotlinx.coroutines.launch

/**
 * 体能挑战：选一个项目，定目标次数，30 秒内尽量多做（ChallengeCountDownTimer），结束后填完成次数；
 * 记录保存在 fitness_challenge_records（FitnessChallengeManager 读其平均数），体魄经验见 saveChallenge。
 */
class FitnessChallengeDialogFragment : DialogFragment() {

    enum class ChallengeType(val displayName: String, val description: String) {
        PUSH_UP("俯卧撑", "30秒内尽可能多地完成标准俯卧撑"),
        SIT_UP("仰卧起坐", "30秒内尽可能多地完成仰卧起坐"),
        SQUAT("深蹲", "30秒内尽可能多地完成深蹲"),
        JUMPING_JACK("开合跳", "30秒内尽可能多地完成开合跳")
    }

    var selectedType = ChallengeType.PUSH_UP
    /**
     * Stays 0 until a target is entered; a target of 0 never earns the target bonus in
     * saveChallenge.
     */
    var targetCount = 0
    var currentCount = 0
    /**
     * Reset to 30 by startChallenge, counted down by the timer and shown by updateTimerText.
     */
    var remainingSeconds = 30
    var isRunning = false
    var isFinished = false
    var countDownTimer: ChallengeCountDownTimer? = null

    lateinit var tvTitle: TextView
    lateinit var btnStart: MaterialButton
    lateinit var btnCountUp: MaterialButton
    lateinit var challengeButtons: LinearLayout
    lateinit var cardChallengeArea: MaterialCardView
    private lateinit var tvTimer: TextView
    private lateinit var tvCount: TextView
    private lateinit var tvBest: TextView
    private lateinit var tvAverage: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_fitness_challenge, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvTitle = view.findViewById(R.id.tv_title)
        btnStart = view.findViewById(R.id.btn_start)
        btnCountUp = view.findViewById(R.id.btn_count_up)
        challengeButtons = view.findViewById(R.id.challenge_buttons)
        cardChallengeArea = view.findViewById(R.id.card_challenge_area)
        tvTimer = view.findViewById(R.id.tv_timer)
        tvCount = view.findViewById(R.id.tv_count)
        tvBest = view.findViewById(R.id.tv_best_record)
        tvAverage = view.findViewById(R.id.tv_average)

        ChallengeType.values().forEach { type ->
            challengeButtons.addView(MaterialButton(requireContext()).apply {
                text = type.displayName
                layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                isSelected = type == selectedType
                setOnClickListener(GameClickListener(3, this@FitnessChallengeDialogFragment, type))
            })
        }
        view.findViewById<TextView>(R.id.tv_description).text = selectedType.description
        // The close button does nothing while a challenge runs; the challenge has to end first.
        view.findViewById<View>(R.id.btn_close).setOnClickListener {
            if (!isRunning) dismiss()
        }
        btnStart.setOnClickListener {
            // During a run the button asks before ending early: 结束 ends the challenge through
            // GameDialogButtonListener(2), and 继续 only closes the alert.
            if (isRunning) {
                AlertDialog.Builder(requireContext())
                    .setMessage("提前结束本次挑战？")
                    .setPositiveButton("结束", GameDialogButtonListener(this, 2))
                    .setNegativeButton("继续", null)
                    .show()
            } else {
                showCountInputDialog()
            }
        }
        btnCountUp.setOnClickListener {
            // The tally has no upper limit and can pass the target, for example 25 / 20.
            currentCount++
            tvCount.text = "$currentCount / $targetCount"
        }
        cardChallengeArea.post(ViewActionRunnable(3, this))
        refreshDisplay()
        refreshControls()
    }

    /** Asks for the target count; DialogActionClickListener(0) checks it and starts the challenge. */
    fun showCountInputDialog() {
        val input = EditText(requireContext()).apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            hint = "目标次数"
        }
        AlertDialog.Builder(requireContext())
            .setTitle("${selectedType.displayName}目标")
            .setView(input)
            .setPositiveButton("开始", DialogActionClickListener(0, input, this))
            .setNegativeButton("取消", null)
            .show()
    }

    fun startChallenge() {
        isRunning = true
        isFinished = false
        // The counter and clock restart on every run, so a second challenge does not carry over
        // the first one's count.
        currentCount = 0
        remainingSeconds = 30
        tvCount.text = "$currentCount / $targetCount"
        refreshControls()
        updateTimerText()
        // The timer is kept in the field so that completeChallenge and onDestroyView can cancel
        // it.
        countDownTimer = ChallengeCountDownTimer(this).also { it.start() }
    }

    /** Ends the challenge now: the count is asked for as when the 30 seconds run out. */
    fun completeChallenge() {
        // Order matters: the running timer is cancelled before its finish step is run by hand.
        // Both calls do nothing when no timer was started.
        countDownTimer?.cancel()
        countDownTimer?.onFinish()
    }

    fun updateTimerText() {
        tvTimer.text = "${remainingSeconds}秒"
    }

    /**
     * Keeps the result and awards physique EXP: 1, +1 when the target is reached, +1 for a new best.
     */
    fun saveChallenge(count: Int) {
        val context = requireContext()
        val prefs = context.getSharedPreferences("fitness_challenge_records", Context.MODE_PRIVATE)
        val key = "${selectedType.name}_all_records"
        // Read before this count is appended, so the comparison uses earlier results only;
        // isAboveAvg stays false while this is 0.
        val average = FitnessChallengeManager.getTotalScore(context, selectedType.name)
        val best = prefs.getInt("${selectedType.name}_best", 0)
        // With no stored best (0), any count above 0 is a new best, so a first result of 1 or more
        // earns the best bonus.
        val isBest = count > best
        val isAboveAvg = average > 0 && count > average
        val all = prefs.getString(key, "") ?: ""
        // Records are one comma-joined string per type, so "12,15" becomes "12,15,18", and the
        // best keeps the larger of the old and new values. apply updates memory at once, so
        // refreshDisplay below already reads the new values.
        prefs.edit()
            .putString(key, if (all.isEmpty()) "$count" else "$all,$count")
            .putInt("${selectedType.name}_best", maxOf(best, count))
            .apply()

        // Example: target 20, count 25 and old best 22 give 1 + 1 + 1 = 3. A target of 0, or a
        // count below the target, gives no target bonus because 1..count must contain the target.
        val expGained = 1 + (if (targetCount in 1..count) 1 else 0) + (if (isBest) 1 else 0)
        isFinished = true
        refreshDisplay()
        refreshControls()
        val description = "${selectedType.displayName}挑战：30秒完成${count}次"
        // context is captured before the launch; the coroutine belongs to the fragment's
        // lifecycleScope and is cancelled with it.
        lifecycleScope.launch { saveChallengeRecord(context, description, expGained, this@FitnessChallengeDialogFragment, isBest, isAboveAvg) }
    }

    fun refreshDisplay() {
        val prefs = requireContext().getSharedPreferences("fitness_challenge_records", Context.MODE_PRIVATE)
        val best = prefs.getInt("${selectedType.name}_best", 0)
        val average = FitnessChallengeManager.getTotalScore(requireContext(), selectedType.name)
        tvBest.text = if (best > 0) "最佳：$best 次" else "最佳：-"
        // The average is shown with one decimal, for example 17.5; a value of 0 or less shows a
        // dash.
        tvAverage.text = if (average > 0) String.format("平均：%.1f 次", average) else "平均：-"
        updateTimerText()
    }

    fun refreshControls() {
        btnStart.text = if (isRunning) "结束挑战" else "开始挑战"
        // The type buttons are hidden during a run, so the type cannot change mid-challenge.
        challengeButtons.visibility = if (isRunning) View.GONE else View.VISIBLE
        btnCountUp.visibility = if (isRunning) View.VISIBLE else View.GONE
    }

    override fun onDestroyView() {
        // Stops the timer so it cannot update the views after they are destroyed.
        countDownTimer?.cancel()
        super.onDestroyView()
    }
}
