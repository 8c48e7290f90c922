/*
 * Runs a timed meditation in a full-height dialog anchored to the bottom of the screen. The user
 * picks 3, 5 or 10 minutes and starts a countdown while a gradient circle pulses once.
 * onViewCreated binds the views, builds the duration buttons, wires the listeners and sizes the
 * circle after layout. The countdown and the start button's behaviour are handed to
 * MeditationCountDownTimer and MeditationButtonListener, which receive this fragment. The fragment
 * exposes its views and its state fields (isRunning, remainingSeconds, totalSeconds,
 * selectedMinutes) as public members. saveMeditationRecord turns a duration into whole minutes and
 * credits that many MENTALITY experience points.
 */
package com.obvetro.grownup.ui.games

import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.DialogStyleUtils
import com.obvetro.grownup.utils.ExperienceManager
import com.obvetro.grownup.utils.ToolIconMapper
import kotlinx.coroutines.launch

class MeditationGuideDialogFragment : DialogFragment() {

    private lateinit var tvTitle: TextView
    private lateinit var tvTimer: TextView
    lateinit var tvPhase: TextView
    lateinit var tvInstruction: TextView
    lateinit var btnStart: MaterialButton
    lateinit var durationButtons: LinearLayout
    lateinit var meditationCircle: View
    lateinit var closeButton: MaterialButton
    lateinit var circleContainer: ViewGroup

    /**
     * Kept so that startCountdown and onDestroy can cancel the running instance. Each start
     * replaces it with a new timer.
     */
    var countDownTimer: CountDownTimer? = null
    var vibrator: Vibrator? = null

    /**
     * Chooses the branch the start-button lambda takes, and whether updateTimerText resets the
     * phase and instruction texts.
     */
    var isRunning = false
    /**
     * Stays 0 until a duration is clicked or a session starts, so the first updateTimerText shows
     * 00:00 even though selectedMinutes defaults to 3.
     */
    var remainingSeconds = 0
    var totalSeconds = 0
    var selectedMinutes = 3
    /**
     * The order must match the order of the child buttons, because updateDurationButtonsSelection
     * pairs child index i with durationOptions[i].
     */
    val durationOptions = listOf(3, 5, 10)
    val instructionTexts = listOf(
        "找一个舒适的姿势，轻轻闭上眼睛",
        "将注意力集中在呼吸上",
        "感受气息的进出，不加评判",
        "当思绪飘走时，温柔地将它带回",
        "保持觉知，感受当下的宁静",
        "慢慢加深呼吸，准备结束"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so the style is in place before onCreateDialog builds the dialog.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // The transparent window background lets the rounded card drawable set in onStart show its
        // corners over a 0.7 dim.
        dialog.window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            val dimAmount = 0.7f
            setDimAmount(dimAmount)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }

        // A tap outside the sheet does not dismiss it, so closing goes through closeButton.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_meditation_guide, container, false)
    }

    override fun onStart() {
        super.onStart()

        // Uses the full display height with MATCH_PARENT width and bottom gravity, so the sheet
        // fills the screen from the bottom up.
        dialog?.window?.let { window ->
            val displayMetrics = requireContext().resources.displayMetrics
            val height = displayMetrics.heightPixels
            window.apply {
                setLayout(WindowManager.LayoutParams.MATCH_PARENT, height)
                setGravity(Gravity.BOTTOM)
            }
            println("✅ 冥想引导弹窗已设置为底部弹出样式，高度: $height")
        }

        view?.let { view ->
            val context = requireContext()
            val isNightMode = ThemeUtils.isNightModeEnabled(context)
            val mainLayout = view.findViewById<LinearLayout>(R.id.main_layout)
            // The card colour follows night mode: dark grey at night, white by day.
            val backgroundColor = if (isNightMode) Color.parseColor("#1E1E1E") else Color.WHITE
            val drawable = DialogStyleUtils.createCardDrawable(requireContext(), backgroundColor, 24f)
            mainLayout?.background = drawable
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 初始化视图
        tvTitle = view.findViewById(R.id.tv_title)
        tvTimer = view.findViewById(R.id.tv_timer)
        tvPhase = view.findViewById(R.id.tv_phase)
        tvInstruction = view.findViewById(R.id.tv_instruction)
        btnStart = view.findViewById(R.id.btn_start)
        durationButtons = view.findViewById(R.id.duration_buttons)
        meditationCircle = view.findViewById(R.id.meditation_circle)
        closeButton = view.findViewById(R.id.btn_close)
        circleContainer = view.findViewById(R.id.circle_container)

        // 初始化时长选择按钮
        durationButtons.removeAllViews()
        durationOptions.forEach { minutes ->
            val button = MaterialButton(requireContext(), null, com.google.android.material.R.attr.materialButtonOutlinedStyle).apply {
                text = "${minutes}分钟"
                // Zero width with weight 1 splits the row into three equal buttons. setMargins
                // takes raw pixels.
                layoutParams = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1f
                ).apply {
                    setMargins(8, 0, 8, 0)
                }
                isSelected = (minutes == selectedMinutes)
                // A click resets both counters from the chosen length. For example, 5 gives 300
                // seconds and the timer shows 05:00.
                setOnClickListener {
                    selectedMinutes = minutes
                    totalSeconds = minutes * 60
                    remainingSeconds = totalSeconds
                    updateTimerText()
                    updateDurationButtonsSelection()
                }
            }
            durationButtons.addView(button)
        }

        // 初始化震动器
        vibrator = context?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator

        // 点击关闭按钮
        closeButton.setOnClickListener {
            dismiss()
        }

        // 点击开始按钮
        btnStart.setOnClickListener {
            if (!isRunning) {
                startMeditation()
            } else {
                stopMeditation()
            }
        }
        // A view holds only one click listener, so this one replaces the lambda set just above.
        btnStart.setOnClickListener(MeditationButtonListener(this, 1))

        // 延迟设置最大圆圈大小（使用 circleContainer）
        circleContainer.post {
            val maxRadius = (minOf(circleContainer.width, circleContainer.height) * 0.8f / 2).toInt()
            val layoutParams = meditationCircle.layoutParams
            layoutParams.width = maxRadius * 2
            layoutParams.height = maxRadius * 2
            meditationCircle.layoutParams = layoutParams
            startPulseAnimation()
        }

        // 应用当前主题颜色
        applyThemeColors()
        updateTimerText()
    }

    fun startPulseAnimation() {
        // Each axis goes 1 → 1.3 → 1 over 8 seconds with no repeat count, so the pulse plays once.
        val scaleX = ObjectAnimator.ofFloat(meditationCircle, "scaleX", 1f, 1.3f, 1f)
        val scaleY = ObjectAnimator.ofFloat(meditationCircle, "scaleY", 1f, 1.3f, 1f)
        scaleX.duration = 8000
        scaleY.duration = 8000
        scaleX.interpolator = DecelerateInterpolator()
        scaleY.interpolator = DecelerateInterpolator()
        scaleX.start()
        scaleY.start()
    }

    fun applyThemeColors() {
        // Returns early when the fragment has no context, so no view is touched after detach.
        val ctx = context ?: return
        val primaryColor = ThemeUtils.getPrimaryColor(ctx)
        val isNight = ThemeUtils.isNightModeEnabled(ctx)

        val textColor = if (isNight) Color.parseColor("#E0E0E0") else Color.parseColor("#333333")
        tvTitle.setTextColor(textColor)
        tvTimer.setTextColor(primaryColor)
        tvPhase.setTextColor(textColor)
        tvInstruction.setTextColor(textColor)

        btnStart.setBackgroundColor(primaryColor)
        closeButton.setTextColor(textColor)

        // The selected button is filled with the primary colour and has white text. The others are
        // transparent with a grey stroke. Every button gets a 4-pixel stroke.
        for (i in 0 until durationButtons.childCount) {
            val button = durationButtons.getChildAt(i) as? MaterialButton
            button?.let {
                if (it.isSelected) {
                    it.setBackgroundColor(primaryColor)
                    it.setTextColor(Color.WHITE)
                    it.strokeColor = ColorStateList.valueOf(primaryColor)
                } else {
                    it.setBackgroundColor(Color.TRANSPARENT)
                    it.setTextColor(textColor)
                    it.strokeColor = ColorStateList.valueOf(if (isNight) Color.parseColor("#555555") else Color.parseColor("#CCCCCC"))
                }
                it.strokeWidth = 4
            }
        }

        val drawable = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            gradientType = GradientDrawable.LINEAR_GRADIENT
            orientation = GradientDrawable.Orientation.TL_BR
            // Darkens the end colour by scaling the HSV value channel by 0.7 (V 1.0 becomes 0.7).
            // coerceAtMost keeps it within 1.0. Alpha 180 of 255 leaves the circle partly
            // see-through.
            val endColorHsv = FloatArray(3)
            Color.colorToHSV(primaryColor, endColorHsv)
            endColorHsv[2] = (endColorHsv[2] * 0.7f).coerceAtMost(1.0f)
            val endColor = Color.HSVToColor(endColorHsv)
            setColors(intArrayOf(primaryColor, endColor))
            alpha = 180
        }
        meditationCircle.background = drawable
    }

    private fun updateDurationButtonsSelection() {
        for (i in 0 until durationButtons.childCount) {
            // getOrNull marks any child beyond the option list as unselected. applyThemeColors
            // must run afterwards because selection alone does not recolour the buttons.
            durationButtons.getChildAt(i).isSelected = durationOptions.getOrNull(i) == selectedMinutes
        }
        applyThemeColors()
    }

    fun updateTimerText() {
        // For example, 185 seconds gives 3 and 5, which shows as 03:05.
        val minutes = remainingSeconds / 60
        val seconds = remainingSeconds % 60
        tvTimer.text = String.format("%02d:%02d", minutes, seconds)
        // Only an idle timer resets the prompt, so updates during a session keep the current
        // instruction.
        if (!isRunning) {
            tvPhase.text = "准备开始"
            tvInstruction.text = "选择时长，找一个安静舒适的地方"
        }
    }

    private fun startMeditation() {
        // Recomputes the length from selectedMinutes, so any partly counted time from an earlier
        // run is discarded.
        totalSeconds = selectedMinutes * 60
        remainingSeconds = totalSeconds
        isRunning = true

        btnStart.text = "停止冥想"
        // Hiding these buttons blocks changing the length or closing the sheet through them
        // mid-session.
        durationButtons.visibility = View.GONE
        closeButton.visibility = View.GONE

        tvPhase.text = "冥想中..."
        tvInstruction.text = instructionTexts[0]

        startCountdown()
        Toast.makeText(context, "开始${selectedMinutes}分钟冥想...", Toast.LENGTH_SHORT).show()
    }

    private fun startCountdown() {
        countDownTimer?.cancel()

        // Cancelling first keeps a single timer alive. The length is in milliseconds: 3 minutes is
        // 180000.
        countDownTimer = MeditationCountDownTimer(this, totalSeconds * 1000L).start()
    }

    private fun stopMeditation() {
        countDownTimer?.cancel()
        isRunning = false

        btnStart.text = "开始冥想"
        durationButtons.visibility = View.VISIBLE
        closeButton.visibility = View.VISIBLE

        // Not reached from the button: MeditationButtonListener, set after this lambda, stops and
        // saves the whole minutes. Here the timer returns to the full length.
        remainingSeconds = totalSeconds
        updateTimerText()

        tvPhase.text = "准备开始"
        tvInstruction.text = "选择时长，找一个安静舒适的地方"

        Toast.makeText(context, "冥想已停止", Toast.LENGTH_SHORT).show()
    }

    fun saveMeditationRecord(durationSeconds: Int) {
        // Integer division floors the value. 179 seconds gives 2 minutes and 2 points, and
        // anything under 60 seconds gives 0.
        val minutes = durationSeconds / 60
        val expValue = minutes
        val toolName = "冥想练习，持续${minutes}分钟"

        // lifecycleScope ties the save to this fragment's lifecycle, so the coroutine is cancelled
        // when the fragment is destroyed.
        lifecycleScope.launch {
            val toolIcon = ToolIconMapper.getToolIcon(toolName)
            ExperienceManager.addExperience(
                requireActivity(), AttributeType.MENTALITY, toolName, expValue, toolIcon)

            // The toast is posted to the main looper so that it is shown on the UI thread.
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(requireContext(), "✅ 冥想完成！心境+${expValue} 经验值🧘‍♂️", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops the countdown from calling back into the fragment after it is
        // destroyed.
        countDownTimer?.cancel()
    }
}
