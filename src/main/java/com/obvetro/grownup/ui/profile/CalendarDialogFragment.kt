/*
 * Shows a full-screen dialog with a month grid that marks days with recorded activity and days in
 * runs of two or more consecutive active days, and shows a tapped day's activity count and
 * experience. The shared calendar field holds the displayed month. loadActivityData queries the
 * repository for that month's date range, fills caches keyed by yyyy-MM-dd strings and derives the
 * streak dates, then calls refreshCalendar. refreshCalendar rebuilds the CalendarDay list from
 * those caches and hands it to CalendarAdapter. Tapping a non-blank cell passes its CalendarDay to
 * onDateSelected, which fills and shows the detail card.
 */
package com.obvetro.grownup.ui.profile

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.obvetro.grownup.R
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.repository.DailyExperienceRepository
import com.obvetro.grownup.ui.theme.ThemeUtils
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class CalendarDialogFragment : DialogFragment() {

    private lateinit var tvDialogTitle: TextView
    private lateinit var tvCurrentMonth: TextView
    private lateinit var btnPrevMonth: ImageButton
    private lateinit var btnNextMonth: ImageButton
    private lateinit var btnClose: ImageButton
    private lateinit var rvCalendar: RecyclerView
    internal lateinit var cardDayInfo: MaterialCardView
    internal lateinit var tvSelectedDate: TextView
    internal lateinit var tvDayActivities: TextView
    internal lateinit var tvDayExp: TextView

    private lateinit var calendarAdapter: CalendarAdapter

    /**
     * The displayed month; loadActivityData and refreshCalendar read only its year and month and
     * work on clones, so neither changes this object.
     */
    val calendar: Calendar = Calendar.getInstance()
    private val monthFormat = SimpleDateFormat("yyyy年MM月", Locale.CHINA)
    internal val dayFormat = SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA)

    // 活动数据缓存
    private val activityDates = mutableSetOf<String>()  // 有活动的日期
    /**
     * Filled by addDateRange and cleared at each load; a date lands here only as part of a run of
     * at least two consecutive active days within the loaded month.
     */
    private val streakDates = mutableSetOf<String>()   // 连续记录的日期
    /**
     * A date is added to activityDates, activityCounts and expAmounts together or not at all, so
     * the three always share keys and refreshCalendar's ?: 0 fallback applies only to inactive
     * days.
     */
    private val activityCounts = mutableMapOf<String, Int>()  // 每天的活动数量
    private val expAmounts = mutableMapOf<String, Int>()      // 每天的经验值

    // 数据库访问
    private lateinit var dailyExperienceRepository: DailyExperienceRepository

    /**
     * One grid cell; day 0 with an empty date is a leading blank before the 1st, which the adapter
     * renders empty and the click lambda ignores.
     */
    data class CalendarDay(
        val day: Int,
        val date: String,
        val hasActivity: Boolean,
        val isStreak: Boolean,      // 是否在连续记录中
        val activityCount: Int = 0, // 当天的活动数量
        val expAmount: Int = 0      // 当天的经验值
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /**
         * Set in onCreate, before the dialog is built, so the no-title full-screen style takes
         * effect.
         */
        setStyle(STYLE_NO_TITLE, R.style.DialogFullScreen)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_calendar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 初始化数据库
        val database = AppDatabase.getDatabase(requireContext())
        // Assigned before anything else because loadActivityData, launched further down, queries
        // through it.
        dailyExperienceRepository = DailyExperienceRepository(database.dailyExperienceDao())

        // 初始化视图
        tvDialogTitle = view.findViewById(R.id.tv_dialog_title)
        tvCurrentMonth = view.findViewById(R.id.tv_current_month)
        btnPrevMonth = view.findViewById(R.id.btn_prev_month)
        btnNextMonth = view.findViewById(R.id.btn_next_month)
        btnClose = view.findViewById(R.id.btn_close)
        rvCalendar = view.findViewById(R.id.rv_calendar)
        cardDayInfo = view.findViewById(R.id.card_day_info)
        tvSelectedDate = view.findViewById(R.id.tv_selected_date)
        tvDayActivities = view.findViewById(R.id.tv_day_activities)
        tvDayExp = view.findViewById(R.id.tv_day_exp)

        // 设置关闭按钮
        btnClose.setOnClickListener(CalendarNavigationClickListener(this, 0))

        // 设置月份切换
        // Each step loads the new month's activity, then redraws it.
        btnPrevMonth.setOnClickListener(CalendarNavigationClickListener(this, 1))
        btnNextMonth.setOnClickListener(CalendarNavigationClickListener(this, 2))

        // 设置日历适配器
        calendarAdapter = CalendarAdapter { day ->
            // 日期点击事件
            if (day.day > 0) {
                // Blank cells already get a null listener in onBindViewHolder; this check also
                // keeps onDateSelected from taking substrings of an empty date.
                onDateSelected(day)
            }
        }
        // Seven columns, one per weekday, Sunday first, matching the blank-cell count computed in
        // refreshCalendar.
        rvCalendar.layoutManager = GridLayoutManager(rvCalendar.context, 7)
        rvCalendar.adapter = calendarAdapter
        rvCalendar.setHasFixedSize(true)

        // 初始化显示
        refreshCalendar()

        // 加载活动数据
        loadActivityData()

        // 应用主题
        val isNightMode = ThemeUtils.isNightModeEnabled(requireContext())
        val primaryColor = ThemeUtils.getPrimaryColor(requireContext())

        if (isNightMode) {
            // 深色模式
            btnClose.setColorFilter(Color.parseColor("#E1E1E1"))
            btnPrevMonth.setColorFilter(Color.parseColor("#E1E1E1"))
            btnNextMonth.setColorFilter(Color.parseColor("#E1E1E1"))
            tvDialogTitle.setTextColor(Color.parseColor("#E1E1E1"))
            tvCurrentMonth.setTextColor(primaryColor)

            // 为对话框添加带主题色边框的背景
            (view as? ViewGroup)?.let { rootView ->
                val gradientDrawable = GradientDrawable()
                gradientDrawable.setColor(Color.parseColor("#1E1E1E"))
                gradientDrawable.cornerRadius = 16f * requireContext().resources.displayMetrics.density

                // Alpha 76 of 255 is about 30% opacity over the primary colour's RGB. The stroke
                // is 1.5dp truncated to whole pixels: 3px at density 2.0, and 2px at density 1.5
                // (2.25 truncated).
                val strokeColor = Color.argb(76,
                    Color.red(primaryColor),
                    Color.green(primaryColor),
                    Color.blue(primaryColor))
                val strokeWidth = (1.5f * requireContext().resources.displayMetrics.density).toInt()
                gradientDrawable.setStroke(strokeWidth, strokeColor)

                rootView.background = gradientDrawable
            }
        } else {
            // 浅色模式
            btnClose.setColorFilter(Color.parseColor("#1C1B1F"))
            btnPrevMonth.setColorFilter(Color.parseColor("#1C1B1F"))
            // Light mode only tints the icons; the title, month text and background keep the
            // layout's own values.
            btnNextMonth.setColorFilter(Color.parseColor("#1C1B1F"))
        }
    }

    /**
     * 从数据库加载活动数据
     */
    fun loadActivityData() {
        // The grid is first drawn from whatever the caches hold (empty on first open), and this
        // coroutine redraws it once the month's records arrive. Because it runs in the fragment's
        // lifecycleScope, it is cancelled when the fragment is destroyed.
        lifecycleScope.launch {
            // 获取当前月份的日期范围
            val currentCalendar = calendar.clone() as Calendar
            // Setting the day on a clone leaves the shared calendar alone; for February 2024 this
            // yields 2024-02-01 to 2024-02-29 via getActualMaximum.
            currentCalendar.set(Calendar.DAY_OF_MONTH, 1)
            val startDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(currentCalendar.time)

            currentCalendar.set(Calendar.DAY_OF_MONTH, currentCalendar.getActualMaximum(Calendar.DAY_OF_MONTH))
            val endDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(currentCalendar.time)

            System.out.println("🗓️ CalendarDialog: 加载 $startDate 到 $endDate 的数据")

            // 获取该月份的所有活动记录
            val activities = dailyExperienceRepository.getByDateRange(startDate, endDate)

            // 清空之前的数据
            activityDates.clear()
            // The caches are cleared only after the new records are in hand, so they are never
            // left empty while the query is pending.
            activityCounts.clear()
            expAmounts.clear()

            // 添加有活动的日期并记录详细信息
            activities.forEach { record ->
                // totalActivities > 0 表示当天有活动记录
                // 即使 totalExp == 0，只要 totalActivities > 0 就应该显示
                if (record.totalActivities > 0) {
                    /**
                     * Days with zero activities are dropped even when totalExp is nonzero.
                     */
                    activityDates.add(record.date)
                    activityCounts[record.date] = record.totalActivities
                    expAmounts[record.date] = record.totalExp
                }
            }

            System.out.println("🗓️ CalendarDialog: 加载完成 ${activityDates.size} 天有活动")
            activityDates.forEach {
                val count = activityCounts[it]
                val exp = expAmounts[it]
                System.out.println("   - $it: $count 活动, $exp 经验")
            }

            // 计算连续记录（至少连续2天）
            streakDates.clear()
            // toList keeps the set's insertion order, which is the order the repository returned
            // the records; the streak pass compares each date only with the one just before it in
            // that order.
            val sortedDates = activityDates.toList()
            if (sortedDates.isNotEmpty()) {
                val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                var currentStreak = mutableListOf<Date>()
                var lastDate: Date? = null

                sortedDates.forEach { dateStr ->
                    val date = formatter.parse(dateStr) ?: return@forEach

                    if (lastDate == null) {
                        currentStreak = mutableListOf(date)
                    } else {
                        // Rounding the millisecond gap to whole days absorbs 23- or 25-hour days
                        // around daylight-saving changes. 2024-03-05 followed by 03-06 gives 1,
                        // while 03-06 followed by 03-08 gives 2 and breaks the run.
                        val diff = Math.round((date.time - lastDate!!.time) / (1000.0 * 60 * 60 * 24))
                        if (diff == 1L) {
                            // 连续的一天
                            currentStreak.add(date)
                        } else {
                            // 中断了，检查并标记之前的连续记录
                            if (currentStreak.size >= 2) {
                                // Only runs of two or more are kept. With active days 1, 2, 3 and
                                // 5, days 1 to 3 are marked when 5 breaks the run, and 5 alone is
                                // never marked.
                                addDateRange(currentStreak.first(), currentStreak.last())
                            }
                            currentStreak = mutableListOf(date)
                        }
                    }
                    lastDate = date
                }

                // 处理最后一个连续周期
                if (currentStreak.size >= 2) {
                    // The last run never meets a break inside the loop, so it is flushed here.
                    // Runs are cut at month ends because only this month is loaded, so the 1st is
                    // marked only if the 2nd is active too.
                    addDateRange(currentStreak.first(), currentStreak.last())
                }
            }

            // 刷新日历显示
            refreshCalendar()
        }
    }

    /**
     * 添加日期范围到连续记录集合中
     */
    private fun addDateRange(startDate: Date, endDate: Date) {
        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // This local shadows the field, so the displayed month is untouched.
        val calendar = Calendar.getInstance()
        calendar.time = startDate

        // Inclusive of endDate; the same pattern and locale as loadActivityData keep these keys
        // equal to those in activityDates.
        while (calendar.time <= endDate) {
            streakDates.add(formatter.format(calendar.time))
            calendar.add(Calendar.DAY_OF_MONTH, 1)
        }
    }

    /**
     * Needs the views and calendarAdapter assigned, which onViewCreated does before its first
     * call.
     */
    private fun refreshCalendar() {
        // 更新月份显示
        tvCurrentMonth.text = monthFormat.format(calendar.time)

        // 生成日历数据
        val days = mutableListOf<CalendarDay>()

        // 获取当月第一天和最后一天
        val firstDayOfMonth = calendar.clone() as Calendar
        firstDayOfMonth.set(Calendar.DAY_OF_MONTH, 1)
        val dayOfWeek = firstDayOfMonth.get(Calendar.DAY_OF_WEEK)  // 1 = Sunday, 2 = Monday, ...

        // 获取当月有多少天
        val daysInMonth = firstDayOfMonth.getActualMaximum(Calendar.DAY_OF_MONTH)

        // 添加空白日期（当月第一天之前）
        for (i in 1 until dayOfWeek) {
            // dayOfWeek − 1 blanks put the 1st under its weekday in the Sunday-first grid; a month
            // starting on Wednesday (4) gets 3.
            days.add(CalendarDay(0, "", false, false))
        }

        // 添加当月的日期（带活动数据）
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        for (day in 1..daysInMonth) {
            // Reuses the clone by moving only its day field; each date string uses the cache-key
            // pattern, so the lookups below are exact string matches.
            firstDayOfMonth.set(Calendar.DAY_OF_MONTH, day)
            val dateStr = dateFormat.format(firstDayOfMonth.time)
            days.add(CalendarDay(
                day,
                dateStr,
                activityDates.contains(dateStr),
                streakDates.contains(dateStr),
                activityCounts[dateStr] ?: 0,
                expAmounts[dateStr] ?: 0
            ))
        }

        // 更新适配器
        calendarAdapter.days = days
        // Rebinds every cell, which also re-evaluates which cell is today.
        calendarAdapter.notifyDataSetChanged()
    }

    /**
     * Year and month come from fixed positions 0–4 and 5–7 of the yyyy-MM-dd string, and the day
     * comes from the int, so 2024-03-07 shows as 2024年03月7日.
     */
    private fun onDateSelected(day: CalendarDay) {
        // 显示选中日期的详细信息
        tvSelectedDate.text = "${day.date.substring(0, 4)}年${day.date.substring(5, 7)}月${day.day}日"

        if (day.hasActivity) {
            // 显示活动数量和经验值
            tvDayActivities.text = "活动：${day.activityCount}个"
            tvDayExp.text = "经验：${day.expAmount}"
            cardDayInfo.visibility = View.VISIBLE
        } else {
            tvDayActivities.text = "无记录"
            tvDayExp.text = ""
            // The card is shown in both branches; only its text differs.
            cardDayInfo.visibility = View.VISIBLE
        }
    }

    /**
     * 日历适配器
     */
    inner class CalendarAdapter(
        val dayClickListener: (CalendarDay) -> Unit
    ) : RecyclerView.Adapter<CalendarAdapter.DayViewHolder>() {

        var days = listOf<CalendarDay>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_calendar_day, parent, false)
            return DayViewHolder(view)
        }

        override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
            val day = days[position]

            // 检查是否是空白日期
            if (day.day == 0) {
                // A recycled holder may still carry a real day's listener and markers, so a blank
                // cell clears them; colour and typeface are left alone because the text is empty.
                holder.dayText.text = ""
                holder.dayContainer.setOnClickListener(null)
                holder.activityIndicator.visibility = View.GONE
                holder.streakIndicator.visibility = View.GONE
                return
            }

            // 设置日期文本
            holder.dayText.text = day.day.toString()

            // 设置活动标记
            holder.activityIndicator.visibility = if (day.hasActivity) View.VISIBLE else View.GONE
            holder.streakIndicator.visibility = if (day.isStreak) View.VISIBLE else View.GONE

            // 设置点击事件
            holder.dayContainer.setOnClickListener { dayClickListener(day) }

            // 检查是否是今天
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            // Today is read afresh at each bind and compared as a yyyy-MM-dd string in the default
            // time zone.
            val today = dateFormat.format(Date())

            if (day.date == today) {
                // 今天使用主题色并加粗
                val primaryColor = ThemeUtils.getPrimaryColor(holder.itemView.context)
                holder.dayText.setTextColor(primaryColor)
                holder.dayText.setTypeface(null, Typeface.BOLD)
            } else {
                // 浅色模式使用 Material Design 3 主题中的默认文字颜色，深色模式使用浅色文字
                holder.dayText.setTextColor(
                    if (ThemeUtils.isNightModeEnabled(holder.itemView.context)) Color.parseColor("#E1E1E1")
                    else holder.itemView.context.getColor(R.color.md_theme_light_onSurface)
                )
                // Reset explicitly because this holder may last have shown today in bold.
                holder.dayText.setTypeface(null, Typeface.NORMAL)
            }
        }

        override fun getItemCount(): Int = days.size

        inner class DayViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val dayText: TextView = view.findViewById(R.id.tv_day)
            val dayContainer: View = view.findViewById(R.id.day_container)
            val activityIndicator: View = view.findViewById(R.id.indicator_activity)
            val streakIndicator: View = view.findViewById(R.id.indicator_streak)
        }
    }
}
