/*
 * Shows a bottom-sheet dialog that lists tongue twisters for a chosen level and counts practice
 * sessions for today and in total. The level and the counters live in the SharedPreferences file
 * named by prefsName. onCreate restores the level before onViewCreated builds the level chips,
 * loads that level's list and shows the counters. Row taps, the random button and chip checks are
 * handled by listener objects that receive this fragment. recordPractice raises both counters,
 * grants charisma experience and redraws the counts; refreshCounters zeroes today's count when the
 * stored date is not today.
 */
package com.obvetro.grownup.ui.games

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.edit
import androidx.core.graphics.toColorInt
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.DialogStyleUtils
import com.obvetro.grownup.utils.ExperienceManager
import com.obvetro.grownup.utils.ToolIconMapper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

class TongueTwisterDialogFragment : DialogFragment() {

    /**
     * These are bound in onViewCreated; touching any of these lateinit views earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tvTitle: TextView
    private lateinit var tvTodayCount: TextView
    private lateinit var tvTotalCount: TextView
    lateinit var chipGroupLevel: ChipGroup
    private lateinit var recyclerView: RecyclerView
    private lateinit var btnRandom: MaterialButton
    private lateinit var adapter: TongueTwisterAdapter

    // 统计数据存储
    val prefsName = "tongue_twister_records"
    /**
     * Keys in the prefsName file: today_count only holds for the date stored under last_date,
     * while total_count keeps growing across days.
     */
    private val todayCountKey = "today_count"
    private val totalCountKey = "total_count"
    private val lastDateKey = "last_date"
    val selectedLevelKey = "selected_level" // 记录上次选择的难度

    // 当前难度（默认初级）
    var level = 1

    /**
     * The level is restored here, before any view exists, so onViewCreated can check the matching
     * chip and load its list; the fragment is already attached, so requireContext succeeds.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect when called before the dialog is created, so it belongs in
        // onCreate.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)

        // 在onCreate中同步读取上次选择的难度
        val prefs = requireContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        level = prefs.getInt(selectedLevelKey, 1) // 默认初级

        println("绕口令：读取上次选择的难度=${level}")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_tongue_twister, container, false)
    }

    override fun onStart() {
        super.onStart()

        // Sizing happens after super.onStart has shown the dialog, so it overrides the window size
        // from the style: full width, the whole display height in pixels, anchored to the bottom.
        dialog?.window?.let { window ->
            // 使用代码强制设置
            val displayMetrics = requireContext().resources.displayMetrics
            val screenHeight = displayMetrics.heightPixels

            window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                screenHeight
            )

            window.setGravity(Gravity.BOTTOM)

            println("✅ 绕口令练习弹窗已设置为底部弹出样式，高度: $screenHeight")
        }

        // 应用白天/夜晚模式样式
        val context = requireContext()
        val isNight = ThemeUtils.isNightModeEnabled(context)
        val bgColor = if (isNight) "#121212".toColorInt() else Color.WHITE

        // Returns early without a view; the window sizing above has already been applied either
        // way.
        val rootView = view ?: return
        val mainLayout = rootView.findViewById<LinearLayout?>(R.id.main_layout)

        val cardDrawable = DialogStyleUtils.createCardDrawable(requireContext(), bgColor, 24f)
        mainLayout?.background = cardDrawable

        // 统计卡片背景色（夜晚模式）
        if (isNight) {
            // Only night mode recolors the statistics panel; in day mode it keeps the layout's own
            // background.
            rootView.findViewById<LinearLayout?>(R.id.layout_statistics)
                ?.setBackgroundColor("#2A2A2A".toColorInt())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 初始化视图
        tvTitle = view.findViewById(R.id.tv_title)
        tvTodayCount = view.findViewById(R.id.tv_today_count)
        tvTotalCount = view.findViewById(R.id.tv_total_count)
        chipGroupLevel = view.findViewById(R.id.chip_group_level)
        recyclerView = view.findViewById(R.id.recycler_twister_list)
        btnRandom = view.findViewById(R.id.btn_random)

        // 设置RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // 点按一行：练习该绕口令
        adapter = TongueTwisterAdapter(DialogCallback(this, 5))
        recyclerView.adapter = adapter

        // 关闭按钮
        view.findViewById<View?>(R.id.btn_close)?.setOnClickListener { dismiss() }

        // 随机按钮
        btnRandom.setOnClickListener {
            val twisters = TongueTwisterData.getTwistersByLevel(level)
            if (twisters.isNotEmpty()) {
                val randomIndex = kotlin.random.Random.nextInt(twisters.size)
                val randomTwister = twisters[randomIndex]
                recordPractice(randomTwister)
                dismiss()
            }
        }
        // The button keeps the fuller listener: a random practice group of the level.
        btnRandom.setOnClickListener(TongueTwisterStartListener(this, 1))

        // 难度选择器
        val levels = listOf(
            1 to "初级",
            2 to "中级",
            3 to "高级"
        )

        levels.forEach { (levelValue, levelName) ->
            val chip = Chip(requireContext()).apply {
                text = levelName
                isCheckable = true
                // isChecked is set before any listener is attached, so marking the restored level
                // fires no listener, saves nothing and does not reload the list.
                isChecked = (levelValue == level)
                setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        level = levelValue

                        // 保存用户选择的难度
                        requireContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                            .edit {
                                putInt(selectedLevelKey, level)
                            }

                        println("[绕口令] 切换到难度: ${getLevelName(level)}")
                        loadTwisters(level)
                    }
                }
                setOnCheckedChangeListener(ChipCheckListener(this@TongueTwisterDialogFragment, this, levelValue, 2))
            }
            chipGroupLevel.addView(chip)
        }

        // 应用白天/夜晚模式样式
        val context = context
        // The fragment's context is null once it is detached; then every color below stays as the
        // layout defines it.
        if (context != null) {
            val primaryColor = ThemeUtils.getPrimaryColor(context)
            val isNightMode = ThemeUtils.isNightModeEnabled(context)
            val defaultTextColor =
                if (isNightMode) "#E0E0E0".toColorInt() else "#333333".toColorInt()

            // 标题颜色
            tvTitle.setTextColor(defaultTextColor)

            // 统计数字颜色
            tvTodayCount.setTextColor(primaryColor)
            tvTotalCount.setTextColor(primaryColor)

            // 更新Chip样式
            updateChipStyles()

            // 随机按钮
            btnRandom.setBackgroundColor(primaryColor)

            // 关闭按钮文字
            view.findViewById<MaterialButton?>(R.id.btn_close)?.setTextColor(defaultTextColor)
        }

        // 加载统计数据
        refreshCounters()

        // 加载初始内容
        loadTwisters(level)
    }

    /**
     * Recolors every chip from its current checked state: checked chips get a primary fill, a 4 px
     * primary stroke and white text, and unchecked ones get a gray fill by night mode, no stroke
     * and the default text color. It only reads state, so it must run again after a check changes.
     * Each child of chipGroupLevel is cast to Chip, so the group must hold chips only.
     */
    fun updateChipStyles() {
        val context = context ?: return
        val primaryColor = ThemeUtils.getPrimaryColor(context)
        val isNightMode = ThemeUtils.isNightModeEnabled(context)
        val strokeColor = primaryColor
        val backgroundColor =
            if (isNightMode) "#2A2A2A".toColorInt() else "#F5F5F5".toColorInt()
        val defaultTextColor =
            if (isNightMode) "#E0E0E0".toColorInt() else "#333333".toColorInt()

        // 遍历所有Chip，更新样式
        for (i in 0 until chipGroupLevel.childCount) {
            val chip = chipGroupLevel.getChildAt(i) as Chip
            if (chip.isChecked) {
                // 选中状态
                chip.apply {
                    chipBackgroundColor = ColorStateList.valueOf(primaryColor)
                    chipStrokeColor = ColorStateList.valueOf(strokeColor)
                    chipStrokeWidth = 4f
                    setTextColor(Color.WHITE)
                }
            } else {
                // 未选中状态
                chip.apply {
                    chipBackgroundColor = ColorStateList.valueOf(backgroundColor)
                    chipStrokeWidth = 0f
                    setTextColor(defaultTextColor)
                }
            }
        }
    }

    /**
     * Counts one practice of twister: both counters rise by one, today's date is stamped,
     * experience is granted and the shown counts are redrawn.
     */
    fun recordPractice(twister: TongueTwister) {
        val prefs = requireContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val today = sdf.format(Date())

        // 更新统计数据
        val todayCount = (if (prefs.getString(lastDateKey, "") == today) prefs.getInt(todayCountKey, 0) else 0) + 1
        val totalCount = prefs.getInt(totalCountKey, 0) + 1

        // edit applies asynchronously by default, but the in-memory values change at once, so
        // refreshCounters below already reads the new counts.
        prefs.edit {
            putInt(todayCountKey, todayCount)
            putInt(totalCountKey, totalCount)
            putString(lastDateKey, today)
        }

        // Experience is added asynchronously on the activity's lifecycle scope, so the dismiss
        // that follows a tap does not cancel it; the counters below refresh without waiting for it.
        val activity = requireActivity()
        activity.lifecycleScope.launch {
            // take(10) keeps at most ten characters of the content, and the ellipsis is appended
            // even when the text is shorter.
            val actionName = "绕口令练习：${getLevelName(twister.level)} - ${twister.content.take(10)}..."
            ExperienceManager.addExperience(
                activity, AttributeType.CHARISMA, actionName, 2, ToolIconMapper.getToolIcon(actionName))
                // 弹出Toast提示
                Toast.makeText(activity, "完成练习！魅力 +2", Toast.LENGTH_SHORT).show()
        }

        // 刷新UI
        refreshCounters()
    }

    /**
     * Reconciles the stored date first, writing today_count 0 and today's date on a new day, then
     * reads both counters into the text views. Because recordPractice makes the same date check,
     * the daily count comes out the same whichever of the two runs first.
     */
    private fun refreshCounters() {
        val prefs = requireContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val today = sdf.format(Date())
        val lastDate = prefs.getString(lastDateKey, "")

        // 如果是新的一天，重置今日计数
        if (today != lastDate) {
            prefs.edit {
                putInt(todayCountKey, 0)
                putString(lastDateKey, today)
            }
        }

        val todayCount = prefs.getInt(todayCountKey, 0)
        val totalCount = prefs.getInt(totalCountKey, 0)

        tvTodayCount.text = "$todayCount"
        tvTotalCount.text = "$totalCount"

        // 调试日志
        println("绕口令统计：今日=$todayCount, 总计=$totalCount")
    }

    /** 当前列表中的绕口令 */
    val twisters: List<TongueTwister> get() = adapter.items

    /** 列表滚动到第 index 个绕口令 */
    fun displayTwister(index: Int) = recyclerView.scrollToPosition(index)

    /**
     * Swaps in the given level's list through setData, then notifyDataSetChanged redraws every
     * row, since no per-item changes are reported.
     */
    fun loadTwisters(level: Int) {
        val twisters = TongueTwisterData.getTwistersByLevel(level)
        adapter.setData(twisters)
        adapter.notifyDataSetChanged()

        println("绕口令：加载${getLevelName(level)}难度，共${twisters.size}个")
    }

    // 辅助函数：获取难度名称
    companion object {
        /**
         * Maps levels 1 to 3 to the same labels the chips show; any other value yields the unknown
         * label used in logs and experience names.
         */
        @JvmStatic
        fun getLevelName(level: Int): String {
            return when (level) {
                1 -> "初级"
                2 -> "中级"
                3 -> "高级"
                else -> "未知"
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // 设置弹窗样式
        dialog.window?.apply {
            // A transparent window background lets the rounded card drawable set in onStart show
            // its corners instead of a rectangle behind it; 0.7 dims the content behind the
            // dialog.
            setBackgroundDrawableResource(android.R.color.transparent)
            // 设置背景变暗程度
            setDimAmount(0.7f)
            // 设置系统栏背景绘制方式
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // With system bar backgrounds drawn by the window and translucent navigation cleared,
            // the window itself paints the status and navigation bar areas.
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }

        return dialog
    }
}
