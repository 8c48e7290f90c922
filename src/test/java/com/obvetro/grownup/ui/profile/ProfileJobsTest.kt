/*
 * Drives the profile tab through a real MainActivity that opens on profile because
 * last_selected_tab is saved first. Each test gets a local GrownupServer on a free port, passed to
 * the app through the grownup.server.url system property. seed() empties both tables and writes
 * three activities, each with its daily EXP: 5 today, 3 yesterday and 4 from 400 days ago.
 * All-time sums are therefore 12, and this week's sum depends on the weekday. settle() alternates
 * advancing the main looper with short sleeps so results from Room's and the server's threads get
 * posted back, and most steps are followed by it. The tests then check chart totals, dialogs found
 * in fragment managers, saved preferences and, under native graphics, whether drawn text stands
 * out from its background.
 */
package com.obvetro.grownup.ui.profile

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.PieData
import com.obvetro.grownup.R
import com.obvetro.grownup.ui.awaitStartUpToast
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.ActivityRecord
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.UserAccountInfo
import com.obvetro.grownup.data.preferences.UserPreferences
import com.obvetro.grownup.data.repository.DailyExperienceRepository
import com.obvetro.grownup.service.UserService
import com.obvetro.grownup.stubs.server.GrownupServer
import com.obvetro.grownup.ui.MainActivity
import com.obvetro.grownup.ui.settings.SettingsDialogFragment
import com.obvetro.grownup.ui.tapAtCentre
import com.obvetro.grownup.ui.assertSolidPanel
import com.obvetro.grownup.ui.assertStandsOut
import com.obvetro.grownup.ui.statistics.ActivityDetailDialogFragment
import com.obvetro.grownup.ui.statistics.StatisticsActivity
import com.obvetro.grownup.ui.statistics.StatisticsFragment
import com.obvetro.grownup.ui.statistics.TimeFilter
import com.obvetro.grownup.ui.theme.ThemeManager
import com.obvetro.grownup.ui.vip.VipDialogFragment
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 26-34: the profile tab as MainActivity opens it, its dialogs and the statistics screen. */
@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The database singleton outlives the test; seed() empties its two tables before each test.
     */
    private val db = AppDatabase.getDatabase(app)
    /**
     * A new server per test instance, started in seed() and stopped in stopServer().
     */
    private val server = GrownupServer()

    private fun daysAgo(n: Int): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -n) }.time)

    /** One recorded activity: its record and the day's EXP, as ExperienceManager writes them. */
    private suspend fun record(id: Long, type: AttributeType, exp: Int, date: String) {
        // The description "活动" plus the id is how later steps find rows.
        db.activityRecordDao().insert(ActivityRecord(id = id, attributeType = type, description = "活动$id", expGained = exp, date = date))
        // The daily EXP is written separately from the record, so deleting a record leaves the EXP
        // totals as they were.
        DailyExperienceRepository(db.dailyExperienceDao()).addOrUpdateDailyExperience(date, type.name, exp)
    }

    @Before
    fun seed() = runBlocking {
        // Port 0 lets the server pick a free port; the port it returns forms the URL.
        System.setProperty("grownup.server.url", "http://127.0.0.1:${server.start(0)}/")
        db.activityRecordDao().deleteAll()
        db.dailyExperienceDao().deleteAll()
        record(1, AttributeType.INTELLIGENCE, 5, daysAgo(0))
        record(2, AttributeType.PHYSIQUE, 3, daysAgo(1))
        // 400 days back is outside this week and this month but still counts for all time.
        record(3, AttributeType.INTELLIGENCE, 4, daysAgo(400))
    }

    @After
    fun stopServer() {
        server.stop()
        System.clearProperty("grownup.server.url")
    }

    private fun settle() {
        // Room and the server answer on their own threads; the main looper's clock moves on so
        // delayed posts and layout frames run too.
        repeat(40) {
            // 40 rounds add up to 800 ms of app time and about 400 ms of wall time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
    }

    private fun openProfile(): ProfileFragment {
        // Committed before the activity is built, so the activity opens straight on the profile
        // tab.
        app.getSharedPreferences("MainActivity", 0).edit().putInt("last_selected_tab", R.id.nav_profile).commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        awaitStartUpToast()
        // single() fails if the activity holds no ProfileFragment or more than one.
        return activity.supportFragmentManager.fragments.filterIsInstance<ProfileFragment>().single()
    }

    private fun ProfileFragment.click(id: Int) {
        requireView().findViewById<View>(id).performClick()
        settle()
    }

    /** A tap on a bottom-bar tab (they act on touch). */
    private fun tab(main: android.app.Activity, id: Int) {
        val nav = main.findViewById<View>(id)
        // A DOWN then UP at (1,1), inside the view, because these tabs act on touch.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { nav.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 1f, 1f, 0)) }
        settle()
    }

    /**
     * Dialogs opened from the profile are looked up in its parent fragment manager.
     */
    private inline fun <reified T : DialogFragment> ProfileFragment.shown(): T =
        parentFragmentManager.fragments.filterIsInstance<T>().single()

    /**
     * The sum of bar heights, each truncated to an Int.
     */
    private fun barTotal(profile: ProfileFragment) = (profile.barChart!!.data as BarData).dataSets[0].entries.sumOf { it.y.toInt() }

    @Test
    fun distributionChartSwitchesRangeAndTypeAndKeepsTheChoice() {
        val (monday, sunday) = DailyExperienceRepository(db.dailyExperienceDao()).getThisWeekDateRange()
        // Today and yesterday count only when they fall within this week's Monday to Sunday. On a
        // Monday yesterday drops out, giving 5; on other days the sum is 8. Comparing the
        // yyyy-MM-dd strings works because they sort by date.
        val thisWeek = listOf(daysAgo(0) to 5, daysAgo(1) to 3).filter { it.first in monday..sunday }.sumOf { it.second }
        val profile = openProfile()
        assertEquals(thisWeek, barTotal(profile))
        // Left for another tab and come back to, the page still loads what its toggles ask for.
        val main = profile.requireActivity()
        // Leaving for the tools tab and coming back.
        tab(main, R.id.nav_tools)
        tab(main, R.id.nav_profile)
        profile.click(R.id.btn_all_small)
        // 5 + 3 + 4 over all time.
        assertEquals(12, barTotal(profile))
        profile.click(R.id.btn_pie_small)
        assertEquals(12f, (profile.pieChart!!.data as PieData).yValueSum)
        val prefs = app.getSharedPreferences("ProfileFragment", 0)
        assertEquals(TimeFilter.ALL_TIME.name, prefs.getString("last_time_filter", null))
        // 1 is the chart type saved for the pie page, the same index the pager is expected to
        // reopen on below.
        assertEquals(1, prefs.getInt("last_chart_type", 0))
        // A new profile page starts on the kept choices.
        val again = openProfile()
        assertEquals(1, again.viewPagerCharts.currentItem)
        assertEquals(12, barTotal(again))
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun calendarDayTappedShowsItsRecords() {
        val profile = openProfile()
        // A touch at the centre of the real layout; the fixed screen size and native graphics give
        // the views real bounds.
        tapAtCentre(profile.requireView().findViewById(R.id.card_streak_days))
        settle()
        val calendar = profile.childFragmentManager.fragments.filterIsInstance<CalendarDialogFragment>().single()
        val grid = calendar.requireView().findViewById<RecyclerView>(R.id.rv_calendar)
        // The adapter position of today's cell.
        val today = (grid.adapter as CalendarDialogFragment.CalendarAdapter).days.indexOfFirst { it.date == daysAgo(0) }
        tapAtCentre(grid.findViewHolderForAdapterPosition(today)!!.itemView.findViewById(R.id.day_container))
        settle()
        // Today holds one record worth 5 EXP.
        assertEquals("活动：1个", calendar.tvDayActivities.text.toString())
        assertEquals("经验：5", calendar.tvDayExp.text.toString())
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-night")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun chartTabsSelectedWordReadsAtNight() {
        val tab = openProfile().tabLayoutMain.getTabAt(0)!!.view
        // Scrolled into view before its drawn pixels are judged.
        tab.requestRectangleOnScreen(android.graphics.Rect(0, 0, tab.width, tab.height), true)
        settle()
        // The tab's one visible TextView.
        assertStandsOut((0 until tab.childCount).map { tab.getChildAt(it) }.filterIsInstance<TextView>().single { it.isShown })
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun progressShowsDailyExpAsLineAndCalendarByRange() {
        // the darker theme colour 靛青蓝, in which today's day number is drawn
        ThemeManager(app).preferences.edit().putInt("theme_color", 3).commit()
        // The theme colour is saved before the activity is built, so the page is drawn with it.
        val profile = openProfile()
        // the header's nickname reads on the theme colour behind it
        assertStandsOut(profile.requireView().findViewById<TextView>(R.id.tv_nickname))
        fun tap(view: View) = tapAtCentre(view).also { settle() }
        tap(profile.tabLayoutMain.getTabAt(1)!!.view)
        tap(profile.requireView().findViewById(R.id.btn_month_progress))
        val exp = (profile.lineChart.data as LineData).dataSets[1].entries.map { it.y.toInt() }
        assertEquals(listOf(3, 5), exp.filter { it > 0 })
        // The chosen range is saved by name.
        assertEquals("MONTH", app.getSharedPreferences("ProfileFragment", 0).getString("last_time_range", null))
        tap(profile.requireView().findViewById(R.id.btn_calendar_chart))
        assertEquals(View.VISIBLE, profile.calendarViewContainer.visibility)
        assertEquals(View.GONE, profile.lineChart.visibility)
        // as drawn: the unchecked chart button's word and today's day number read on the page below the header
        assertStandsOut(profile.requireView().findViewById<TextView>(R.id.btn_line_chart))
        val today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH).toString()
        // The grid holds rows of cells, and each cell's first child is its day number.
        val rows = (0 until profile.calendarGrid.childCount).map { profile.calendarGrid.getChildAt(it) as ViewGroup }
        // Only the cell at full alpha with today's number is taken, so a dimmed cell with the same
        // number is skipped.
        val day = rows.flatMap { row -> (0 until row.childCount).map { (row.getChildAt(it) as ViewGroup).getChildAt(0) as TextView } }
            .single { it.text == today && (it.parent as View).alpha == 1f }
        day.requestRectangleOnScreen(android.graphics.Rect(0, 0, day.width, day.height), true)
        assertStandsOut(day)
        // scrolled down, the fixed header's 我的 reads on the theme colour it is painted in
        profile.scrollContent!!.scrollTo(0, 600)
        settle()
        assertStandsOut((profile.fixedHeader as ViewGroup).getChildAt(0))
    }

    @Test
    fun headerShowsAccountVipAndStreak() {
        // VIP with a future expiry date, so the crown is expected to show.
        runBlocking { UserPreferences(app).saveUserAccountInfo(UserAccountInfo(userId = 42, nickName = "小明", vip = true, vipExpireDate = "2099-01-01")) }
        val profile = openProfile()
        assertEquals("小明", profile.tvNickname.text.toString())
        assertEquals("ID: 42", profile.tvUserId.text.toString())
        assertEquals(View.VISIBLE, profile.requireView().findViewById<View>(R.id.iv_crown_icon_profile).visibility)
        // The streak is today and yesterday, 2; the activity days are the three distinct seeded
        // days.
        assertEquals("2", profile.tvStreakDays.text.toString())
        assertEquals("3", profile.tvActivityDays.text.toString())
    }

    @Test
    fun calendarDialogMarksRunsOfTwoDaysOrMore() {
        val lastMonth = Calendar.getInstance().apply { add(Calendar.MONTH, -1) }
        // Mutates the same Calendar on every call, setting only the day of the month.
        fun day(d: Int) = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(lastMonth.apply { set(Calendar.DAY_OF_MONTH, d) }.time)
        // Days 10 and 11 form a run of two; day 13 stands alone.
        runBlocking { listOf(10, 11, 13).forEach { record(100L + it, AttributeType.AGILITY, 2, day(it)) } }
        val profile = openProfile()
        profile.click(R.id.card_streak_days)
        val calendar = profile.childFragmentManager.fragments.filterIsInstance<CalendarDialogFragment>().single()
        // The calendar opens on the current month; this steps back one month.
        calendar.requireView().findViewById<View>(R.id.btn_prev_month).performClick()
        settle()
        val days = (calendar.requireView().findViewById<RecyclerView>(R.id.rv_calendar).adapter as CalendarDialogFragment.CalendarAdapter).days
        assertEquals(listOf(day(10), day(11), day(13)), days.filter { it.hasActivity }.map { it.date })
        // Only the two-day run is marked as a streak.
        assertEquals(listOf(day(10), day(11)), days.filter { it.isStreak }.map { it.date })
    }

    @Test
    fun historyListsRecordsFiltersByChipAndDeletesFromARowsDetail() {
        val profile = openProfile()
        profile.click(R.id.btn_view_more_activities)
        val history = profile.shown<ActivityHistoryDialogFragment>()
        settle()
        val root = history.requireView()
        val list = root.findViewById<RecyclerView>(R.id.recycler_activity_history)
        // The three seeded records.
        assertEquals(3, list.adapter!!.itemCount)
        val chips = root.findViewById<ViewGroup>(R.id.chip_group_attributes)
        fun chip(label: String) = (0 until chips.childCount).map { chips.getChildAt(it) as TextView }.single { it.text == label }
        // Expected to leave one row, matching the single PHYSIQUE record seeded.
        chip("体魄").performClick()
        settle()
        assertEquals(1, list.adapter!!.itemCount)
        // Checked again after a switch, 全部 still filters
        chip("全部").performClick()
        settle()
        assertEquals(3, list.adapter!!.itemCount)
        // A row opens its detail; its delete reloads the list
        list.measure(0, 0); list.layout(0, 0, 1000, 3000)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        // Rows open on touch, so a DOWN and an UP are dispatched.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { row.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 1f, 1f, 0)) }
        settle()
        profile.shown<ActivityDetailDialogFragment>().requireView().findViewById<View>(R.id.btn_delete).performClick()
        settle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        // One of the three records is gone after the confirmed delete.
        assertEquals(2, list.adapter!!.itemCount)
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun viewMoreShowsPastTenRecordsAndOpensTheHistoryAndARowsDetailOnTheirPanels() {
        // Eleven 魅力 records of the last seven days (the recent list's window) and one older; on
        // 魅力's circle the adapter's white icon reads (on 智力's or 体魄's light one it cannot)
        runBlocking { (4L..12L).forEach { record(it, AttributeType.CHARISMA, 1, daysAgo(2)) } }
        val profile = openProfile()
        // 9 new records plus today's and yesterday's make 11 within the seven-day window. The
        // recent list shows ten, leaving 1 more.
        assertEquals("查看更多 (1 条)", profile.btnViewMoreActivities.text.toString())
        tapAtCentre(profile.btnViewMoreActivities)
        settle()
        assertTrue(profile.shown<ActivityHistoryDialogFragment>().isAdded)
        // the history and a row's detail, as drawn: their panels, headers and the row's icon
        val history = profile.shown<ActivityHistoryDialogFragment>().requireView()
        assertSolidPanel(history.findViewById(R.id.main_container))
        assertStandsOut(history.findViewById(R.id.tv_dialog_title))
        val list = history.findViewById<RecyclerView>(R.id.recycler_activity_history)
        // Picks a row for one of the records just added.
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_record_description).text.toString() in (4..12).map { "活动$it" } }
        assertStandsOut(row.findViewById(R.id.iv_activity_icon))
        tapAtCentre(row)
        settle()
        val detail = profile.shown<ActivityDetailDialogFragment>().requireView()
        assertSolidPanel(detail.findViewById(R.id.root_layout_activity_detail))
        assertStandsOut(detail.findViewById(R.id.tv_activity_attribute))
        assertStandsOut(detail.findViewById(R.id.btn_close_header))
    }

    @Test
    fun deletingARecordHidesItButKeepsTheExp() = runBlocking {
        val profile = openProfile()
        // The EXP total before the delete, for comparing after it.
        val before = db.dailyExperienceDao().getTotalExp()
        // Invoking the callback with record 2 opens its detail dialog directly.
        ProfileDataCallback(profile, 7)(db.activityRecordDao().getRecordsPage(0, 10).first { it.id == 2L })
        settle()
        val detail = profile.shown<ActivityDetailDialogFragment>()
        detail.requireView().findViewById<View>(R.id.btn_delete).performClick()
        settle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        // Record 2 is gone and the other two remain.
        assertEquals(listOf(3L, 1L), db.activityRecordDao().getRecordsPage(0, 10).map { it.id }.sortedDescending())
        // The daily EXP total is unchanged.
        assertEquals(before, db.dailyExperienceDao().getTotalExp())
    }

    @Test
    fun statisticsScreenReloadsByFilter() {
        // The statistics screen, launched as its own activity.
        val activity = Robolectric.buildActivity(StatisticsActivity::class.java).setup().get()
        settle()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<StatisticsFragment>().single()
        fragment.requireView().findViewById<View>(R.id.btn_all).performClick()
        settle()
        assertEquals(TimeFilter.ALL_TIME, fragment.viewModel.timeFilter.value)
        // All-time bars add up to 12.
        assertEquals(12, (fragment.barChart.data as BarData).dataSets[0].entries.sumOf { it.y.toInt() })
    }

    @Test
    fun editProfileRefusesAnEmptyNicknameAndUploadsANewOne() = runBlocking {
        // Creates the user account before the page opens, so the nickname can be uploaded under
        // it.
        UserService(app, UserPreferences(app)).createUserIfNeeded()
        val profile = openProfile()
        profile.click(R.id.layout_edit_profile)
        val dialog = profile.shown<EditProfileDialogFragment>()
        // A whitespace-only nickname is refused like an empty one.
        dialog.etNickname.setText("  ")
        dialog.requireView().findViewById<View>(R.id.btn_save).performClick()
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast())
        dialog.etNickname.setText("新名字")
        dialog.requireView().findViewById<View>(R.id.btn_save).performClick()
        // Keeps settling, up to 50 rounds, while the dialog is still added.
        repeat(50) { if (dialog.isAdded) settle() }
        assertEquals("新名字", UserPreferences(app).getUserAccountInfo().first()!!.nickName)
        settle()
        // The header shows the new nickname after another settle.
        assertEquals("新名字", profile.tvNickname.text.toString())
    }

    @Test
    fun settingsAndVipCentreOpenFromProfile() {
        val profile = openProfile()
        profile.click(R.id.btn_settings)
        assertNotNull(profile.shown<SettingsDialogFragment>())
        profile.click(R.id.layout_vip_center)
        // The VIP centre is found by the tag "VipDialog".
        assertTrue(profile.parentFragmentManager.findFragmentByTag("VipDialog") is VipDialogFragment)
    }
}
