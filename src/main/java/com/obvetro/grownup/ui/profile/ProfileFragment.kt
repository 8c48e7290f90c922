/*
 * Builds the profile page from local statistics and server data. onViewCreated only creates the
 * services and repositories, then invokes ProfileViewModelFactoryProvider with kind 2.
 * initializeViews binds the views, attaches listeners, observes LiveData and replays the saved
 * choices, so charts and lists only fill once it has run. Much of the behaviour sits in small
 * listener and callback objects that take this fragment plus a kind number and call back into its
 * members, which is why most of them are public. Data reaches the charts through
 * statisticsViewModel or direct repository and DAO reads launched in lifecycleScope.
 */
package com.obvetro.grownup.ui.profile

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.charts.RadarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.data.RadarData
import com.github.mikephil.charting.data.RadarDataSet
import com.github.mikephil.charting.data.RadarEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.tabs.TabLayout
import com.obvetro.grownup.R
import com.obvetro.grownup.data.dao.AttributeExpStat
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.ActivityRecord
import com.obvetro.grownup.data.model.DailyExperience
import com.obvetro.grownup.data.preferences.UserPreferences
import com.obvetro.grownup.data.repository.ActivityRecordRepository
import com.obvetro.grownup.data.repository.DailyExperienceRepository
import com.obvetro.grownup.data.repository.SkillRepository
import com.obvetro.grownup.data.repository.TaskRepository
import com.obvetro.grownup.data.repository.UserLevelRepository
import com.obvetro.grownup.service.DataSyncService
import com.obvetro.grownup.service.UserService
import com.obvetro.grownup.ui.statistics.ActivityRecordWithAssociations
import com.obvetro.grownup.ui.statistics.ActivityRecordsAdapter
import com.obvetro.grownup.ui.statistics.DailyStatisticsViewModel
import com.obvetro.grownup.ui.statistics.StatisticsViewModel
import com.obvetro.grownup.ui.statistics.TimeFilter
import com.obvetro.grownup.ui.theme.ThemeUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * 我的页面：头像、昵称、ID、VIP 标识与统计数字；经验分布（柱状 / 饼图）、成长进度（折线 / 日历）、
 * 属性雷达三个标签页；最近活动列表。The choices are kept in the "ProfileFragment" preferences.
 */
class ProfileFragment : Fragment() {

    /**
     * Saved by name under "last_time_range", so renaming a constant makes restoreChoices fall back
     * to WEEK.
     */
    enum class TimeRange { WEEK, MONTH, YEAR }

    /**
     * Both factory lambdas run only on the first access of their property. The provider's result
     * is cast to a factory.
     */
    val viewModel: StatisticsViewModel by viewModels {
        ProfileViewModelFactoryProvider(this, 0)() as ViewModelProvider.Factory
    }
    val statisticsViewModel: DailyStatisticsViewModel by viewModels {
        ProfileViewModelFactoryProvider(this, 1)() as ViewModelProvider.Factory
    }

    /**
     * Set in onViewCreated. Any access before that throws UninitializedPropertyAccessException.
     */
    lateinit var userService: UserService
    lateinit var userLevelRepository: UserLevelRepository
    lateinit var dailyExperienceRepository: DailyExperienceRepository
    lateinit var activityRecordRepository: ActivityRecordRepository

    // MainActivity asks for a reload while this page is not added; onResume honours it.
    var needsRefresh = false

    // Header
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * Nullable, and every use goes through a safe call or a default of 0, so a layout without this
     * view still works.
     */
    var scrollContent: NestedScrollView? = null
    lateinit var fixedHeader: View
    lateinit var tvNickname: TextView
    lateinit var tvUserId: TextView
    lateinit var ivAvatar: ImageView
    private lateinit var ivVipCrown: ImageView
    private lateinit var vipAvatarGlow: VipAvatarGlowView
    lateinit var tvTotalExp: TextView
    lateinit var tvTotalActivities: TextView
    lateinit var tvStreakDays: TextView
    lateinit var tvActivityDays: TextView
    lateinit var tvAvgExpPerDay: TextView
    lateinit var tvMaxDailyExp: TextView

    // Tabs and charts
    lateinit var tabLayoutMain: TabLayout
    lateinit var tabContentDistribution: View
    private lateinit var tabContentProgress: View
    private lateinit var tabContentStatus: View
    lateinit var toggleChartTypeSmall: MaterialButtonToggleGroup
    private lateinit var toggleTimeFilterSmall: MaterialButtonToggleGroup
    lateinit var toggleChartTypeProgress: MaterialButtonToggleGroup
    lateinit var toggleTimeRangeProgress: MaterialButtonToggleGroup
    lateinit var viewPagerCharts: ViewPager2
    /**
     * Start as null and are assigned outside this class. Every use here either returns early or
     * skips the chart while it is null.
     */
    var barChart: BarChart? = null
    var pieChart: PieChart? = null
    lateinit var lineChart: LineChart
    lateinit var radarChart: RadarChart
    lateinit var calendarViewContainer: View
    lateinit var calendarGrid: LinearLayout
    private lateinit var tvCalendarMonth: TextView
    var experienceStats: List<AttributeExpStat>? = null
    /**
     * restoreChoices overwrites this from preferences, and showLineChart updates it, so switchTab
     * redraws the range last chosen.
     */
    var currentTimeRange = TimeRange.WEEK
    /**
     * refreshCalendar only reads the year and month of this, through a clone, so other fields on
     * it don't matter.
     */
    val currentCalendar: Calendar = Calendar.getInstance()

    // Recent activities
    lateinit var tabContentRecent: View
    lateinit var progressBar: ProgressBar
    lateinit var recyclerView: RecyclerView
    lateinit var emptyStateLayout: View
    lateinit var btnViewMoreActivities: Button
    lateinit var activityAdapter: ActivityRecordsAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_profile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val context = requireContext()
        // All repositories share one DataSyncService and one UserPreferences built here.
        val database = AppDatabase.getDatabase(context)
        val userPreferences = UserPreferences(context)
        val dataSyncService = DataSyncService(context, userPreferences)
        userService = UserService(context, userPreferences)
        userLevelRepository = UserLevelRepository(database.userLevelDao(), dataSyncService)
        dailyExperienceRepository = DailyExperienceRepository(database.dailyExperienceDao(), dataSyncService)
        activityRecordRepository = ActivityRecordRepository(
            database.activityRecordDao(),
            SkillRepository(database.skillDao(), dataSyncService),
            TaskRepository(database.taskDao(), database.subTaskDao(), dataSyncService)
        )
        ProfileViewModelFactoryProvider(this, 2)()
    }

    fun initializeViews() {
        val view = requireView()
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)
        scrollContent = view.findViewById(R.id.profile_scroll_view)
        fixedHeader = view.findViewById(R.id.fixed_header)
        tvNickname = view.findViewById(R.id.tv_nickname)
        tvUserId = view.findViewById(R.id.tv_user_id)
        ivAvatar = view.findViewById(R.id.iv_avatar)
        ivVipCrown = view.findViewById(R.id.iv_crown_icon_profile)
        vipAvatarGlow = view.findViewById(R.id.vip_avatar_glow)
        tvTotalExp = view.findViewById(R.id.tv_total_exp)
        tvTotalActivities = view.findViewById(R.id.tv_total_activities)
        tvStreakDays = view.findViewById(R.id.tv_streak_days)
        tvActivityDays = view.findViewById(R.id.tv_activity_days)
        tvAvgExpPerDay = view.findViewById(R.id.tv_avg_exp_per_day)
        tvMaxDailyExp = view.findViewById(R.id.tv_max_daily_exp)
        tabLayoutMain = view.findViewById(R.id.tab_layout_main)
        tabContentDistribution = view.findViewById(R.id.tab_content_distribution)
        tabContentProgress = view.findViewById(R.id.tab_content_progress)
        tabContentStatus = view.findViewById(R.id.tab_content_status)
        toggleChartTypeSmall = view.findViewById(R.id.toggle_chart_type_small)
        toggleTimeFilterSmall = view.findViewById(R.id.toggle_time_filter_small)
        toggleChartTypeProgress = view.findViewById(R.id.toggle_chart_type_progress)
        toggleTimeRangeProgress = view.findViewById(R.id.toggle_time_range_progress)
        viewPagerCharts = view.findViewById(R.id.viewpager_charts)
        lineChart = view.findViewById(R.id.line_chart)
        radarChart = view.findViewById(R.id.radar_chart)
        calendarViewContainer = view.findViewById(R.id.calendar_view_container)
        calendarGrid = view.findViewById(R.id.calendar_grid)
        tvCalendarMonth = view.findViewById(R.id.tv_calendar_month)
        tabContentRecent = view.findViewById(R.id.ll_recent_activities)
        progressBar = view.findViewById(R.id.progress_bar)
        recyclerView = view.findViewById(R.id.recycler_activity_records)
        emptyStateLayout = view.findViewById(R.id.empty_state)
        btnViewMoreActivities = view.findViewById(R.id.btn_view_more_activities)

        // Header actions
        swipeRefreshLayout.setOnRefreshListener(ProfileEventListener(this, 0))
        view.findViewById<View>(R.id.layout_edit_profile).setOnClickListener(ProfileClickListener(this, 0))
        ivAvatar.setOnClickListener(ProfileClickListener(this, 1))
        btnViewMoreActivities.setOnClickListener(ProfileClickListener(this, 2))
        view.findViewById<View>(R.id.card_streak_days).setOnClickListener(ProfileClickListener(this, 3))
        view.findViewById<View>(R.id.btn_prev_month).setOnClickListener(ProfileClickListener(this, 4))
        view.findViewById<View>(R.id.btn_next_month).setOnClickListener(ProfileClickListener(this, 5))
        view.findViewById<View>(R.id.layout_vip_center).setOnClickListener(ProfileClickListener(this, 6))
        view.findViewById<View>(R.id.btn_settings).setOnClickListener(ProfileClickListener(this, 7))
        scrollContent?.setOnScrollChangeListener(FixedHeaderScrollListener(this))
        // MainActivity paints the headers only before this view exists, so they are painted here too
        applyProfileTheme(view)
        // Tied to viewLifecycleOwner, so the listeners stop with the view and are set again
        // whenever initializeViews runs for a new view.
        parentFragmentManager.setFragmentResultListener("vip_status_changed", viewLifecycleOwner, ProfileEventListener(this, 0))
        parentFragmentManager.setFragmentResultListener("phone_binding_changed", viewLifecycleOwner, ProfileEventListener(this, 1))

        // Recent activities
        activityAdapter = ActivityRecordsAdapter { record -> ProfileDataCallback(this, 7)(record) }
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // The adapter hands a tapped record to ProfileDataCallback kind 7.
        recyclerView.adapter = activityAdapter

        // Charts
        val pagerAdapter = ChartPagerAdapter()
        pagerAdapter.onBarChartClick = ProfileDataCallback(this, 1)
        pagerAdapter.onPieChartClick = ProfileDataCallback(this, 2)
        viewPagerCharts.adapter = pagerAdapter
        viewPagerCharts.registerOnPageChangeCallback(ProfileDistributionPageCallback(this))
        // Only the line and radar charts are configured here. The bar and pie charts are set up
        // separately because they may not exist yet.
        setupLineChart()
        radarChart.description.isEnabled = false
        radarChart.legend.isEnabled = false

        toggleChartTypeSmall.addOnButtonCheckedListener(ProfileToggleCheckedListener(this, 0))
        toggleChartTypeProgress.addOnButtonCheckedListener(ProfileToggleCheckedListener(this, 1))
        toggleTimeFilterSmall.addOnButtonCheckedListener(ProfileToggleCheckedListener(this, 2))
        toggleTimeRangeProgress.addOnButtonCheckedListener(ProfileToggleCheckedListener(this, 3))

        val owner = viewLifecycleOwner
        // Observers are bound to viewLifecycleOwner so a recreated view does not accumulate them.
        // Each value reaches the fragment through ProfileDataCallback with its own kind.
        statisticsViewModel.statistics.observe(owner, ProfileLiveDataObserver(ProfileDataCallback(this, 5)))
        statisticsViewModel.lineChartData.observe(owner, ProfileLiveDataObserver(ProfileDataCallback(this, 8)))
        viewModel.recentTwentyRecords.observe(owner, ProfileLiveDataObserver(ProfileDataCallback(this, 0)))
        activityRecordRepository.getTotalActivitiesLive().observe(owner, ProfileLiveDataObserver(ProfileDataCallback(this, 6)))

        tabLayoutMain.addTab(tabLayoutMain.newTab().setText("经验分布"))
        tabLayoutMain.addTab(tabLayoutMain.newTab().setText("成长进度"))
        tabLayoutMain.addTab(tabLayoutMain.newTab().setText("属性雷达"))
        tabLayoutMain.addOnTabSelectedListener(ProfileMainTabListener(this))
        // Posted so it runs in a later main-thread message, after the three tabs added above are
        // in place.
        tabLayoutMain.post(ProfileDelayedTask(this, 3))
        // The two FloatRef boxes are mutable floats the swipe listener keeps between touch events.
        scrollContent?.setOnTouchListener(SwipeTabListener(Ref.FloatRef(), Ref.FloatRef(), this))

        // Has to follow the listener setup and tab creation above: checking toggles and selecting
        // the saved tab only load data once the listeners and all three tabs exist.
        restoreChoices()
        loadUserInfo()
        loadStatistics()
    }

    /** Re-checks the saved toggles, so their listeners load the data as a tap would. */
    private fun restoreChoices() {
        val prefs = requireContext().getSharedPreferences("ProfileFragment", Context.MODE_PRIVATE)
        // A missing name becomes "" so that valueOf throws rather than receiving null. runCatching
        // turns any unknown name into THIS_WEEK.
        val filter = runCatching { TimeFilter.valueOf(prefs.getString("last_time_filter", null) ?: "") }
            .getOrDefault(TimeFilter.THIS_WEEK)
        toggleTimeFilterSmall.check(
            when (filter) {
                TimeFilter.THIS_WEEK -> R.id.btn_week_small
                TimeFilter.THIS_MONTH -> R.id.btn_month_small
                TimeFilter.ALL_TIME -> R.id.btn_all_small
            }
        )
        // Only a stored 1 means pie. A value of 0, a missing value or any other int shows the bar
        // chart.
        toggleChartTypeSmall.check(if (prefs.getInt("last_chart_type", 0) == 1) R.id.btn_pie_small else R.id.btn_bar_small)
        currentTimeRange = runCatching { TimeRange.valueOf(prefs.getString("last_time_range", null) ?: "") }
            .getOrDefault(TimeRange.WEEK)
        // The progress tab always starts on the line chart, because the calendar choice is not
        // saved.
        toggleChartTypeProgress.check(R.id.btn_line_chart)
        toggleTimeRangeProgress.check(
            when (currentTimeRange) {
                TimeRange.WEEK -> R.id.btn_week_progress
                TimeRange.MONTH -> R.id.btn_month_progress
                TimeRange.YEAR -> R.id.btn_year_progress
            }
        )
        // Keeps a stale index within 0..2, so a stored 5 becomes 2.
        val tab = prefs.getInt("last_selected_tab", 0).coerceIn(0, tabLayoutMain.tabCount - 1)
        // Selecting the tab that is already selected would give no onTabSelected call. The first
        // tab added is selected automatically, so a stored 0 takes this branch, which shows the
        // pane and loads its data directly.
        if (tabLayoutMain.selectedTabPosition == tab) {
            switchProfileVisibility(tab)
            switchTab(tab)
        } else {
            tabLayoutMain.selectTab(tabLayoutMain.getTabAt(tab))
        }
    }

    override fun onResume() {
        super.onResume()
        val window = activity?.window
        // The window is captured now and handed to the task, which runs 50 ms later.
        if (window != null) view?.postDelayed(ProfileDelayedTask(this, window), 50)
        view?.post(ProfileDelayedTask(this, 1))
        // The flag is cleared before refreshing, so one request leads to exactly one reload.
        if (needsRefresh) {
            needsRefresh = false
            refreshData()
        }
    }

    // ---- header ----

    fun loadUserInfo() {
        // Each call launches a new coroutine in the fragment's lifecycleScope, so overlapping
        // calls can both run. All of them are cancelled when the fragment is destroyed.
        lifecycleScope.launch { fetchAndShowUserProfileInfo() }
    }

    /** Called by reflection from VipDialogFragment after a payment. */
    fun refreshUserProfile() = loadUserInfo()

    /** Pull to refresh: asks the server again, then redraws the header. */
    fun refreshUserInfo() {
        lifecycleScope.launch { refreshUserProfileInfo() }
    }

    /** The second, delayed reload after a VIP change. */
    fun scheduleVipRefresh() {
        lifecycleScope.launch { delayedVipRefresh() }
    }

    fun refreshData() {
        // The steps below read views bound in initializeViews, so nothing runs without a view.
        if (view == null) return
        loadUserInfo()
        loadStatistics()
        statisticsViewModel.refreshStatistics()
        // Reloads whichever tab is currently showing, using its current toggle state.
        switchTab(tabLayoutMain.selectedTabPosition)
    }

    private fun loadStatistics() {
        lifecycleScope.launch { loadAllStatisticsFromDailyExperience() }
    }

    suspend fun showEditProfileDialog() = runShowEditProfileDialog()

    fun getUserId(): String = "--"

    fun updateVipIcon(isVip: Boolean, expireDate: String, headImgUrl: String) {
        // The crown and the glow always share one visibility. The crown image is only set for VIP.
        val visibility = if (isVip) View.VISIBLE else View.GONE
        if (isVip) ivVipCrown.setImageResource(R.drawable.ic_vip_crown)
        ivVipCrown.visibility = visibility
        vipAvatarGlow.visibility = visibility
        println("👑 [ProfileFragment] VIP图标: vip=$isVip, 到期=$expireDate")
    }

    fun formatValue(value: Int): String =
        if (value >= 10000) String.format(Locale.US, "%.1f万", value / 10000f) else value.toString()

    fun showStreakDays(days: Int) {
        tvStreakDays.text = days.toString()
    }

    /** Days in a row with EXP, ending today; 0 when today has none. */
    fun countConsecutiveDays(days: List<DailyExperience>): Int {
        // Dates are matched as yyyy-MM-dd strings in the default time zone. Example: EXP today,
        // yesterday and three days ago gives 2, because the empty day before yesterday stops the
        // loop.
        val active = days.filter { it.totalExp > 0 }.map { it.date }.toSet()
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val day = Calendar.getInstance()
        var streak = 0
        while (format.format(day.time) in active) {
            streak++
            day.add(Calendar.DAY_OF_YEAR, -1)
        }
        return streak
    }

    suspend fun convertToRecordsWithAssociations(records: List<ActivityRecord>): List<ActivityRecordWithAssociations> =
        activityRecordRepository.convertToRecordsWithAssociations(records)

    // ---- status bar and fixed header ----

    fun setTransparentStatusBar(window: Window) {
        window.statusBarColor = Color.TRANSPARENT
    }

    fun setSolidStatusBar(window: Window) {
        window.statusBarColor = ThemeUtils.getPrimaryColor(requireContext())
    }

    fun showFixedHeaderStatusBar(window: Window) = setTransparentStatusBar(window)

    fun hideFixedHeaderStatusBar(window: Window) = setSolidStatusBar(window)

    /** Transparent past 150 px of scroll or while the fixed header shows, solid otherwise. */
    fun applyStatusBarStyle() {
        val window = activity?.window ?: return
        // Example: scrollY 200 gives a transparent bar. scrollY 100 with the fixed header hidden
        // gives the primary colour.
        if ((scrollContent?.scrollY ?: 0) > 150 || fixedHeader.visibility == View.VISIBLE) {
            setTransparentStatusBar(window)
        } else {
            setSolidStatusBar(window)
        }
    }

    fun applyProfileTheme(view: View) {
        view.findViewById<View>(R.id.layout_header)?.setBackgroundColor(ThemeUtils.getPrimaryColor(requireContext()))
        fixedHeader.setBackgroundColor(ThemeUtils.getPrimaryColor(requireContext()))
    }

    /** Keeps the header text below the status bar. */
    fun applyProfileLayout(view: View) {
        // Looks up the platform dimen by name. If it is not found, the id is 0 and no top padding
        // is added.
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        val top = if (id > 0) resources.getDimensionPixelSize(id) else 0
        view.findViewById<View>(R.id.layout_header)?.setPadding(0, top, 0, 0)
    }

    // ---- tabs ----

    fun switchProfileVisibility(position: Int) {
        // Exactly one pane is visible for positions 0 to 2. Any other position hides all three.
        tabContentDistribution.visibility = if (position == 0) View.VISIBLE else View.GONE
        tabContentProgress.visibility = if (position == 1) View.VISIBLE else View.GONE
        tabContentStatus.visibility = if (position == 2) View.VISIBLE else View.GONE
    }

    fun switchTab(position: Int) {
        // Position 2 and any value outside 0 and 1 load the radar.
        when (position) {
            0 -> updateChartsBySelectedType()
            1 -> if (toggleChartTypeProgress.checkedButtonId == R.id.btn_calendar_chart) {
                showCalendarProgress()
            } else {
                showLineChart(currentTimeRange)
            }
            else -> loadRadarData()
        }
    }

    // ---- distribution (bar / pie) ----

    fun onChartTypeChanged() = updateChartsBySelectedType()

    /** Draws the data of the chosen range on the page shown. */
    fun updateChartsBySelectedType() {
        // Missing statistics count as empty and clear both charts. Page 1 of the pager is the pie,
        // and any other page draws the bar chart.
        val data = statisticsViewModel.statistics.value ?: emptyList()
        if (data.isEmpty()) {
            showEmptyState()
        } else if (viewPagerCharts.currentItem == 1) {
            if (pieChart != null) renderPieChart(data)
        } else if (barChart != null) {
            renderBarChart(data)
        }
    }

    fun showEmptyState() {
        barChart?.clear()
        pieChart?.clear()
    }

    fun setupBarChart() {
        val chart = barChart ?: return
        chart.description.isEnabled = false
        chart.legend.isEnabled = false
        chart.setNoDataText("暂无数据")
        chart.xAxis.position = XAxis.XAxisPosition.BOTTOM
        chart.xAxis.granularity = 1f
        chart.xAxis.setDrawGridLines(false)
        chart.axisRight.isEnabled = false
        // The y axis starts at zero, so bar heights are proportional to EXP.
        chart.axisLeft.axisMinimum = 0f
    }

    /** One bar per attribute, in AttributeType order, in the attribute's colour. */
    fun renderBarChart(stats: List<AttributeExpStat>) {
        val chart = barChart ?: return
        val sorted = stats.sortedWith(BarChartComparator())
        // Each bar's x value is its index in sorted, and its data is the AttributeType. The axis
        // formatter below maps the same index to a display name, so both have to come from the
        // same sorted list.
        val dataSet = BarDataSet(sorted.mapIndexed { i, s -> BarEntry(i.toFloat(), s.totalExp.toFloat(), s.attributeType) }, "经验值")
        // Colours are parsed from each attribute's string on every render. parseColor throws on a
        // malformed value.
        dataSet.colors = sorted.map { Color.parseColor(it.attributeType.color) }
        dataSet.valueFormatter = BarChartValueFormatter()
        val barData = BarData(dataSet)
        // A bar width of 0.6 of the unit x spacing leaves a gap between bars.
        barData.barWidth = 0.6f
        chart.data = barData
        chart.xAxis.valueFormatter = IndexAxisValueFormatter(sorted.map { it.attributeType.displayName })
        chart.invalidate()
    }

    fun setupPieChart() {
        val chart = pieChart ?: return
        chart.description.isEnabled = false
        chart.setNoDataText("暂无数据")
        // Names are not drawn on the slices themselves.
        chart.setDrawEntryLabels(false)
        chart.setCenterText("经验分布")
    }

    /** One slice per attribute with EXP; attributes at 0 are left out. */
    fun renderPieChart(stats: List<AttributeExpStat>) {
        val chart = pieChart ?: return
        // When every attribute is at 0, the data set is empty.
        val shown = stats.filter { it.totalExp > 0 }.sortedWith(BarChartComparator())
        val dataSet = PieDataSet(shown.map { PieEntry(it.totalExp.toFloat(), it.attributeType.displayName, it.attributeType) }, "")
        dataSet.colors = shown.map { Color.parseColor(it.attributeType.color) }
        dataSet.valueFormatter = PieChartValueFormatter()
        chart.data = PieData(dataSet)
        chart.invalidate()
    }

    // ---- progress (line / calendar) ----

    private fun setupLineChart() {
        lineChart.description.isEnabled = false
        lineChart.setNoDataText("暂无数据")
        lineChart.xAxis.position = XAxis.XAxisPosition.BOTTOM
        lineChart.xAxis.granularity = 1f
        lineChart.axisRight.isEnabled = false
        lineChart.axisLeft.axisMinimum = 0f
        lineChart.axisLeft.valueFormatter = LineChartIntFormatter()
        lineChart.marker = ChartMarkerView(requireContext(), R.layout.marker_view)
    }

    fun showLineChart(timeRange: TimeRange) {
        // Stored before loading, so a later switchTab redraws this same range.
        currentTimeRange = timeRange
        loadLineChartDataWithRange(timeRange)
    }

    fun showNoChartData() {
        lineChart.clear()
    }

    fun showCalendarChart() {
        showCalendarProgress()
    }

    fun showCalendarProgress() {
        // The calendar takes the line chart's place in the progress pane. The line chart is
        // hidden, not cleared.
        lineChart.visibility = View.GONE
        calendarViewContainer.visibility = View.VISIBLE
        refreshCalendar()
    }

    /** Loads the shown month and lays out its grid (ProfileCalendarTask), weeks from Sunday. */
    fun refreshCalendar() {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val month = currentCalendar.clone() as Calendar
        // Moved to the 1st so that DAY_OF_WEEK below gives the weekday the month starts on.
        month.set(Calendar.DAY_OF_MONTH, 1)
        tvCalendarMonth.text = SimpleDateFormat("yyyy年MM月", Locale.getDefault()).format(month.time)
        val daysInMonth = month.getActualMaximum(Calendar.DAY_OF_MONTH)
        val monthStart = sdf.format(month.time)
        // Blank cells before day 1, counting from Sunday as 0. A month starting on a Wednesday
        // gives 4 − 1 = 3.
        val leading = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY
        // Weeks rounded up: 3 leading cells plus 31 days is 34, and (34 + 6) / 7 = 5 rows.
        val rows = (leading + daysInMonth + 6) / 7
        val lastDay = month.clone() as Calendar
        lastDay.set(Calendar.DAY_OF_MONTH, daysInMonth)
        val monthEnd = sdf.format(lastDay.time)
        val gridStart = month.clone() as Calendar
        // The grid begins on the Sunday on or before the 1st.
        gridStart.add(Calendar.DAY_OF_YEAR, -leading)
        lifecycleScope.launch {
            // Keyed by yyyy-MM-dd date to a pair of (activities, EXP). Days without a stored row
            // are simply absent.
            val monthData = LinkedHashMap<String, Pair<Int, Int>>()
            dailyExperienceRepository.getByDateRange(monthStart, monthEnd).forEach {
                monthData[it.date] = Pair(it.totalActivities, it.totalExp)
            }
            // Posted so the grid is built in a later main-thread message, after the month's rows
            // have been read.
            calendarViewContainer.post(ProfileCalendarTask(this@ProfileFragment, rows, gridStart.time, sdf, monthData))
        }
    }

    /** A day cell: the day number, the day's EXP below it, marked when active, dimmed outside the month. */
    fun createDayCell(day: String, exp: String, hasActivity: Boolean, isToday: Boolean, isSameMonth: Boolean): View {
        val cell = LinearLayout(requireContext())
        cell.orientation = LinearLayout.VERTICAL
        cell.gravity = Gravity.CENTER
        // A width of 0 with weight 1 gives every cell in a row an equal share.
        cell.layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
        val dayText = TextView(requireContext())
        dayText.text = day
        dayText.gravity = Gravity.CENTER
        val expText = TextView(requireContext())
        expText.text = exp
        expText.textSize = 10f
        expText.gravity = Gravity.CENTER
        cell.addView(dayText)
        cell.addView(expText)
        if (hasActivity) cell.setBackgroundResource(R.drawable.streak_day_background)
        if (isToday) dayText.setTextColor(ThemeUtils.getPrimaryColor(requireContext()))
        // Days from neighbouring months are drawn at 35% opacity.
        cell.alpha = if (isSameMonth) 1f else 0.35f
        return cell
    }

    // ---- radar ----

    /** All-time EXP per attribute from UserAttribute, one axis each in AttributeType order. */
    private fun loadRadarData() {
        lifecycleScope.launch {
            val attributes = AppDatabase.getDatabase(requireContext()).userAttributeDao().getAllAttributesSync()
            // Converted to AttributeExpStat so the radar takes the same type as the distribution
            // charts.
            val dimensions = attributes.sortedWith(RadarChartComparator()).map { AttributeExpStat(it.attributeType, it.totalExp) }
            ProfileDataCallback(this@ProfileFragment, 3)(dimensions)
        }
    }

    fun renderRadarChart(dimensions: List<AttributeExpStat>) {
        // Entries are matched to axis labels only by list position, so the labels have to be built
        // from the same list in the same order.
        val dataSet = RadarDataSet(dimensions.map { RadarEntry(it.totalExp.toFloat()) }, "经验值")
        dataSet.setColor(ThemeUtils.getPrimaryColor(requireContext()))
        radarChart.xAxis.valueFormatter = IndexAxisValueFormatter(dimensions.map { it.attributeType.displayName })
        radarChart.data = RadarData(dataSet)
        radarChart.invalidate()
    }
}
