/*
 * Shows a bottom-anchored dialog that runs a ten-second tap test. A tap on the click area starts a
 * round and is counted, and a CountdownTask posted on the main-looper handler ticks the timer once
 * a second. While the round runs, a live CPS is worked out from the whole seconds already elapsed.
 * The round-state fields are public so that CountdownTask can read and change them and update the
 * views. refreshRecords reads the stored records from the click_speed_records preferences and from
 * ClickSpeedRecordManager, once when the view is created and again after each round. Theme colours
 * are applied in onViewCreated, and onStart then replaces some of them.
 */
package com.obvetro.grownup.ui.games

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.obvetro.grownup.R
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.ClickSpeedRecordManager
import com.obvetro.grownup.utils.DialogStyleUtils

class ClickSpeedGameDialogFragment : DialogFragment() {

    /**
     * These are bound in onViewCreated and are lateinit, so reading any of them earlier throws.
     */
    lateinit var clickArea: MaterialCardView
    lateinit var tvStatus: TextView
    lateinit var tvCPS: TextView
    lateinit var tvTimer: TextView
    lateinit var tvClickCount: TextView
    lateinit var tvBestCPS: TextView
    lateinit var tvTodayBestCPS: TextView
    lateinit var tvAverageCPS: TextView
    lateinit var tvInstructions: TextView
    
    var clickCount = 0
    var running = false
    var countdownTask: CountdownTask? = null
    /**
     * Counts down from 10, once per tick, and updateCps treats 10 minus this value as the whole
     * seconds elapsed.
     */
    var remainingSeconds = 10
    /**
     * The handler is on the main looper, so CountdownTask and the result runnable it posts run on
     * the UI thread and can touch views directly.
     */
    val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, before onCreateDialog builds the dialog, or it has no
        // effect on the dialog.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.run {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            setDimAmount(0.7f)
            // The transparent window background lets the rounded drawable set in onStart show
            // through.
            setBackgroundDrawableResource(android.R.color.transparent)
        }
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.dialog_click_speed_game, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the pending tick so that the countdown stops once the views it writes to are
        // gone.
        countdownTask?.let { handler.removeCallbacks(it) }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            val displayMetrics = resources.displayMetrics
            // Uses the full display height, so the sheet fills the screen while anchored to the
            // bottom.
            val height = displayMetrics.heightPixels
            val width = ViewGroup.LayoutParams.MATCH_PARENT
            
            window.setLayout(width, height)
            window.setGravity(Gravity.BOTTOM)
            
            println("✅ 手速点击弹窗已设置为底部弹出样式，高度: ${height}")
        }
        // onStart runs after onViewCreated, so these settings override the solid colours set
        // there: card_root becomes flat and transparent, and main_layout gets a card drawable with
        // a 24 radius instead.
        view?.let { fragmentView ->
            val context = requireContext()
            val isDarkMode = ThemeUtils.isNightModeEnabled(context)
            val backgroundColor = if (isDarkMode) Color.parseColor("#1E1E1E") else Color.WHITE
            val cardRoot = fragmentView.findViewById<MaterialCardView>(R.id.card_root)
            cardRoot?.apply {
                cardElevation = 0f
                strokeWidth = 0
                radius = 0f
                setCardBackgroundColor(Color.TRANSPARENT)
            }
            val mainLayout = fragmentView.findViewById<LinearLayout>(R.id.main_layout)
            val backgroundDrawable = DialogStyleUtils.createCardDrawable(requireContext(), backgroundColor, 24f)
            mainLayout?.background = backgroundDrawable
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        clickArea = view.findViewById(R.id.click_area)
        tvStatus = view.findViewById(R.id.tv_status)
        tvCPS = view.findViewById(R.id.tv_cps)
        tvTimer = view.findViewById(R.id.tv_timer)
        tvClickCount = view.findViewById(R.id.tv_click_count)
        tvBestCPS = view.findViewById(R.id.tv_best_cps)
        tvTodayBestCPS = view.findViewById(R.id.tv_today_best_cps)
        tvAverageCPS = view.findViewById(R.id.tv_average_cps)
        tvInstructions = view.findViewById(R.id.tv_instructions)

        refreshRecords()

        view.findViewById<MaterialButton>(R.id.btn_close).setOnClickListener { dismiss() }

        clickArea.setOnClickListener {
            // The first tap starts a 10-second round; every tap is counted
            if (!running) {
                // The reset happens only when no round is running, so the first tap after a round
                // has ended starts a new round from zero.
                clickCount = 0
                remainingSeconds = 10
                running = true
                updateTimer()
                val task = CountdownTask(this)
                countdownTask = task
                // The first tick fires one second after the starting tap; CountdownTask reposts
                // itself from there.
                handler.postDelayed(task, 1000)
            }
            // The starting tap also counts, so the count is 1 straight after it.
            clickCount++
            updateClickCount()
            updateCps()
        }
        
        context?.let { ctx ->
            val isDarkMode = ThemeUtils.isNightModeEnabled(ctx)
            val dialogLayout = view.findViewById<MaterialCardView?>(R.id.card_root)
            val mainLayout = view.findViewById<LinearLayout?>(R.id.main_layout)

            if (isDarkMode) {
                dialogLayout?.setCardBackgroundColor(Color.parseColor("#1E1E1E"))
                mainLayout?.setBackgroundColor(Color.parseColor("#1E1E1E"))

                tvTimer.setTextColor(Color.parseColor("#B0B0B0"))
                tvClickCount.setTextColor(Color.parseColor("#B0B0B0"))
                tvInstructions.setTextColor(Color.parseColor("#B0B0B0"))
            } else {
                dialogLayout?.setCardBackgroundColor(Color.WHITE)
                mainLayout?.setBackgroundColor(Color.WHITE)
            }

            // This assumes the second child of main_layout is the row of stat cards; if the layout
            // order changes, the safe cast gives null and the row is left unstyled.
            val horizontalCards = mainLayout?.getChildAt(1) as? LinearLayout
            if (isDarkMode) {
                horizontalCards?.setBackgroundColor(Color.parseColor("#2A2A2A"))

                horizontalCards?.let { layout ->
                    for (i in 0 until layout.childCount) {
                        // The first child of each card is taken as its label.
                        val card = layout.getChildAt(i) as? LinearLayout
                        card?.let { cardLayout ->
                            val labelText = cardLayout.getChildAt(0) as? TextView

                            labelText?.setTextColor(Color.parseColor("#B0B0B0"))
                        }
                    }
                }
            } else {
                horizontalCards?.setBackgroundColor(Color.parseColor("#F5F5F5"))
            }

            val buttonColor = if (isDarkMode) Color.WHITE else Color.BLACK
            view.findViewById<MaterialButton?>(R.id.btn_close)?.setTextColor(buttonColor)
            
            println("手速点击对话框主题已应用: ${if (isDarkMode) "夜间模式" else "日间模式"}")
        }
    }

    fun updateCps() {
        // No live rate appears during the first second, because remainingSeconds stays at 10 until
        // the first tick, which would make elapsed zero.
        if (!running || remainingSeconds >= 10) return
        val elapsed = 10 - remainingSeconds
        if (elapsed <= 0) return
        // For example, 15 taps with remainingSeconds at 7 gives 15 / 3 = 5.00.
        val cps = clickCount.toDouble() / elapsed
        tvCPS.text = String.format("%.2f", cps)
    }

    fun updateTimer() {
        tvTimer.text = "${remainingSeconds}s"
    }

    fun updateClickCount() {
        tvClickCount.text = "  |  点击: $clickCount"
    }

    fun refreshRecords() {
        // Does nothing while the fragment has no context.
        context?.let { ctx ->
            val prefs = ctx.getSharedPreferences("click_speed_records", Context.MODE_PRIVATE)
            // The best value is read straight from the preference key, while today's best and the
            // value shown as average both come from ClickSpeedRecordManager.
            val bestCps = prefs.getFloat("best_cps", 0f).toDouble()
            val todayBestCps = ClickSpeedRecordManager.getTodayBestCps(ctx)
            val averageCps = ClickSpeedRecordManager.getBestCps(ctx)

            tvBestCPS.text = ClickSpeedRecordManager.formatCps(bestCps) + " CPS"
            tvTodayBestCPS.text = ClickSpeedRecordManager.formatCps(todayBestCps) + " CPS"
            tvAverageCPS.text = ClickSpeedRecordManager.formatCps(averageCps) + " CPS"
            
            println("手速点击记录显示已更新: 历史最高=${bestCps}CPS, 今日最高=${todayBestCps}CPS, 平均=${averageCps}CPS")
        }
    }
}
