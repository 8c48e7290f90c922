/*
 * Drives the app's dashboard end to end under Robolectric, the way a user reaches it: each test
 * seeds the Room database and preferences, builds MainActivity, then taps, types or calls adapter
 * callbacks and reads the views, dialogs and stored rows that result. Every step that lets Room
 * work or posts back to the main thread is followed by settle(), which waits a little in real time
 * and moves the main looper's clock on. The private helpers are the shared path into the screens:
 * dashboard() builds the activity, page() picks a tab, shown() finds the newest dialog of a type,
 * and row(), card() and box() find views. Tests marked with the phone qualifier and native
 * graphics also check drawn panels and contrast through assertSolidPanel and assertStandsOut.
 */
package com.obvetro.grownup.ui.dashboard

import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.obvetro.grownup.R
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.ActivityRecord
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.SubTask
import com.obvetro.grownup.data.model.Task
import com.obvetro.grownup.data.model.TaskStatus
import com.obvetro.grownup.data.model.UserAttribute
import com.obvetro.grownup.data.model.UserLevel
import com.obvetro.grownup.ui.MainActivity
import com.obvetro.grownup.ui.assertSolidPanel
import com.obvetro.grownup.ui.assertStandsOut
import com.obvetro.grownup.ui.record.RecordFragment
import com.obvetro.grownup.ui.reference.ReferenceFragment
import com.obvetro.grownup.ui.assertSolidPanel
import com.obvetro.grownup.ui.assertStandsOut
import com.obvetro.grownup.ui.tapAtCentre
import com.obvetro.grownup.ui.assertSolidPanel
import com.obvetro.grownup.ui.assertStandsOut
import com.obvetro.grownup.ui.theme.ThemeManager
import com.obvetro.grownup.utils.AttributeOrderManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Jobs 7-16: the dashboard tab as MainActivity opens it, its tabs and the dialogs they open. */
@RunWith(RobolectricTestRunner::class)
class DashboardJobsTest {
    /**
     * JUnit builds a new instance for each test, so this application and the database taken from
     * it are read again before every test.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val db = AppDatabase.getDatabase(app)

    /**
     * Runs before every test inside runBlocking, so all deletes and inserts have finished before
     * any activity is built and reads the database.
     */
    @Before
    fun reset(): Unit = runBlocking {
        // Empties each table a test writes to, so rows from an earlier test never show in the
        // lists a test reads.
        db.taskDao().deleteAll()
        db.subTaskDao().deleteAll()
        db.skillDao().deleteAll()
        db.activityRecordDao().deleteAll()
        db.userLevelDao().deleteAll()
        db.userAttributeDao().deleteAll()
        // Gives each AttributeType one UserAttribute with the constructor's defaults, so each
        // attribute has a stored row before the dashboard loads; tests that need a higher level
        // overwrite one of them with insertOrUpdate.
        db.userAttributeDao().insertOrUpdateAll(AttributeType.values().map { UserAttribute(attributeType = it) })
        // Clearing the saved attribute order leaves the default order, which tests such as the
        // reference-page check rely on when they compare positions; commit writes synchronously,
        // so the activity built next reads the cleared file.
        app.getSharedPreferences("attribute_order_prefs", 0).edit().clear().commit()
        // Each card's '参' button has been tapped, so no card blinks every 3 s: under Robolectric a frame moves the
        // clock on, and the blinks of the pages that level-ups made (these tests' dashboards stay open) could follow
        // one another without a gap, so that settle() never ends
        ThemeManager(app).preferences.edit().apply {
            // One key per attribute, named from the enum constant, for example
            // examples_button_clicked_INTELLIGENCE.
            AttributeType.values().forEach { putBoolean("examples_button_clicked_${it.name}", true) }
        }.commit()
    }

    /** The user's level as ExperienceManager stores it: [level] reached plus [extra] EXP. */
    private fun level(level: Int, extra: Int = 0) = runBlocking {
        // Turns a level into the total EXP at its start, adds extra and stores the level computed
        // from that total; headerShowsLevelExpAndTitleAndSwitchesTheCharacter expects level(3, 5)
        // to show "5 / 55", so level 3 then needs 55 EXP within it.
        db.userLevelDao().insertOrUpdateUserLevel(UserLevel.calculateLevelFromTotalExp(UserLevel.calculateTotalExpForLevel(level) + extra))
    }

    /** Lets Room's IO threads finish and runs what they post back, with the clock moving on. */
    private fun settle() = repeat(30) {
        // A real pause of 10 ms lets work on other threads, such as Room's, run before the looper
        // handles what they posted.
        Thread.sleep(10)
        // Each of the 30 rounds moves the main looper's clock 100 ms on, 3 s in all per call,
        // which also lets delayed posts and animations of that length run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    /** A finger press and release (the app's cards and buttons act on touch). */
    private fun touch(view: View) {
        // Down and up share one time stamp, so no long-press timeout can pass between them.
        val time = SystemClock.uptimeMillis()
        // Events go straight to the view at (1, 1) in its own coordinates, so unlike tapAtCentre
        // they skip whatever the window would hit at that point and need no size or layout checks.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 1f, 1f, 0))
        // Settles after every tap, so the dialog, page or database change the tap starts is in
        // place when the test reads it.
        settle()
    }

    /**
     * Builds a new MainActivity every time it is called, so a second call in a test shows a fresh
     * dashboard that reloads what the first one saved.
     */
    private fun dashboard(): DashboardFragment {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are laid out.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        // single() fails the test if MainActivity holds no DashboardFragment or more than one
        // after start-up.
        return activity.supportFragmentManager.fragments.filterIsInstance<DashboardFragment>().single()
    }

    /**
     * Looks in the activity's fragment manager rather than the fragment's own, so it finds dialogs
     * that any fragment of that activity showed; last() picks the newest of type T and throws when
     * none is shown.
     */
    private inline fun <reified T : DialogFragment> Fragment.shown(): T =
        requireActivity().supportFragmentManager.fragments.filterIsInstance<T>().last()

    /** The texts a list shows in the views with this id. */
    private fun RecyclerView.texts(id: Int): List<String> =
        (0 until childCount).mapNotNull { getChildAt(it).findViewById<TextView>(id)?.text?.toString() }

    /** The task editor that the tasks tab's first slot opens, after [pick] has acted in the type dialog and it is confirmed. */
    private fun DashboardFragment.taskEditorFromFirstSlot(pick: (TaskAttributeSelectionDialogFragment) -> Unit = {}): TaskEditDialogFragment {
        // The tasks tab is page 2; page() settles, so the tab's fragment and list exist before the
        // slot callback runs.
        page(2)
        // Calls the adapter's slot callback directly for position 0 instead of tapping a row.
        tasksTabFragment!!.tasksAdapter.onSlotClick(0)
        settle()
        val type = tasksTabFragment!!.shown<TaskAttributeSelectionDialogFragment>()
        // The default pick does nothing, so the dialog is confirmed with whatever type it starts
        // on; taskIsCreatedWithTwoSubTasksAndAnEmptyNameIsRefused shows that this makes a general
        // task.
        pick(type)
        touch(type.requireDialog().findViewById(R.id.btn_confirm))
        // The editor is the newest TaskEditDialogFragment in the activity's fragment manager once
        // the type dialog is confirmed.
        return tasksTabFragment!!.shown()
    }

    /** The task detail screen that a tap on the task card named [name] on the tasks tab starts, as the system starts it. */
    private fun DashboardFragment.taskDetailFromItsCard(name: String): TaskDetailActivity = taskDetailStartedFromItsCard(name).get()

    /**
     * Returns the controller rather than the activity so a caller can recreate the detail screen,
     * as the picker test does.
     */
    private fun DashboardFragment.taskDetailStartedFromItsCard(name: String): ActivityController<TaskDetailActivity> {
        page(2)
        val tasks = tasksTabFragment!!
        // Finds the row by the task's name among the laid-out rows and taps its card where a user
        // would, through the window.
        tapAtCentre(tasks.requireView().findViewById<RecyclerView>(R.id.tasks_recycler_view).row(R.id.tv_task_name, name).findViewById(R.id.card_task))
        settle()
        // Robolectric records the intent of a started activity without running it;
        // nextStartedActivity takes that intent off the queue and the detail screen is then built
        // from it and settled.
        return Robolectric.buildActivity(TaskDetailActivity::class.java, shadowOf(tasks.requireActivity()).nextStartedActivity).setup().also { settle() }
    }

    /** The task editor that the task detail screen opens for the task card named [name]. */
    private fun DashboardFragment.taskEditorFromItsCard(name: String): TaskEditDialogFragment =
        taskDetailFromItsCard(name).supportFragmentManager.fragments.filterIsInstance<TaskEditDialogFragment>().single()

    private fun DashboardFragment.page(position: Int) {
        // Switching the pager's page does not finish at once; the settle after it lets the page's
        // fragment be made and its data load.
        viewPager.currentItem = position
        settle()
    }

    /** The skills tab, once a tap on its first slot's create card has opened the attribute picker. */
    private fun DashboardFragment.skillsAfterCreateCardTap(): SkillsTabFragment {
        page(1)
        // findViewHolderForAdapterPosition(0) is null when position 0 is not laid out, and the !!
        // then fails the test.
        return skillsTabFragment!!.also {
            tapAtCentre(it.requireView().findViewById<RecyclerView>(R.id.skills_recycler_view).findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.create_skill_card))
            settle()
        }
    }

    /** The card that the attributes tab shows for [type]. */
    private fun AttributesTabFragment.card(type: AttributeType): View =
        requireView().findViewById<RecyclerView>(R.id.attributes_recycler_view)
            .findViewHolderForAdapterPosition(attributesAdapter!!.attributes.indexOfFirst { it.attributeType == type })!!.itemView

    /** The positive button of the newest alert (confirmations, the sub-task input). */
    private fun confirmAlert() {
        // Handles both the AppCompat and the framework AlertDialog; for any other latest dialog
        // nothing is clicked, but the settle still runs.
        when (val dialog = ShadowDialog.getLatestDialog()) {
            is androidx.appcompat.app.AlertDialog -> dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
            is android.app.AlertDialog -> dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        }
        // Settles because a confirmed alert usually leads to a database write whose result the
        // caller reads next.
        settle()
    }

    /**
     * Every task is made in slot 0 and needs 10 EXP, so a currentExp of 10 makes one whose EXP is
     * reached; the value returned is what insertTask returns, which tests use as the task's id.
     */
    private fun task(name: String, attribute: AttributeType = AttributeType.INTELLIGENCE, currentExp: Int = 0) = runBlocking {
        // Runs blocking, so the row exists before the dashboard built afterwards loads its tasks.
        db.taskDao().insertTask(Task(name = name, attributeType = attribute, slotIndex = 0, currentExp = currentExp, requiredExp = 10))
    }

    /** The box of [view] in its window. */
    private fun box(view: View): Rect = IntArray(2).also { view.getLocationInWindow(it) }.let { Rect(it[0], it[1], it[0] + view.width, it[1] + view.height) }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun taskEditorAndItsPresetsShowTheirPanelsAndTheirHeadersBehindTitleAndIcons() {
        // Level 3 opens the tasks tab, which taskDetailFromItsCard needs to reach the task card.
        level(3)
        task("晨跑", AttributeType.CHARISMA)
        // The task detail screen opens the editor for the tapped task; taskEditorFromItsCard takes
        // the single one.
        val edit = dashboard().taskEditorFromItsCard("晨跑")
        val dialog = edit.requireDialog()
        // The editor's layout sits as the first child of the alert's custom container; that child
        // is the panel whose box must hold every shown leaf.
        assertSolidPanel(dialog.findViewById<ViewGroup>(android.R.id.custom).getChildAt(0))
        // Title, delete and close must lie inside the header's box, so the header colour is drawn
        // behind them.
        val header = box(dialog.findViewById(R.id.header_background))
        listOf(R.id.tv_dialog_title, R.id.btn_delete, R.id.btn_close).map { dialog.findViewById<View>(it) }.forEach {
            assertTrue("${box(it)} lies outside the header $header", header.contains(box(it)))
        }
        // Each of these must reach at least 3:1 against what is behind it, drawn over white.
        listOf(R.id.btn_delete, R.id.btn_close, R.id.tv_current_exp).forEach { assertStandsOut(dialog.findViewById(it)) }
        tapAtCentre(dialog.findViewById(R.id.btn_preset_tasks))
        settle()
        // The preset picker is found in the editor's own fragment manager, which is the detail
        // activity's, and single() fails if it was not opened or opened twice.
        val presets = edit.parentFragmentManager.fragments.filterIsInstance<PresetTaskSelectionDialogFragment>().single().requireView()
        assertSolidPanel(presets.findViewById(R.id.dialog_card_container))
        listOf(R.id.btn_search, R.id.btn_close).forEach { assertStandsOut(presets.findViewById(it)) }
        // The first preset's name on the panel, and its 魅力 label on its attribute's colour
        val first = presets.findViewById<RecyclerView>(R.id.rv_preset_tasks).getChildAt(0)
        // Only the first laid-out preset row is checked: its name and its category label.
        listOf(R.id.tv_task_name, R.id.tv_category).forEach { assertStandsOut(first.findViewById(it)) }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-night")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun dashboardTabsWordAndTheDimensionCardsLevelAndIconReadAtNight() {
        // The night qualifier switches resources to their night variants, so the contrast checks
        // run with the night colours.
        val dashboard = dashboard()
        val tabs = dashboard.requireView().findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_layout)
        // Tab 1's custom view carries the tab's word; it is checked against the drawn tab bar
        // behind it.
        assertStandsOut(tabs.getTabAt(1)!!.customView!!.findViewById<TextView>(R.id.tab_text))
        // each dimension card's level on its badge and its icon on its card, as the code paints them at night
        val grid = dashboard.attributesTabFragment!!.requireView().findViewById<RecyclerView>(R.id.rv_attributes_grid)
        // Reads one card per attribute type from positions 0 up to the number of types; a position
        // that is not laid out gives null and the !! fails.
        AttributeType.values().indices.map { grid.findViewHolderForAdapterPosition(it)!!.itemView }.forEach { card ->
            card.requestRectangleOnScreen(Rect(0, 0, card.width, card.height), true)
            // requestRectangleOnScreen asks parents to scroll the card into view; assertStandsOut
            // needs the view's box on screen, so each card is brought up before it is read.
            settle()
            // For each card, its level text and its icon must stand out from the card behind them.
            listOf(R.id.tv_attribute_level, R.id.iv_attribute_icon).forEach { assertStandsOut(card.findViewById(it)) }
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-night")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun taskEditorsMissingNameErrorReadsAtNight() {
        // Level 3 unlocks the tasks tab whose first slot leads to the editor.
        level(3)
        val edit = dashboard().taskEditorFromFirstSlot().requireDialog()
        // Saving with no name makes the name field show its error, which the assertion then reads.
        tapAtCentre(edit.findViewById(R.id.btn_save))
        settle()
        // The error text lives inside the Material TextInputLayout under the library's
        // textinput_error id, not under an id of the app.
        assertStandsOut(edit.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.layout_task_name)
            .findViewById<TextView>(com.google.android.material.R.id.textinput_error))
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-night")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun skillPresetPickersCategoryChipsReadAtNight() {
        // Level 2 unlocks the skills tab.
        level(2)
        val skills = dashboard().skillsAfterCreateCardTap()
        val choose = skills.shown<AttributeSelectionForSkillDialogFragment>().requireDialog()
        // Finds the intelligence row by its displayed name among the picker's laid-out rows.
        val intelligence = choose.findViewById<RecyclerView>(R.id.rv_attributes).row(R.id.tv_attribute_name, AttributeType.INTELLIGENCE.displayName)
        // the attribute picker's row, on the grey the code paints behind it
        assertStandsOut(intelligence.findViewById(R.id.tv_attribute_name))
        // A tap on the row's card selects the attribute; the confirm that follows opens the skill
        // editor for it.
        tapAtCentre(intelligence.findViewById(R.id.attribute_card))
        settle()
        tapAtCentre(choose.findViewById(R.id.btn_confirm))
        settle()
        // The preset button of the skill editor opens SkillSelectionDialogFragment, whose category
        // chips are read next.
        tapAtCentre(skills.shown<SkillEditDialogFragment>().requireDialog().findViewById(R.id.btn_select_preset_skill))
        settle()
        val chips = skills.shown<SkillSelectionDialogFragment>().requireDialog().findViewById<ViewGroup>(R.id.chip_group_categories)
        // Only the first category chip is checked for contrast.
        assertStandsOut(chips.getChildAt(0))
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun dashboardHeaderLiesBehindTheAppTitle() {
        // Runs at the default level, so only the dimension tab is present; the app title must lie
        // wholly inside the header's box.
        val page = dashboard().requireView()
        val title = page.findViewById<TextView>(R.id.tv_app_title)
        assertTrue("${box(title)} lies outside the header", box(page.findViewById(R.id.header_background)).contains(box(title)))
    }

    @Test
    fun headerShowsLevelExpAndTitleAndSwitchesTheCharacter() {
        // Level 3 plus 5 EXP: the header is expected to start with "3" and show "5 / 55", the EXP
        // bar's maximum being the 55 EXP that level 3 needs.
        level(3, 5)
        val dashboard = dashboard()
        assertTrue(dashboard.userLevelText!!.text.startsWith("3"))
        assertEquals("5 / 55", dashboard.expValueText!!.text.toString())
        assertEquals(55, dashboard.expProgressBar.max)
        // The title text only has to be non-blank; which title level 3 gets is left to the app.
        assertTrue(dashboard.tvCurrentTitleName.text.isNotBlank())
        // A click moves the character animation from index 0 to 1 and stores it in
        // theme_preferences, which the assertion reads back.
        dashboard.characterAnimation.performClick()
        assertEquals(1, app.getSharedPreferences("theme_preferences", 0).getInt("character_animation_index", 0))
    }

    @Test
    fun leavingRightAfterAStartNeitherCrashesNorLosesTheSkillTabGuide() {
        // Level 2 makes the dashboard prepare the skill-tab guide after the level-up work.
        level(2)
        // No settle after setup, so the tab switches below happen before the delayed level-up work
        // has run.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The level-up work runs 4.5 s after the start, while the tools tab is shown.
        touch(main.findViewById(R.id.nav_tools))
        // Each touch settles for 3 s of looper time, so across the two taps the 4.5 s delay passes
        // while the tools tab is shown and the dashboard is brought back.
        touch(main.findViewById(R.id.nav_dashboard))
        // A non-null skillTabAnimator means the guide was still started although the dashboard was
        // not shown when the work ran.
        assertNotNull(main.getOrCreateDashboardFragment().skillTabAnimator)
    }

    @Test
    fun closingBeforeTheLevelUpWorkRunsDoesNotCrash() {
        level(2)
        // The activity is taken through pause, stop and destroy straight after setup, before any
        // settle lets delayed work run.
        Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop().destroy()
        // Two settles move the clock 6 s on, past the 4.5 s after which the level-up work runs;
        // the test passes if nothing throws.
        settle()
        settle()
    }

    @Test
    fun attributeCardShowsTheExpRecordedOnAnotherTab() {
        // Stored before the activity is built, so the record page starts with its guide marked
        // completed.
        app.getSharedPreferences("record_guide_state", 0).edit().putBoolean("guide_completed", true).commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        // The floating add button switches MainActivity to the record page, read back as its
        // currentFragment.
        touch(main.findViewById(R.id.fab_add_record))
        val record = main.currentFragment as RecordFragment
        // Reads whichever attribute the record page has selected by default rather than assuming
        // one, so the EXP check follows that type.
        val type = record.attributeAdapter.getSelectedType()
        record.etDescription.setText("读书")
        touch(record.requireView().findViewById(R.id.btn_save_record))
        // The EXP is read from the database after the save, and must be above zero for the card
        // check to mean anything.
        val exp = runBlocking { db.userAttributeDao().getAttributeByType(type)!! }.currentExp
        assertTrue(exp > 0)
        touch(main.findViewById(R.id.nav_dashboard))
        val card = (main.currentFragment as DashboardFragment).attributesTabFragment!!.card(type)
        // The card's EXP text has to start with the stored value followed by " / ", for example "4
        // / " for 4 EXP.
        assertTrue(card.findViewById<TextView>(R.id.tv_attribute_exp).text.startsWith("$exp / "))
    }

    @Test
    fun levelTapShowsTheTitleLadder() {
        level(3)
        val dashboard = dashboard()
        // A touch on the level text opens TitleDisplayDialogFragment from the dashboard.
        touch(dashboard.userLevelText!!)
        val ladder = dashboard.shown<TitleDisplayDialogFragment>()
        // Settles after the dialog is found so its view has filled before it is read.
        settle()
        // The ladder must show the same current title that the dashboard header shows.
        assertEquals(dashboard.tvCurrentTitleName.text.toString(),
            ladder.requireView().findViewById<TextView>(R.id.tv_current_title_name).text.toString())
    }

    @Test
    fun draggedAttributeOrderIsSavedAndKept() {
        val tab = dashboard().attributesTabFragment!!
        val list = tab.requireView().findViewById<RecyclerView>(R.id.attributes_recycler_view)
        // Uses the fragment's own drag callback with view holders from the list, so no drag
        // gesture is needed.
        val callback = AttributesTabFragment.ItemTouchCallback(tab)
        val first = tab.attributesAdapter!!.attributes[0].attributeType
        // Moves the card at position 0 onto position 2, as a drag from the first to the third slot
        // would.
        callback.onMove(list, list.findViewHolderForAdapterPosition(0)!!, list.findViewHolderForAdapterPosition(2)!!)
        // clearView ends the drag; the order is expected in storage only after it, so a move alone
        // is not enough.
        callback.clearView(list, list.findViewHolderForAdapterPosition(2)!!)
        // AttributeOrderManager reads the stored order back, and the first type must now sit at
        // index 2.
        assertEquals(first, AttributeOrderManager(app).loadOrder()[2])
        // A new dashboard shows the cards in the saved order.
        assertEquals(first, dashboard().attributesTabFragment!!.attributesAdapter!!.attributes[2].attributeType)
    }

    @Test
    fun attributeCardOpensItsDetailAndRecordsAgainFromTheWeek(): Unit = runBlocking {
        // One record of 4 EXP for physique, inserted before the dashboard loads, so the detail's
        // recent list holds exactly one row.
        db.activityRecordDao().insert(ActivityRecord(attributeType = AttributeType.PHYSIQUE, description = "跑步", expGained = 4))
        val tab = dashboard().attributesTabFragment!!
        // A touch on the physique card opens its AttributeDetailFragment, found as the newest one
        // in the activity.
        touch(tab.card(AttributeType.PHYSIQUE))
        val detail = tab.shown<AttributeDetailFragment>()
        settle()
        assertEquals(AttributeType.PHYSIQUE, detail.attributeType)
        assertEquals(1, detail.requireView().findViewById<android.view.ViewGroup>(R.id.ll_recent_activities).childCount)

        // The add button starts AddActivityRecentWeekActivity; its intent is taken from the shadow
        // and the activity built from it.
        touch(detail.requireView().findViewById(R.id.btn_add_activity))
        val intent = shadowOf(detail.requireActivity()).nextStartedActivity
        val week = Robolectric.buildActivity(AddActivityRecentWeekActivity::class.java, intent).setup().get()
        settle()
        // The list is found by position: child 2 of the first child of the content view; a change
        // to that layout's order breaks this lookup.
        val rows = (week.window.decorView.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as android.view.ViewGroup)
            .getChildAt(2) as android.widget.ListView
        // performItemClick on row 0 records that entry again, so two records with the description
        // "跑步" are expected.
        rows.performItemClick(null, 0, 0)
        settle()
        // Reads the first page of up to 10 records, which holds both rows here.
        assertEquals(2, db.activityRecordDao().getRecordsPage(0, 10).count { it.description == "跑步" })
    }

    @Test
    fun attributeDetailTaskCardsFollowTheEditorAndExamplesOpenTheReferencePage(): Unit = runBlocking {
        // The task defaults to intelligence, so it is listed on the intelligence detail's task
        // cards.
        task("背单词")
        val main = dashboard().requireActivity() as MainActivity
        val tab = main.getOrCreateDashboardFragment().attributesTabFragment!!
        touch(tab.card(AttributeType.INTELLIGENCE))
        val detail = tab.shown<AttributeDetailFragment>()
        settle()
        val cards = detail.requireView().findViewById<android.view.ViewGroup>(R.id.ll_attribute_tasks)
        // The completed mark is hidden for a task not yet completed.
        assertEquals(View.GONE, cards.getChildAt(0).findViewById<View>(R.id.tv_completed_mark).visibility)
        // A touch on the task card opens TaskEditDialogFragment, found through the tab's activity.
        touch(cards.getChildAt(0))
        val edit = tab.shown<TaskEditDialogFragment>()
        edit.etTaskName.setText("背五十个单词")
        touch(edit.requireDialog().findViewById(R.id.btn_save))
        // After the save the same card view shows the new name, so the detail refreshes its cards
        // without being reopened.
        assertEquals("背五十个单词", cards.getChildAt(0).findViewById<TextView>(R.id.tv_task_name).text.toString())

        // The examples button closes the detail and switches MainActivity to the reference page.
        touch(detail.requireView().findViewById(R.id.btn_activity_examples))
        assertTrue(!detail.isAdded)
        val reference = main.currentFragment as ReferenceFragment
        // The reference pager must open at intelligence's index in the saved order; reset()
        // cleared that order, so it is the default one.
        assertEquals(AttributeOrderManager(app).loadOrder().indexOf(AttributeType.INTELLIGENCE), reference.viewPager.currentItem)
    }

    @Test
    fun attributeTitleTapOpensTheAttributeTitles() {
        // From attribute level 5 a card shows the attribute's title.
        runBlocking { db.userAttributeDao().insertOrUpdate(UserAttribute(attributeType = AttributeType.INTELLIGENCE, currentLevel = 5)) }
        val tab = dashboard().attributesTabFragment!!
        // performClick on the title view, which the card shows from attribute level 5, opens
        // AttributeTitleDialogFragment.
        tab.card(AttributeType.INTELLIGENCE).findViewById<View>(R.id.tv_attribute_title).performClick()
        settle()
        assertNotNull(tab.shown<AttributeTitleDialogFragment>())
    }

    @Test
    fun dimensionCardsBadgeLeavesTheWholeLevelShown() {
        // Level 12 has two digits, so the check shows whether the badge covers part of the number.
        runBlocking { db.userAttributeDao().insertOrUpdate(UserAttribute(attributeType = AttributeType.INTELLIGENCE, currentLevel = 12)) }
        // The level text is a Spanned whose ImageSpan draws the badge; single() expects exactly
        // one such span.
        val level = dashboard().attributesTabFragment!!.card(AttributeType.INTELLIGENCE).findViewById<TextView>(R.id.tv_attribute_level).text as android.text.Spanned
        val badge = level.getSpans(0, level.length, android.text.style.ImageSpan::class.java).single()
        // Removing the characters under the badge span and trimming must leave "12", so the span
        // covers none of the digits.
        assertEquals("12", level.removeRange(level.getSpanStart(badge), level.getSpanEnd(badge)).trim().toString())
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun titleWindowsShowTheirPanels() {
        // Level 3 opens the task tab; mentality at level 5 gives its card a title to tap.
        level(3)
        runBlocking { db.userAttributeDao().insertOrUpdate(UserAttribute(attributeType = AttributeType.MENTALITY, currentLevel = 5)) }
        val dashboard = dashboard()
        touch(dashboard.userLevelText!!)
        val ladder = dashboard.shown<TitleDisplayDialogFragment>().requireView()
        // Settles after the dialog is found so its texts are filled before the panel and contrast
        // checks.
        settle()
        // The whole ladder view is the panel here: every shown leaf must lie within it and it must
        // hide the screen below.
        assertSolidPanel(ladder)
        listOf(R.id.tv_current_title_description, R.id.tv_next_title_name).forEach { assertStandsOut(ladder.findViewById(it)) }
        // The top close button dismisses the ladder before the attribute title is tapped.
        tapAtCentre(ladder.findViewById(R.id.btn_close_top))
        settle()

        val tab = dashboard.attributesTabFragment!!
        val list = tab.requireView().findViewById<RecyclerView>(R.id.attributes_recycler_view)
        // The mentality row is found by name among the laid-out rows, then its title text is
        // tapped where a user would.
        tapAtCentre(list.row(R.id.tv_attribute_name, AttributeType.MENTALITY.displayName).findViewById(R.id.tv_attribute_title))
        settle()
        val titles = tab.shown<AttributeTitleDialogFragment>().requireView()
        assertSolidPanel(titles)
        // The icon, dialog title and current title name must each reach 3:1 against the panel.
        listOf(R.id.iv_attribute_icon, R.id.tv_dialog_title, R.id.tv_current_title_name).forEach { assertStandsOut(titles.findViewById(it)) }
    }

    /** The row of a list whose [id] view shows [text]. */
    private fun RecyclerView.row(id: Int, text: String): View =
        (0 until childCount).map { getChildAt(it) }.first { it.findViewById<TextView>(id)?.text?.toString() == text }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun gridCardTapOpensItsAttributesDetail() {
        val tab = dashboard().attributesTabFragment!!
        val grid = tab.requireView().findViewById<RecyclerView>(R.id.rv_attributes_grid)
        // Taps the card of grid position 1 through the window.
        tapAtCentre(grid.findViewHolderForAdapterPosition(1)!!.itemView.findViewById(R.id.card_attribute))
        settle()
        // The detail opened must be for the attribute at adapter position 1, which follows the
        // saved order.
        assertEquals(tab.attributesAdapter!!.attributes[1].attributeType, tab.shown<AttributeDetailFragment>().attributeType)
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun dimensionPageIsAsTallAsItsCardsAtAStartSoTheDashboardScrollsToTheLast() {
        val dashboard = dashboard()
        val page = dashboard.attributesTabFragment!!.requireView() as ViewGroup
        // The dimension page's first child and the pager must be equally tall, so the pager does
        // not cut the page off.
        assertEquals(page.getChildAt(0).height, dashboard.viewPager.height)
        val last = page.findViewById<RecyclerView>(R.id.attributes_recycler_view).row(R.id.tv_attribute_name, AttributeType.MENTALITY.displayName)
        // Asks the scrolling parents to bring the mentality row, the last one, into view.
        last.requestRectangleOnScreen(Rect(0, 0, last.width, last.height), true)
        val seen = Rect()
        // getGlobalVisibleRect must report the row as visible with its full height, so the whole
        // card can be scrolled on screen.
        assertTrue(last.getGlobalVisibleRect(seen) && seen.height() == last.height)
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun skillCardsCreateAfterTheDimensionPickAndOpenTheirSkill(): Unit = runBlocking {
        level(2)
        // A skill in intelligence slot 0, inserted before the dashboard loads so the skills list
        // has a card named "阅读".
        db.skillDao().insert(com.obvetro.grownup.data.model.Skill(attributeType = AttributeType.INTELLIGENCE, name = "阅读", description = "", slotIndex = 0))
        val skills = dashboard().skillsAfterCreateCardTap()
        val list = skills.requireView().findViewById<RecyclerView>(R.id.skills_recycler_view)
        val choose = skills.shown<AttributeSelectionForSkillDialogFragment>()
        val rows = choose.requireDialog().findViewById<RecyclerView>(R.id.rv_attributes)
        // The charisma row is tapped where a user would tap it, then read back as the dialog's
        // selected attribute.
        tapAtCentre(rows.row(R.id.tv_attribute_name, AttributeType.CHARISMA.displayName).findViewById(R.id.attribute_card))
        settle()
        assertEquals(AttributeType.CHARISMA, choose.selectedAttribute)
        tapAtCentre(choose.requireDialog().findViewById(R.id.btn_confirm))
        settle()
        // Confirming the pick opens SkillEditDialogFragment for charisma; it is dismissed to get
        // back to the list.
        val create = skills.shown<SkillEditDialogFragment>()
        assertEquals(AttributeType.CHARISMA, create.attributeType)
        create.dismiss()
        settle()
        // The list reference was taken before the dialogs opened and is still the skills tab's
        // list, whose "阅读" card is then tapped.
        tapAtCentre(list.row(R.id.tv_skill_name, "阅读").findViewById(R.id.skill_card))
        settle()
        // The skill's editor opens holding the stored name.
        assertEquals("阅读", skills.shown<SkillEditDialogFragment>().nameEditText.text.toString())
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun taskCardStartsTheTaskAndTheEmptySlotsDimensionPickerPicks() {
        // Level 5 gives two task slots, so the list starts with an empty slot and the task row
        // follows.
        level(5)
        val id = task("背单词")
        val dashboard = dashboard()
        dashboard.page(2)
        val tasks = dashboard.tasksTabFragment!!
        val list = tasks.requireView().findViewById<RecyclerView>(R.id.tasks_recycler_view)
        // Taps the task's card; Robolectric records the detail screen's intent without starting
        // it.
        tapAtCentre(list.row(R.id.tv_task_name, "背单词").findViewById(R.id.card_task))
        settle()
        val started = shadowOf(tasks.requireActivity()).nextStartedActivity
        assertEquals(TaskDetailActivity::class.java.name, started.component!!.className)
        // The intent carries the stored task id under EXTRA_TASK_ID; -1 is only the default used
        // when the extra is missing.
        assertEquals(id, started.getLongExtra(TaskDetailContract.EXTRA_TASK_ID, -1))
        // The empty slot above it opens the type dialog, whose dimension rows pick.
        tapAtCentre(list.findViewHolderForAdapterPosition(0)!!.itemView)
        settle()
        val type = tasks.shown<TaskAttributeSelectionDialogFragment>()
        // The attribute card in the type dialog shows the list of dimension rows read next.
        tapAtCentre(type.requireDialog().findViewById(R.id.card_attribute_task))
        settle()
        val rows = type.requireDialog().findViewById<RecyclerView>(R.id.rv_attributes)
        // The agility row's status text must reach 3:1 against its row.
        assertStandsOut(rows.row(R.id.tv_attribute_name, AttributeType.AGILITY.displayName).findViewById(R.id.tv_status))
        tapAtCentre(rows.row(R.id.tv_attribute_name, AttributeType.AGILITY.displayName).findViewById(R.id.attribute_card))
        settle()
        // Tapping the agility row sets the dialog's attributeType to agility.
        assertEquals(AttributeType.AGILITY, type.attributeType)
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun subTaskCardInTheTaskEditorOpensTheSubTasksEditor(): Unit = runBlocking {
        level(3)
        val id = task("晨跑", AttributeType.PHYSIQUE)
        // One sub-task of 0 out of 5 EXP, so the editor lists a single sub-task card.
        db.subTaskDao().insertSubTask(SubTask(taskId = id, name = "热身", currentExp = 0, requiredExp = 5))
        val edit = dashboard().taskEditorFromItsCard("晨跑")
        // Taps the first sub-task card in the editor's container.
        tapAtCentre(edit.containerSubTasks.getChildAt(0).findViewById(R.id.subtask_card))
        settle()
        // The dialog that opens is read as the latest dialog, and its name field holds the stored
        // name.
        assertEquals("热身", ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_subtask_name).text.toString())
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun completedTaskWithTenSubTasksShowsItsPanelAndIsSetIncompleteFromItsDetail(): Unit = runBlocking {
        level(3)
        val id = task("读书")
        // Marks the task completed with a time of 0 before the dashboard loads.
        db.taskDao().updateTaskStatus(id, TaskStatus.COMPLETED, 0L)
        // Ten sub-tasks, each with 5 of 5 EXP, named by their number from 1 to 10.
        repeat(10) { db.subTaskDao().insertSubTask(SubTask(taskId = id, name = "第${it + 1}章", currentExp = 5, requiredExp = 5)) }
        val detail = dashboard().taskDetailFromItsCard("读书")
        // For this completed task the detail screen shows TaskDetailDialogFragment; single() fails
        // if none or two are shown.
        val sheet = detail.supportFragmentManager.fragments.filterIsInstance<TaskDetailDialogFragment>().single()
        // The panel is the first child of the dialog's content view.
        assertSolidPanel(sheet.requireDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
        assertStandsOut(sheet.requireDialog().findViewById(R.id.tv_task_name))
        // The set-incomplete button writes the status back to INCOMPLETE, read from the database
        // after settling.
        tapAtCentre(sheet.requireDialog().findViewById(R.id.btn_set_incomplete))
        settle()
        assertEquals(TaskStatus.INCOMPLETE, db.taskDao().getTaskById(id)!!.status)
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun completeAsksBeforeItEndsATaskWhoseExpIsReached(): Unit = runBlocking {
        level(3)
        // currentExp 10 equals the 10 EXP that task() always requires, so the task's EXP is
        // reached.
        val id = task("晨读", currentExp = 10)
        val edit = dashboard().taskEditorFromItsCard("晨读")
        // Taps complete, checks the confirmation's title is "完结任务" and taps the given button; used
        // once to refuse and once to accept.
        fun answer(button: Int) {
            tapAtCentre(edit.requireDialog().findViewById(R.id.btn_complete))
            settle()
            val ask = ShadowDialog.getLatestDialog() as android.app.AlertDialog
            assertEquals("完结任务", shadowOf(ask).title.toString())
            tapAtCentre(ask.getButton(button))
            settle()
        }
        // Refusing leaves the task incomplete and the editor still added.
        answer(android.app.AlertDialog.BUTTON_NEGATIVE)
        assertEquals(TaskStatus.INCOMPLETE, db.taskDao().getTaskById(id)!!.status)
        assertTrue(edit.isAdded)
        // Accepting completes the task, shows the toast "任务已完结" and removes the editor.
        answer(android.app.AlertDialog.BUTTON_POSITIVE)
        assertEquals(TaskStatus.COMPLETED, db.taskDao().getTaskById(id)!!.status)
        assertTrue(ShadowToast.showedToast("任务已完结"))
        assertTrue(!edit.isAdded)
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun subTaskDialogsOfferOneExpFieldAndTheirTitleAboveTheFieldsAndSaveUnderOnTheirPanel(): Unit = runBlocking {
        level(3)
        val dashboard = dashboard()
        val create = dashboard.taskEditorFromFirstSlot()
        create.etTaskName.setText("练字")
        // Opens the sub-task input while the new task is not yet saved.
        tapAtCentre(create.requireDialog().findViewById(R.id.btn_add_subtask))
        settle()
        val input = ShadowDialog.getLatestDialog()
        // The input for a task being created has no separate required-EXP field.
        assertNull(input.findViewById(R.id.et_subtask_required_exp))
        input.findViewById<EditText>(R.id.et_subtask_name).setText("楷书")
        // The single EXP field is typed as 3 and is expected to become the sub-task's required
        // EXP.
        input.findViewById<EditText>(R.id.et_subtask_exp).setText("3")
        // The input is a framework AlertDialog; its positive button is tapped through the window.
        tapAtCentre((input as android.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE))
        settle()
        tapAtCentre(create.requireDialog().findViewById(R.id.btn_save))
        settle()
        val saved = db.taskDao().getAllTasks().single()
        // The saved sub-task's requiredExp must be the 3 typed in the single field.
        assertEquals(3, db.subTaskDao().getSubTasksByTaskIdSync(saved.id).single().requiredExp)

        /** The dialog a tap on [view] opens reads [title] at its top, 保存 lies under the fields, and it shows its panel and [words]. */
        fun opens(view: View, title: String, vararg words: Int) {
            // Taps the view, then reads the newest dialog, which the tap is expected to have
            // opened.
            tapAtCentre(view)
            settle()
            val dialog = ShadowDialog.getLatestDialog()
            val top = dialog.findViewById<TextView>(R.id.tv_dialog_title)
            assertEquals(title, top.text.toString())
            // Returns the top y of a view in the dialog's window, so order is checked from top to
            // bottom.
            val y = { id: Int -> IntArray(2).also { dialog.findViewById<View>(id).getLocationInWindow(it) }[1] }
            // The title lies above the name field, and the required-EXP field above the save
            // button, so these dialogs for a saved task do have that field.
            assertTrue(y(R.id.tv_dialog_title) < y(R.id.et_subtask_name) && y(R.id.et_subtask_required_exp) < y(R.id.btn_save))
            assertSolidPanel(dialog.findViewById<ViewGroup>(android.R.id.custom).getChildAt(0))
            (words + R.id.btn_close).forEach { assertStandsOut(dialog.findViewById(it)) }
            // Closes the dialog before the next one is opened, so the latest dialog is always the
            // new one.
            tapAtCentre(dialog.findViewById(R.id.btn_close))
            settle()
        }
        // Opens the saved task's editor through its card and the detail screen.
        val edit = dashboard.taskEditorFromItsCard("练字")
        // The add dialog checks only the close button for contrast, as no words are passed.
        opens(edit.requireDialog().findViewById(R.id.btn_add_subtask), "添加子任务")
        // The edit dialog also checks the sub-task's current EXP text.
        opens(edit.containerSubTasks.getChildAt(0).findViewById(R.id.subtask_card), "编辑子任务", R.id.tv_subtask_current_exp)
    }

    @Test
    fun skillsTabListsAndSearchesSkills(): Unit = runBlocking {
        level(2)
        db.skillDao().insert(com.obvetro.grownup.data.model.Skill(attributeType = AttributeType.INTELLIGENCE, name = "阅读", description = "", slotIndex = 0))
        db.skillDao().insert(com.obvetro.grownup.data.model.Skill(attributeType = AttributeType.PHYSIQUE, name = "跑步", description = "", slotIndex = 0))
        val dashboard = dashboard()
        dashboard.page(1)
        val skills = dashboard.skillsTabFragment!!
        // Typing "跑" filters the list; the settle lets the filter apply.
        skills.searchEditText.setText("跑")
        settle()
        // Only laid-out rows are read, so the list must show "跑步" alone.
        assertEquals(listOf("跑步"), skills.requireView().findViewById<RecyclerView>(R.id.skills_recycler_view).texts(R.id.tv_skill_name))
    }

    @Test
    fun skillIsCreatedByHandAndFromAPreset(): Unit = runBlocking {
        level(2)
        // Charisma at level 5 opens a second skill slot for it, so two charisma skills can be
        // saved, in slots 0 and 1.
        db.userAttributeDao().insertOrUpdate(UserAttribute(attributeType = AttributeType.CHARISMA, currentLevel = 5))
        val dashboard = dashboard()
        dashboard.page(1)
        val skills = dashboard.skillsTabFragment!!

        // Fills the newest skill editor, confirms it and then accepts the alert that follows.
        fun createSkill(fill: (SkillEditDialogFragment) -> Unit) {
            val edit = skills.shown<SkillEditDialogFragment>()
            fill(edit)
            touch(edit.requireDialog().findViewById(R.id.btn_confirm))
            confirmAlert()
        }
        // The "create skill" card: pick the attribute, then the editor opens on its free slot.
        SkillsTabAction(skills, 0).invoke()
        settle()
        val choose = skills.shown<AttributeSelectionForSkillDialogFragment>()
        val rows = choose.requireDialog().findViewById<RecyclerView>(R.id.rv_attributes)
        // What a tap on the charisma row hands on.
        (rows.adapter as AttributeSelectionAdapter).onItemSelected!!.invoke(AttributeType.CHARISMA)
        touch(choose.requireDialog().findViewById(R.id.btn_confirm))
        // The hand-made skill "演讲" is saved in charisma's first free slot, slot 0.
        createSkill { it.nameEditText.setText("演讲") }
        // Opens the editor for charisma again, now for its next free slot.
        skills.showSkillCreateDialog(AttributeType.CHARISMA)
        settle()
        // The preset picker creates the selected skill in the editor's slot and closes the editor.
        touch(skills.shown<SkillEditDialogFragment>().requireDialog().findViewById(R.id.btn_select_preset_skill))
        val presets = skills.shown<SkillSelectionDialogFragment>()
        // Touches the first preset row, then the picker's confirm button.
        touch(presets.requireDialog().findViewById<RecyclerView>(R.id.rv_preset_skills).findViewHolderForAdapterPosition(0)!!.itemView)
        touch(presets.btnConfirm)
        val saved = db.skillDao().getSkillsByAttributeSync(AttributeType.CHARISMA)
        // Charisma ends with two skills: "演讲" in slot 0 and charisma's first preset in slot 1.
        assertEquals(2, saved.size)
        assertEquals("演讲", saved.first { it.slotIndex == 0 }.name)
        assertEquals(com.obvetro.grownup.data.model.PresetSkillManager.getPresetSkillsByAttribute(AttributeType.CHARISMA)[0].name,
            saved.first { it.slotIndex == 1 }.name)
    }

    @Test
    fun tasksTabFiltersByAttributeAndSearch() {
        level(3)
        // One intelligence task and one physique task.
        task("背单词", AttributeType.INTELLIGENCE)
        task("俯卧撑", AttributeType.PHYSIQUE)
        val dashboard = dashboard()
        dashboard.page(2)
        val tasks = dashboard.tasksTabFragment!!
        val physique = tasks.requireView().findViewById<Chip>(R.id.chip_physique)
        // performClick on the physique chip filters the list to physique tasks.
        physique.performClick()
        settle()
        val list = tasks.requireView().findViewById<RecyclerView>(R.id.tasks_recycler_view)
        assertEquals(listOf("俯卧撑"), list.texts(R.id.tv_task_name))
        // A second tap takes the chip's filter off again.
        physique.performClick()
        settle()
        // The second click unchecks the chip and both tasks come back; compared as a set, so row
        // order does not matter.
        assertEquals(false to setOf("背单词", "俯卧撑"), physique.isChecked to list.texts(R.id.tv_task_name).toSet())
        // Back to all before searching, so only the search text filters the list.
        tasks.requireView().findViewById<View>(R.id.chip_all).performClick()
        tasks.searchEditText.setText("单词")
        settle()
        // Searching "单词" leaves only "背单词".
        assertEquals(listOf("背单词"), list.texts(R.id.tv_task_name))
    }

    @Test
    fun dimensionAndPresetPickersThatTheSystemRecreatesWithoutTheirCallerClose(): Unit = runBlocking {
        level(3)
        // The task is needed later so its card can open the detail screen.
        task("背单词")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        // Opens the attribute picker for a skill, then recreates the activity as the system would.
        main.get().supportFragmentManager.fragments.filterIsInstance<DashboardFragment>().single().skillsAfterCreateCardTap()
        main.recreate()
        settle()
        // After recreation no AttributeSelectionForSkillDialogFragment may remain in the activity.
        assertEquals(emptyList<Fragment>(), main.get().supportFragmentManager.fragments.filterIsInstance<AttributeSelectionForSkillDialogFragment>())
        // A fresh dashboard opens the detail screen, keeping its controller for the second
        // recreation.
        val detail = dashboard().taskDetailStartedFromItsCard("背单词")
        val edit = detail.get().supportFragmentManager.fragments.filterIsInstance<TaskEditDialogFragment>().single()
        tapAtCentre(edit.requireDialog().findViewById(R.id.btn_preset_tasks))
        settle()
        detail.recreate()
        settle()
        // After the detail screen is recreated, no PresetTaskSelectionDialogFragment may remain.
        assertEquals(emptyList<Fragment>(), detail.get().supportFragmentManager.fragments.filterIsInstance<PresetTaskSelectionDialogFragment>())
    }

    @Test
    fun tasksTabChipsShowTheFiltersAppliedUnderTheAttributesNames(): Unit = runBlocking {
        level(3)
        // A physique task with id 100 and slot -1, alongside an intelligence task in slot 0.
        db.taskDao().insertTask(Task(id = 100, name = "散步", attributeType = AttributeType.PHYSIQUE, slotIndex = -1, requiredExp = 10))
        task("背单词")
        val dashboard = dashboard()
        dashboard.page(2)
        val view = dashboard.tasksTabFragment!!.requireView()
        val chips = listOf(R.id.chip_all, R.id.chip_general, R.id.chip_intelligence).map { view.findViewById<Chip>(it) }
        // Only the all chip starts checked.
        assertEquals(listOf(true, false, false), chips.map { it.isChecked })
        chips[1].performClick()
        // Checking two attribute chips turns all off and keeps both checked, so more than one
        // filter applies at once.
        chips[2].performClick()
        settle()
        assertEquals(listOf(false, true, true), chips.map { it.isChecked })
        // Both tasks are listed: two task rows, and no locked slot row as one task alone would leave.
        val rows = dashboard.tasksTabFragment!!.tasksAdapter
        // Item view type 0 is a task row; two of them and nothing else.
        assertEquals(listOf(0, 0), (0 until rows.itemCount).map { rows.getItemViewType(it) })
        // The chips' texts are the attributes' display names.
        assertEquals(listOf(AttributeType.INTELLIGENCE, AttributeType.AGILITY, AttributeType.MENTALITY).map { it.displayName },
            listOf(R.id.chip_intelligence, R.id.chip_agility, R.id.chip_mentality).map { view.findViewById<Chip>(it).text.toString() })
        // The skills tab's chips filter the same way.
        dashboard.page(1)
        val skillChips = listOf(R.id.chip_all, R.id.chip_intelligence, R.id.chip_physique, R.id.chip_mentality)
            .map { dashboard.skillsTabFragment!!.requireView().findViewById<Chip>(it) }
        // The skills tab's chips start the same way and also take two checks at once, with no
        // settle needed.
        assertEquals(listOf(true, false, false), skillChips.take(3).map { it.isChecked })
        skillChips[1].performClick()
        skillChips[2].performClick()
        assertEquals(listOf(false, true, true), skillChips.take(3).map { it.isChecked })
        assertEquals(AttributeType.MENTALITY.displayName, skillChips[3].text.toString())
    }

    @Test
    fun taskIsCreatedWithTwoSubTasksAndAnEmptyNameIsRefused(): Unit = runBlocking {
        level(3)
        val dashboard = dashboard()
        val create = dashboard.taskEditorFromFirstSlot()
        val tasks = dashboard.tasksTabFragment!!
        // Opened from an empty slot, the editor is in create mode.
        assertTrue(create.createMode)

        // Saving with an empty name sets the field's error to "请输入任务名称" and stores no task.
        touch(create.requireDialog().findViewById(R.id.btn_save))
        assertEquals("请输入任务名称", create.layoutTaskName.error)
        assertTrue(db.taskDao().getAllTasks().isEmpty())

        create.etTaskName.setText("读完一本书")
        // Adds two sub-tasks, each through its input dialog with 5 EXP, accepted through
        // confirmAlert.
        listOf("第一章", "第二章").forEach { name ->
            touch(create.requireDialog().findViewById(R.id.btn_add_subtask))
            ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_subtask_name).setText(name)
            ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_subtask_exp).setText("5")
            confirmAlert()
        }
        touch(create.requireDialog().findViewById(R.id.btn_save))
        val saved = db.taskDao().getAllTasks().single()
        assertEquals("读完一本书", saved.name)
        // The sub-tasks are stored in the order they were added.
        assertEquals(listOf("第一章", "第二章"), db.subTaskDao().getSubTasksByTaskIdSync(saved.id).map { it.name })

        // The type dialog's default made it a general task: listed under 通用, not under 智力.
        val list = tasks.requireView().findViewById<RecyclerView>(R.id.tasks_recycler_view)
        // The general chip lists the new task.
        tasks.requireView().findViewById<View>(R.id.chip_general).performClick()
        settle()
        assertEquals(listOf("读完一本书"), list.texts(R.id.tv_task_name))
        // All is chosen first to clear the general filter, then intelligence, which must list
        // nothing.
        tasks.requireView().findViewById<View>(R.id.chip_all).performClick()
        tasks.requireView().findViewById<View>(R.id.chip_intelligence).performClick()
        settle()
        assertEquals(emptyList<String>(), list.texts(R.id.tv_task_name))
    }

    @Test
    fun taskIsEditedSubTaskTickedCompletedAndAnotherDeleted(): Unit = runBlocking {
        level(3)
        // The physique task has 10 of 10 EXP and a sub-task of 5 of 5, so both can be completed.
        val id = task("晨跑", AttributeType.PHYSIQUE, currentExp = 10)
        val subId = db.subTaskDao().insertSubTask(SubTask(taskId = id, name = "热身", currentExp = 5, requiredExp = 5))
        val other = task("早睡")
        val dashboard = dashboard()
        dashboard.page(2)

        // Calls the tasks adapter's click callback with the stored task, builds the detail screen
        // from the intent it starts and returns its editor.
        fun openTask(taskId: Long): TaskEditDialogFragment {
            val tasks = dashboard.tasksTabFragment!!
            // The task is read from the database each time, so it carries the latest stored name
            // and status.
            tasks.tasksAdapter.onTaskClick(runBlocking { db.taskDao().getTaskById(taskId)!! })
            val intent = shadowOf(tasks.requireActivity()).nextStartedActivity
            val detail = Robolectric.buildActivity(TaskDetailActivity::class.java, intent).setup().get()
            settle()
            return detail.supportFragmentManager.fragments.filterIsInstance<TaskEditDialogFragment>().single()
        }

        val edit = openTask(id)
        edit.etTaskName.setText("晨跑五公里")
        // Saving writes the new name to the task's row.
        touch(edit.requireDialog().findViewById(R.id.btn_save))
        assertEquals("晨跑五公里", db.taskDao().getTaskById(id)!!.name)

        val editAgain = openTask(id)
        // A long click on the full sub-task's card marks it completed.
        editAgain.containerSubTasks.getChildAt(0).findViewById<View>(R.id.subtask_card).performLongClick()
        settle()
        assertEquals(TaskStatus.COMPLETED, db.subTaskDao().getSubTaskById(subId)!!.status)
        // Complete asks for confirmation; confirmAlert accepts it and the task becomes completed.
        touch(editAgain.requireDialog().findViewById(R.id.btn_complete))
        confirmAlert()
        assertEquals(TaskStatus.COMPLETED, db.taskDao().getTaskById(id)!!.status)

        val toDelete = openTask(other)
        // Delete also asks for confirmation before the row is removed.
        toDelete.requireDialog().findViewById<View>(R.id.btn_delete).performClick()
        confirmAlert()
        assertNull(db.taskDao().getTaskById(other))
    }

    @Test
    fun skillAndTaskTabsUnlockAtLevelsTwoAndThree() {
        // At level 1 neither the skills nor the tasks tab exists.
        level(1)
        val dashboard = dashboard()
        assertNull(dashboard.skillsTabFragment)
        assertNull(dashboard.tasksTabFragment)
        // The level is raised in the database while the dashboard is open; the settle lets it
        // notice and add the tab.
        level(2)
        settle()
        assertNotNull(dashboard.skillsTabFragment)
        assertNull(dashboard.tasksTabFragment)
        level(3)
        settle()
        assertNotNull(dashboard.tasksTabFragment)
        // The dimension page made again on each unlock still has the five attributes.
        assertEquals(5, dashboard.attributesTabFragment!!.attributesAdapter!!.attributes.size)
    }

    @Test
    fun skillTabTapEndsItsLevelUpGuide() {
        level(2)
        val dashboard = dashboard()
        // An extra settle gives the guide time to start after start-up.
        settle()
        assertNotNull(dashboard.skillTabAnimator)
        // Clicking tab 1 stores skills_tab_guide_shown and clears the animator.
        dashboard.tabLayout.getTabAt(1)!!.view.performClick()
        settle()
        assertTrue(app.getSharedPreferences("mygrown_preferences", 0).getBoolean("skills_tab_guide_shown", false))
        assertNull(dashboard.skillTabAnimator)
    }

    @Test
    fun skillAndTaskPagesReloadWhenShown(): Unit = runBlocking {
        level(3)
        val dashboard = dashboard()
        // The skill and task are inserted after the dashboard has loaded, so they show only if the
        // pages reload when shown.
        db.skillDao().insert(com.obvetro.grownup.data.model.Skill(attributeType = AttributeType.INTELLIGENCE, name = "阅读", description = "", slotIndex = 0))
        task("背单词")
        // Selecting the tab, not building the dashboard, must load the new skill.
        dashboard.tabLayout.getTabAt(1)!!.view.performClick()
        settle()
        assertEquals(listOf("阅读"), dashboard.skillsTabFragment!!.requireView().findViewById<RecyclerView>(R.id.skills_recycler_view).texts(R.id.tv_skill_name))
        dashboard.tabLayout.getTabAt(2)!!.view.performClick()
        settle()
        assertEquals(listOf("背单词"), dashboard.tasksTabFragment!!.requireView().findViewById<RecyclerView>(R.id.tasks_recycler_view).texts(R.id.tv_task_name))
    }

    @Test
    fun skillSlotsOpenEveryFiveAttributeLevels() {
        level(2)
        // Agility at level 9, given directly to the detail, which is then shown on the activity.
        val detail = AttributeDetailFragment.newInstance(AttributeType.AGILITY, UserAttribute(attributeType = AttributeType.AGILITY, currentLevel = 9))
        val dashboard = dashboard()
        detail.show(dashboard.requireActivity().supportFragmentManager, "AttributeDetailDialog")
        settle()
        val slots = detail.skillSlotsAdapter
        // Level 9 gives two skill slots.
        assertEquals(2, slots.slotCount)
        // Slot 2 needs level 10: below it the tap opens nothing, at 10 it opens the skill editor.
        DashboardAction(2, 1, null, slots).invoke()
        settle()
        assertTrue(dashboard.requireActivity().supportFragmentManager.fragments.none { it is SkillEditDialogFragment })
        // The first argument matches the slot the editor opens: here slot 1.
        DashboardAction(1, 1, null, slots).invoke()
        settle()
        assertEquals(1, dashboard.shown<SkillEditDialogFragment>().slotIndex)
    }

    @Test
    fun taskSlotsGrowEveryFiveUserLevels() {
        // At level 4 there is one task slot; item view type 2 is the locked slot.
        level(4)
        task("一")
        var tasks = dashboard().also { it.page(2) }.tasksTabFragment!!
        // One slot at level 4: the only task fills it and a locked slot follows.
        assertEquals(listOf(false, true), (0..1).map { tasks.tasksAdapter.getItemViewType(it) == 2 })
        // Raising to level 5 and building a new dashboard gives two slots.
        level(5)
        tasks = dashboard().also { it.page(2) }.tasksTabFragment!!
        // Two slots at level 5: an empty slot comes first.
        assertEquals(1, tasks.tasksAdapter.getItemViewType(0))
    }

    @Test
    fun skillPresetPickerFiltersByOneCategoryAndFillsTheEditedSkill(): Unit = runBlocking {
        level(2)
        // nameModified marks the name as changed by hand, so a preset keeps it and only fills the
        // description.
        db.skillDao().insert(com.obvetro.grownup.data.model.Skill(attributeType = AttributeType.CHARISMA, name = "演讲", description = "旧", slotIndex = 0, nameModified = true))
        val dashboard = dashboard()
        dashboard.page(1)
        val skills = dashboard.skillsTabFragment!!
        val list = skills.requireView().findViewById<RecyclerView>(R.id.skills_recycler_view)
        // Position 1 holds this skill's card view holder; the cast fails if another row type is
        // there.
        touch((list.findViewHolderForAdapterPosition(1) as AllSkillsAdapter.SkillViewHolder).cardView)
        val edit = skills.shown<SkillEditDialogFragment>()
        touch(edit.requireDialog().findViewById(R.id.btn_select_preset_skill))
        val picker = skills.shown<SkillSelectionDialogFragment>()
        // One category chip at a time: the second tap leaves only its chip checked and its list.
        val chips = picker.chipGroupCategories
        // Clicking the second chip after the first leaves only the second checked.
        chips.getChildAt(0).performClick()
        val second = chips.getChildAt(1) as com.google.android.material.chip.Chip
        second.performClick()
        settle()
        assertEquals(listOf(second.id), chips.checkedChipIds)
        val rows = picker.requireDialog().findViewById<RecyclerView>(R.id.rv_preset_skills)
        val preset = (rows.adapter as PresetSkillAdapter).skills[0]
        // The first preset listed belongs to the checked chip's category.
        assertEquals(second.text.toString(), preset.category)
        // A name changed once keeps its name; the preset gives the description, saved on the same skill.
        touch(rows.findViewHolderForAdapterPosition(0)!!.itemView)
        touch(picker.btnConfirm)
        // The name stays "演讲" and the description comes from the preset.
        assertEquals("演讲", edit.nameEditText.text.toString())
        assertEquals(preset.description, edit.descriptionEditText.text.toString())
        touch(edit.requireDialog().findViewById(R.id.btn_confirm))
        // single() expects the change saved on the same skill, not a new one.
        val saved = db.skillDao().getSkillsByAttributeSync(AttributeType.CHARISMA).single()
        assertEquals("演讲" to preset.description, saved.name to saved.description)
    }

    @Test
    fun taskPresetAndTypeOpenAtTheChosenAttributeAndSavingReloadsTheCounts(): Unit = runBlocking {
        level(3)
        val dashboard = dashboard()
        val create = dashboard.taskEditorFromFirstSlot { type ->
            touch(type.requireDialog().findViewById(R.id.card_attribute_task))
            val attributes = type.requireDialog().findViewById<RecyclerView>(R.id.rv_attributes)
            // The attribute rows are taken by the enum's ordinal, so intelligence's row must sit
            // at that position.
            touch((attributes.findViewHolderForAdapterPosition(AttributeType.INTELLIGENCE.ordinal) as AttributeSelectionAdapter.AttributeViewHolder).cardView)
        }
        val tasks = dashboard.tasksTabFragment!!

        // The type button's picker starts on the task's type and attribute.
        touch(create.requireDialog().findViewById(R.id.btn_task_type))
        val again = tasks.shown<TaskAttributeSelectionDialogFragment>()
        assertEquals(TaskAttributeSelectionDialogFragment.TaskType.ATTRIBUTE to AttributeType.INTELLIGENCE, again.taskType to again.attributeType)
        // Cancel is clicked so the editor stays without a change.
        again.requireDialog().findViewById<View>(R.id.btn_cancel).performClick()
        // 预设 lists the intelligence presets; a pick fills the name and description.
        touch(create.requireDialog().findViewById(R.id.btn_preset_tasks))
        val presets = tasks.shown<PresetTaskSelectionDialogFragment>()
        // The preset picker's title names the intelligence tasks.
        assertEquals("选择预设任务 - 智力任务", presets.titleView.text.toString())
        val preset = presets.requireView().findViewById<RecyclerView>(R.id.rv_preset_tasks)
        touch(preset.findViewHolderForAdapterPosition(0)!!.itemView)
        // The expected preset is the first one PresetTaskRepository gives for intelligence's
        // category.
        val picked = com.obvetro.grownup.data.repository.PresetTaskRepository().let { it.getPresetTasks(it.getCategoryByAttributeType(AttributeType.INTELLIGENCE)) }[0]
        assertEquals(picked.name to picked.description, create.etTaskName.text.toString() to create.etTaskDescription.text.toString())

        // Saving reloads the dashboard's counts through the reflected loadSkillAndTaskCounts.
        touch(create.requireDialog().findViewById(R.id.btn_save))
        assertEquals(AttributeType.INTELLIGENCE, db.taskDao().getAllTasks().single().attributeType)
        assertEquals(1, dashboard.attributesTabFragment!!.attributesAdapter!!.taskCounts[AttributeType.INTELLIGENCE.name])
    }

    @Test
    fun dimensionPageHasItsCardsAfterALevelUpOnTheRecordPage() {
        // Level 1 plus 24 EXP, so one saved record moves the user to level 2.
        level(1, 24)
        app.getSharedPreferences("record_guide_state", 0).edit().putBoolean("guide_completed", true).commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        touch(main.findViewById(R.id.fab_add_record))
        val record = main.currentFragment as RecordFragment
        record.etDescription.setText("读书")
        touch(record.requireView().findViewById(R.id.btn_save_record))
        // The level read from the database after the save must be 2.
        assertEquals(2, runBlocking { db.userLevelDao().getUserLevel() }!!.currentLevel)
        touch(main.findViewById(R.id.nav_dashboard))
        val tab = main.getOrCreateDashboardFragment().attributesTabFragment!!
        // After the level-up on the record page the dimension page still has all five cards, laid
        // out.
        assertEquals(5, tab.attributesAdapter!!.attributes.size)
        assertEquals(5, tab.requireView().findViewById<RecyclerView>(R.id.attributes_recycler_view).childCount)
        // Its first child is as tall as the pager, so the page is not cut off.
        assertEquals((tab.requireView() as ViewGroup).getChildAt(0).height, main.getOrCreateDashboardFragment().viewPager.height)
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun taskEditedFromTheTasksTabKeepsItsEditorThroughThePickersAndSavesTheNewType(): Unit = runBlocking {
        level(3)
        val id = task("背单词")
        val detail = dashboard().taskDetailFromItsCard("背单词")
        val edit = detail.supportFragmentManager.fragments.filterIsInstance<TaskEditDialogFragment>().single()
        // The detail screen opens the editor with the title "编辑任务".
        assertEquals("编辑任务", edit.requireDialog().findViewById<TextView>(R.id.tv_dialog_title).text.toString())
        // ✕ on the 预设 picker, then 体魄 in the type picker: the editor stays and saves the type.
        tapAtCentre(edit.requireDialog().findViewById(R.id.btn_preset_tasks))
        settle()
        // The preset picker is closed with its ✕ button.
        tapAtCentre(detail.supportFragmentManager.fragments.filterIsInstance<PresetTaskSelectionDialogFragment>().single().requireView().findViewById(R.id.btn_close))
        settle()
        tapAtCentre(edit.requireDialog().findViewById(R.id.btn_task_type))
        settle()
        val type = detail.supportFragmentManager.fragments.filterIsInstance<TaskAttributeSelectionDialogFragment>().single()
        val attributes = type.requireDialog().findViewById<RecyclerView>(R.id.rv_attributes)
        // The physique row is tapped in the type picker, then confirmed.
        tapAtCentre(attributes.row(R.id.tv_attribute_name, AttributeType.PHYSIQUE.displayName).findViewById(R.id.attribute_card))
        settle()
        tapAtCentre(type.requireDialog().findViewById(R.id.btn_confirm))
        settle()
        // Through both pickers the detail screen stays open and the editor stays added.
        assertTrue(!detail.isFinishing && edit.isAdded)
        tapAtCentre(edit.requireDialog().findViewById(R.id.btn_save))
        settle()
        assertEquals(AttributeType.PHYSIQUE, db.taskDao().getTaskById(id)!!.attributeType)
        // Saving stores the new type and finishes the detail screen.
        assertTrue(detail.isFinishing)
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun searchIconShowsAndHidesItsTabsSearchBoxAndChips(): Unit = runBlocking {
        level(3)
        db.skillDao().insert(com.obvetro.grownup.data.model.Skill(attributeType = AttributeType.INTELLIGENCE, name = "阅读", description = "", slotIndex = 0))
        task("背单词")
        val dashboard = dashboard()
        // Each tab position is paired with a lambda, so the page view is read only after the tab
        // has been selected and its fragment exists.
        for ((position, page) in listOf(1 to { dashboard.skillsTabFragment!!.requireView() }, 2 to { dashboard.tasksTabFragment!!.requireView() })) {
            dashboard.tabLayout.getTabAt(position)!!.view.performClick()
            settle()
            val box = page().findViewById<View>(R.id.search_filter_container)
            assertEquals(View.GONE, box.visibility)
            val icon = dashboard.tabLayout.getTabAt(position)!!.customView!!.findViewById<View>(R.id.search_icon)
            tapAtCentre(icon)
            settle()
            assertEquals(View.VISIBLE, box.visibility)
            // Opening the search box moves focus to its text field.
            assertTrue(box.findViewById<View>(R.id.search_edit_text).hasFocus())
            tapAtCentre(icon)
            settle()
            // A second tap on the icon hides the box again.
            assertEquals(View.GONE, box.visibility)
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun skillsAttributePickerEditorAndPresetPickerShowTheirPanelsAndHeaders() {
        level(2)
        // The user's theme colour 靛青蓝, a darker one, which 选择预设技能 takes.
        ThemeManager(app).preferences.edit().putInt("theme_color", 3).commit()
        val skills = dashboard().skillsAfterCreateCardTap()
        val choose = skills.shown<AttributeSelectionForSkillDialogFragment>().requireDialog()
        // The attribute picker's panel is the first child of its custom container.
        assertSolidPanel(choose.findViewById<ViewGroup>(android.R.id.custom).getChildAt(0))
        val close = choose.findViewById<View>(R.id.btn_close)
        // The close button lies inside the header's box and must stand out on it.
        assertTrue("${box(close)} lies outside the header", box(choose.findViewById(R.id.header_background)).contains(box(close)))
        assertStandsOut(close)
        val charisma = choose.findViewById<RecyclerView>(R.id.rv_attributes).row(R.id.tv_attribute_name, AttributeType.CHARISMA.displayName)
        assertStandsOut(charisma.findViewById(R.id.tv_status))
        tapAtCentre(charisma.findViewById(R.id.attribute_card))
        settle()
        tapAtCentre(choose.findViewById(R.id.btn_confirm))
        settle()
        val edit = skills.shown<SkillEditDialogFragment>().requireDialog()
        // The panel is the card that the editor's scroll view holds.
        assertSolidPanel((edit.findViewById<ViewGroup>(android.R.id.custom).getChildAt(0) as ViewGroup).getChildAt(0))
        listOf(R.id.btn_close, R.id.btn_select_preset_skill).forEach { assertStandsOut(edit.findViewById(it)) }
        tapAtCentre(edit.findViewById(R.id.btn_select_preset_skill))
        settle()
        val picker = skills.shown<SkillSelectionDialogFragment>().requireDialog()
        assertSolidPanel(picker.findViewById<ViewGroup>(android.R.id.custom).getChildAt(0))
        // The preset picker's search toggle and close button must stand out on its header.
        listOf(R.id.btn_toggle_search, R.id.btn_close).forEach { assertStandsOut(picker.findViewById(it)) }
    }
}
