/*
 * Shows one compliment at a time for a chosen scenario and counts today's practices. onViewCreated
 * adds one button per ComplimentScenario, loads today's count from the compliment_practice
 * preferences and shows the first line of currentScenario. complimentIndex, currentCompliment and
 * tvCompliment move together: updateScenario resets them to the first line, and showNextCompliment
 * steps through the list in a loop. Recording a practice runs in a coroutine of the fragment's
 * lifecycleScope.
 */
package com.obvetro.grownup.ui.games

import android.content.Context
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
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 赞美生成器：选一个场景，看一句赞美的话，练习过就标记（+1 魅力，见 ComplimentMarkAsPracticed）。
 * Scenario buttons are GameClickListener(0, this, scenario); the buttons ComplimentClickListener
 * (0 practiced, 1 close, else next).
 */
class ComplimentGeneratorDialogFragment : DialogFragment() {

    data class Compliment(val text: String)

    /**
     * Each scenario's list must not be empty, because updateScenario reads entry 0 and
     * showNextCompliment takes the index modulo the list size.
     */
    enum class ComplimentScenario(val icon: String, val title: String, val compliments: List<String>) {
        WORK("💼", "同事", listOf("你这次的方案思路很清楚，我一下就看懂了。", "谢谢你帮忙，和你合作总是很顺利。", "你处理问题的方式很冷静，值得我学习。")),
        FRIEND("🤝", "朋友", listOf("和你聊天总让我很放松。", "你总能注意到别人没注意到的细节。", "你的建议每次都很中肯。")),
        FAMILY("🏠", "家人", listOf("今天的饭特别好吃，辛苦了。", "谢谢你一直支持我。", "有你在，家里总是很温暖。"))
    }

    var currentScenario = ComplimentScenario.WORK
    /**
     * Starts on WORK's first line; onViewCreated calls updateScenario, which sets it again before
     * anything is shown.
     */
    @JvmField var currentCompliment = Compliment(currentScenario.compliments.first())
    @JvmField var practiceCount = 0
    private var complimentIndex = 0

    lateinit var tvScenario: TextView
    lateinit var tvCompliment: TextView
    lateinit var tvPracticeCount: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_compliment_generator, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvScenario = view.findViewById(R.id.tv_scenario)
        tvCompliment = view.findViewById(R.id.tv_compliment)
        tvPracticeCount = view.findViewById(R.id.tv_practice_count)
        val scenarioButtons = view.findViewById<LinearLayout>(R.id.scenario_buttons)
        ComplimentScenario.values().forEach { scenario ->
            scenarioButtons.addView(MaterialButton(requireContext()).apply {
                text = "${scenario.icon} ${scenario.title}"
                // Width 0 with weight 1 splits the row equally among the scenario buttons.
                layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                setOnClickListener(GameClickListener(0, this@ComplimentGeneratorDialogFragment, scenario))
            })
        }
        view.findViewById<View>(R.id.btn_practiced).setOnClickListener(ComplimentClickListener(this, 0))
        view.findViewById<View>(R.id.btn_close).setOnClickListener(ComplimentClickListener(this, 1))
        view.findViewById<View>(R.id.btn_next).setOnClickListener(ComplimentClickListener(this, 2))

        // The key is the device-local date, so each day starts a new count at 0 while earlier days
        // stay stored under their own keys.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        practiceCount = requireContext().getSharedPreferences("compliment_practice", Context.MODE_PRIVATE).getInt(today, 0)
        tvScenario.text = "${currentScenario.icon} ${currentScenario.title}"
        // updateScenario only sets the compliment text; the scenario label is set on the line
        // above.
        updateScenario()
        updatePracticeCountText()
    }

    /** 切换场景后从该场景的第一句开始。 */
    fun updateScenario() {
        complimentIndex = 0
        currentCompliment = Compliment(currentScenario.compliments[complimentIndex])
        tvCompliment.text = currentCompliment.text
    }

    fun showNextCompliment() {
        // Wraps to the first line after the last one: with three lines, index 2 becomes (2 + 1) %
        // 3 = 0.
        complimentIndex = (complimentIndex + 1) % currentScenario.compliments.size
        currentCompliment = Compliment(currentScenario.compliments[complimentIndex])
        tvCompliment.text = currentCompliment.text
    }

    fun updatePracticeCountText() {
        tvPracticeCount.text = "今日已练习 $practiceCount 次"
    }

    /** Records the practice's EXP (markAsPracticed) off the main thread of the click. */
    fun recordPractice(description: String) {
        // The coroutine belongs to the fragment's lifecycleScope, so it is cancelled if the
        // fragment is destroyed before markAsPracticed finishes.
        lifecycleScope.launch { markAsPracticed(description) }
    }
}
