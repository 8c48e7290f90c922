/*
 * Drives the record tab of a Robolectric MainActivity and the dialogs it opens: examples, history,
 * icons, quick activities, favourites and the share preview. Each test seeds rows in the shared
 * database, opens the tab through recordTab(), acts by touches or direct callbacks, and then
 * checks records, attribute, skill and task EXP, preferences, toasts and dialogs. Because the
 * database is shared, tests count and filter their own descriptions rather than assuming it is
 * empty. The tests with screen qualifiers and native graphics lay out real views so that
 * tapAtCentre, assertSolidPanel and assertStandsOut act on measured sizes.
 */
package com.obvetro.grownup.ui.record

import android.content.DialogInterface
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.obvetro.grownup.R
import com.obvetro.grownup.ui.awaitStartUpToast
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.FavoriteActivity
import com.obvetro.grownup.data.model.FavoriteDailyQuote
import com.obvetro.grownup.data.model.FavoriteQuote
import com.obvetro.grownup.data.model.QuickActivity
import com.obvetro.grownup.data.model.Skill
import com.obvetro.grownup.data.model.SubTask
import com.obvetro.grownup.data.model.Task
import com.obvetro.grownup.data.model.UserAccountInfo
import com.obvetro.grownup.data.model.UserAttribute
import com.obvetro.grownup.data.preferences.UserPreferences
import com.obvetro.grownup.ui.MainActivity
import com.obvetro.grownup.ui.ServerStandInJobs
import com.obvetro.grownup.ui.assertSolidPanel
import com.obvetro.grownup.ui.assertStandsOut
import com.obvetro.grownup.ui.tapAtCentre
import com.obvetro.grownup.ui.assertSolidPanel
import com.obvetro.grownup.ui.assertStandsOut
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/**
 * Jobs 17-22 and 25: the record tab (FAB of MainActivity) and the dialogs it opens.
 */
@RunWith(RobolectricTestRunner::class)
class RecordJobsTest : ServerStandInJobs(20, 500) {
    /**
     * Read anew on each use, so it always refers to AppDatabase's current instance.
     */
    private val db get() = AppDatabase.getDatabase(app)

    @Before
    fun prepare() {
        // Guides are other jobs; here they are done already
        app.getSharedPreferences("interactive_guide_state", 0).edit().putBoolean("guide_completed", true).commit()
        // Both guide flags are written with commit(), so they are stored before the activity is
        // built in the test.
        app.getSharedPreferences("record_guide_state", 0).edit().putBoolean("guide_completed", true).commit()
    }

    /** Starts the app, agrees to the terms and opens the record tab with the FAB. */
    private fun recordTab(): Pair<MainActivity, RecordFragment> {
        // setup() takes the activity through create, start and resume. The safe calls below let
        // start-up go on when the privacy or quote dialog is not shown.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(1000)
        awaitStartUpToast()
        dialog(main, "PrivacyAgreementDialog")?.requireDialog()?.findViewById<View>(R.id.btn_agree)?.performClick()
        idle(1500)
        dialog(main, "DailyQuoteDialog")?.dismiss()
        // The FAB switches MainActivity to the record tab, which is then taken from
        // currentFragment.
        touch(main.findViewById(R.id.fab_add_record))
        idle(1500)
        return main to main.currentFragment as RecordFragment
    }

    /**
     * Returns null when no fragment has that tag. A fragment with the tag that is not a
     * DialogFragment makes the cast throw.
     */
    private fun dialog(main: MainActivity, tag: String) = main.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    // The database outlives a test (AppDatabase keeps one instance), so each test looks at its own rows
    private fun records() = runBlocking { db.activityRecordDao().getRecordsPage(0, 1000) }

    /**
     * Exact match on the description, so seeded rows and rows from other tests are left out.
     */
    private fun recordsOf(description: String) = records().filter { it.description == description }

    /**
     * Null when the attribute has no row yet, which is why the first test falls back to 0.
     */
    private fun attribute(type: AttributeType) = runBlocking { db.userAttributeDao().getAttributeByType(type) }

    /**
     * Saving goes through the real save button, then waits 2000 ms for the database write and the
     * form reset.
     */
    private fun save(fragment: RecordFragment, description: String) {
        fragment.requireView().findViewById<TextInputEditText>(R.id.et_description).setText(description)
        touch(fragment.requireView().findViewById(R.id.btn_save_record))
        idle(2000)
    }

    /** A finger held past the long-press timeout, then lifted. */
    private fun hold(view: View) {
        // The down and the up land at the same point (1, 1), and the up's event time is 1000 ms
        // later.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // The idle between the events lets the view's pending long-press check run before the
        // finger is lifted.
        idle(1000)
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1f, 1f, 0))
    }

    private fun <T : View> views(view: View, type: Class<T>): List<T> = when {
        type.isInstance(view) -> listOf(type.cast(view)!!)
        view is android.view.ViewGroup -> (0 until view.childCount).flatMap { views(view.getChildAt(it), type) }
        else -> emptyList()
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun subTaskSelectionShowsItsPanelAndHeader() {
        runBlocking {
            // insertTask returns the new task's id, which links the sub-task to it.
            val id = db.taskDao().insertTask(Task(name = "读完一本书", attributeType = AttributeType.INTELLIGENCE, slotIndex = 0))
            db.subTaskDao().insertSubTask(SubTask(taskId = id, name = "第一章"))
        }
        val (main, record) = recordTab()
        // The first task row's sub-task button opens the selection dialog under that tag.
        val row = record.requireView().findViewById<RecyclerView>(R.id.recycler_tasks).findViewHolderForAdapterPosition(0)!!.itemView
        tapAtCentre(row.findViewById(R.id.btn_subtasks))
        idle(1500)
        val window = dialog(main, "SubTaskSelectionDialog")!!.requireDialog()
        // The panel checked is the parent of content_container, and the header is checked through
        // its first child.
        assertSolidPanel(window.findViewById<View>(R.id.content_container).parent as View)
        assertStandsOut(window.findViewById<ViewGroup>(R.id.header_background).getChildAt(0))
        assertStandsOut(window.findViewById(R.id.btn_close))
    }

    @Test
    fun job17RecordingAddsTheRecordAndTheExpAndAnEmptyDescriptionIsRefused() {
        // The EXP is compared against the attribute that the tab has selected when it opens.
        val (_, record) = recordTab()
        val type = record.attributeAdapter.getSelectedType()
        val before = attribute(type)?.totalExp ?: 0

        val count = records().size
        // A description of spaces only is refused with a toast, and the record count is unchanged.
        save(record, "   ")
        assertEquals("请输入活动描述", ShadowToast.getTextOfLatestToast())
        assertEquals(count, records().size)

        // btn_exp_3 selects 3 EXP before the save.
        record.requireView().findViewById<View>(R.id.btn_exp_3).performClick()
        save(record, "阅读30分钟")
        val saved = recordsOf("阅读30分钟").single()
        assertEquals("阅读30分钟", saved.description)
        assertEquals(3, saved.expGained)
        assertEquals(type, saved.attributeType)
        // The saved record's 3 EXP are also added to the attribute's total.
        assertEquals(before + 3, attribute(type)!!.totalExp)
        // The form is cleared and the EXP choice is kept for next time
        assertEquals("", record.etDescription.text.toString())
        // The EXP choice is kept in the "RecordFragment" preferences under last_selected_exp.
        assertEquals(3, app.getSharedPreferences("RecordFragment", 0).getInt("last_selected_exp", 0))
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-night")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun skillRowsNameTheHistoryIconButtonAndAnAlertReadAtNight() {
        runBlocking {
            // One skill row for the intelligence attribute, so the skill list has a first row to
            // check.
            db.skillDao().insert(Skill(attributeType = AttributeType.INTELLIGENCE, name = "阅读", description = "", slotIndex = 0))
            // One quick activity, so the strip has a first child that opens an alert.
            db.quickActivityDao().insert(QuickActivity(attributeType = AttributeType.PHYSIQUE, description = "跑步1公里", expGained = 2))
        }
        val (_, record) = recordTab()
        val root = record.requireView()
        // the skill row's name on its card, and the words of a filled button the code paints dark at night
        val name = root.findViewById<RecyclerView>(R.id.recycler_skills).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_skill_name)
        listOf(name, root.findViewById(R.id.btn_history_icon)).forEach {
            // Each view is first scrolled into view, so it is checked where it is drawn on screen.
            it.requestRectangleOnScreen(android.graphics.Rect(0, 0, it.width, it.height), true)
            idle(500)
            assertStandsOut(it)
        }
        // an alert's button on the alert's dark panel
        touch(root.findViewById<LinearLayout>(R.id.container_quick_activities).getChildAt(0))
        // Tapping a quick activity opens its confirmation alert, and that alert's positive button
        // is checked.
        assertStandsOut(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE))
    }

    @Test
    fun job17ARecordWithASkillAndATaskGivesThemTheExpToo() {
        // Both rows use INTELLIGENCE, which the next lines show to be the tab's initial attribute,
        // so they appear in its lists.
        val (skillId, taskId) = runBlocking {
            db.skillDao().insert(Skill(attributeType = AttributeType.INTELLIGENCE, name = "阅读", description = "", slotIndex = 0)) to
                db.taskDao().insertTask(Task(name = "读完一本书", attributeType = AttributeType.INTELLIGENCE, slotIndex = 0))
        }
        val (_, record) = recordTab()
        assertEquals(AttributeType.INTELLIGENCE, record.attributeAdapter.getSelectedType())
        val root = record.requireView()
        // Clicking the first skill row and the first task row attaches both to the record about to
        // be saved.
        root.findViewById<RecyclerView>(R.id.recycler_skills).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        root.findViewById<RecyclerView>(R.id.recycler_tasks).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        root.findViewById<View>(R.id.btn_exp_2).performClick()
        save(record, "读了50页")
        val saved = recordsOf("读了50页").single()
        assertEquals(skillId, saved.skillId)
        assertEquals(taskId, saved.taskId)
        // The fresh skill and the fresh task each end at the record's 2 EXP.
        assertEquals(2, runBlocking { db.skillDao().getSkillById(skillId) }!!.totalExp)
        assertEquals(2, runBlocking { db.taskDao().getTaskById(taskId) }!!.currentExp)
    }

    @Test
    fun job18AQuickActivityIsRecordedWithOneTapAndAFingerHeldOnOneDeletesIt() {
        runBlocking {
            // The quick activities are cleared before exactly seven are added, so the strip layout
            // is known.
            db.quickActivityDao().deleteAll()
            repeat(7) { db.quickActivityDao().insert(QuickActivity(attributeType = AttributeType.PHYSIQUE, description = "跑步${it}公里", expGained = 2)) }
        }
        val (main, record) = recordTab()
        val strip = record.requireView().findViewById<LinearLayout>(R.id.container_quick_activities)
        // Five activities and the "more" tile
        assertEquals(6, strip.childCount)

        val count = records().size
        touch(strip.getChildAt(0))
        // One tap opens a confirmation, and its positive button records the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(2000)
        val all = records()
        assertEquals(count + 1, all.size)
        // The newest record is the one with the highest id.
        val saved = all.maxBy { it.id }
        assertEquals(AttributeType.PHYSIQUE, saved.attributeType)
        assertEquals(2, saved.expGained)

        // Held on the strip: 删除快捷活动, and nothing is recorded
        hold(strip.getChildAt(0))
        val delete = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("删除快捷活动", shadowOf(delete).title.toString())
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(1500)
        // The hold deleted one of the seven quick activities, leaving 6, and added no record.
        assertEquals(6, runBlocking { db.quickActivityDao().getCount() })
        assertEquals(count + 1, records().size)

        // Child 5 is the tile after the five activities, and it opens the manager dialog.
        strip.getChildAt(5).performClick()
        idle(1000)
        val manager = dialog(main, "QuickActivitiesManager") as QuickActivitiesManagerDialogFragment
        val list = manager.requireView().findViewById<RecyclerView>(R.id.recycler_quick_activities)
        // The list is measured and laid out by hand, so it has view holders to find.
        list.measure(0, 0); list.layout(0, 0, 1000, 3000)
        hold(list.findViewHolderForAdapterPosition(0)!!.itemView)
        assertEquals("删除快捷活动", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(1500)
        // The second deletion, from the manager, leaves 5 of the original 7.
        assertEquals(5, runBlocking { db.quickActivityDao().getCount() })
    }

    @Test
    fun job18SaveToQuickAddsTheDescriptionOnce() {
        // With no quick activities to start, the check below sees only what this test adds.
        runBlocking { db.quickActivityDao().deleteAll() }
        val (_, record) = recordTab()
        // The box is checked again before each save.
        record.checkboxSaveToQuick.isChecked = true
        save(record, "冥想10分钟")
        record.checkboxSaveToQuick.isChecked = true
        save(record, "冥想10分钟")
        // Two records are saved, but the description is added to the quick activities only once.
        assertEquals(listOf("冥想10分钟"), runBlocking { db.quickActivityDao().getAll() }.map { it.description })
        assertEquals(2, recordsOf("冥想10分钟").size)
    }

    @Test
    fun job19PickingAnExampleFillsTheDescriptionAndIcon() {
        val (main, record) = recordTab()
        touch(record.requireView().findViewById(R.id.btn_description_examples))
        val examples = dialog(main, "ExamplesDialog") as ExamplesDialogFragment
        idle(1000)
        val picked = examples.simpleExampleAdapter.visibleExamples.first()
        // The adapter's item callback is called directly, with no touch.
        examples.simpleExampleAdapter.onItemClick(picked)
        idle(500)
        assertEquals(picked, record.etDescription.text.toString())
        // Picking an example fills the description, marks an icon as selected and closes the
        // dialog.
        assertTrue(record.iconSelected)
        assertNull(dialog(main, "ExamplesDialog"))
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun job19TheExamplesCategoriesAndAttributeArrowTakeAFingersTap() {
        val (main, record) = recordTab()
        // Real taps at the centre of views on a 411x891 dp screen with native graphics.
        tapAtCentre(record.requireView().findViewById(R.id.btn_description_examples))
        idle(1000)
        val examples = dialog(main, "ExamplesDialog") as ExamplesDialogFragment
        val root = examples.requireView()
        // A subcategory row of the list on the left picks its examples
        val row = root.findViewById<RecyclerView>(R.id.rv_categories).findViewHolderForAdapterPosition(2)!!.itemView
        // Tapping the row at position 2 makes its subcategory name the selected one.
        tapAtCentre(row)
        idle(500)
        assertEquals(row.findViewById<TextView>(R.id.tv_subcategory_name).text.toString(), examples.categoryAdapter.selectedSubcategoryName)
        val type = examples.attributeType
        // The next-attribute arrow changes the dialog's attribute, and the title shows its
        // displayName.
        tapAtCentre(root.findViewById(R.id.btn_next_attribute))
        idle(1000)
        assertNotEquals(type, examples.attributeType)
        assertEquals(examples.attributeType.displayName, root.findViewById<TextView>(R.id.tv_attribute_title).text.toString())
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun job20TheHintScrollsToSaveAndTheHistoryWindowIsWideEnoughToRead() {
        // The quick activities make the page taller than the window
        runBlocking {
            // Seven quick activities are seeded after clearing.
            db.quickActivityDao().deleteAll()
            repeat(7) { db.quickActivityDao().insert(QuickActivity(attributeType = AttributeType.PHYSIQUE, description = "跑步${it}公里", expGained = 2)) }
        }
        val (main, record) = recordTab()
        // Saving first gives the history list an entry for this description.
        save(record, "每天写五百字日记")
        tapAtCentre(record.tvDescriptionHint)
        // The page scrolls smoothly: each frame advances its scroller
        repeat(10) { idle(100); record.scrollView.computeScroll() }
        // The page has scrolled down and cannot scroll further down, so the hint scrolls it to the
        // bottom.
        assertTrue(record.scrollView.scrollY > 0)
        assertFalse(record.scrollView.canScrollVertically(1))

        // The scroll is reset so the history button is tapped at its resting place.
        record.scrollView.scrollTo(0, 0)
        tapAtCentre(record.requireView().findViewById(R.id.btn_description_history))
        idle(1000)
        val history = dialog(main, "HistoryDialog") as HistoryDialogFragment
        val list = history.requireView().findViewById<RecyclerView>(R.id.rv_history)
        // The saved description is located by its index in historyItems, not by an assumed
        // position.
        val row = list.findViewHolderForAdapterPosition(history.historyAdapter.historyItems.indexOfFirst { it.description == "每天写五百字日记" })!!.itemView
        // The description is on one line, not two characters a line
        assertEquals(1, row.findViewById<TextView>(R.id.tv_history_text).lineCount)
        // Tapping the history row fills the description field.
        tapAtCentre(row)
        idle(500)
        assertEquals("每天写五百字日记", record.etDescription.text.toString())
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun job20TheRecordHeaderAndTheHistoryWindowShowTheirWordsOnTheirPanels() {
        val (main, record) = recordTab()
        val root = record.requireView()
        // 记录 lies on its header (the code's white on the default theme colour reads at 2.78:1, under 3:1)
        assertEquals(root.findViewById<View>(R.id.header_background), root.findViewById<View>(R.id.tv_record_title).parent)
        // The history button is checked first, on the page, before it is tapped.
        assertStandsOut(root.findViewById(R.id.btn_description_history))
        tapAtCentre(root.findViewById(R.id.btn_description_history))
        idle(1000)
        val history = dialog(main, "HistoryDialog")!!.requireView()
        // The whole history view is checked as a panel, then its title, search and close controls
        // are checked on it.
        assertSolidPanel(history)
        listOf(R.id.tv_dialog_title, R.id.btn_search, R.id.btn_close).forEach { assertStandsOut(history.findViewById(it)) }
    }

    @Test
    fun job20HistoryListsEarlierDescriptionsAndFillsThePickedOne() {
        val (main, record) = recordTab()
        // A saved description makes sure there is a history entry.
        save(record, "写日记")
        touch(record.requireView().findViewById(R.id.btn_description_history))
        idle(1000)
        val history = dialog(main, "HistoryDialog") as HistoryDialogFragment
        val position = history.historyAdapter.historyItems.indexOfFirst { it.description == "写日记" }
        // The entry has to exist somewhere in the list, wherever the adapter sorts it.
        assertTrue(position >= 0)
        val list = history.requireView().findViewById<RecyclerView>(R.id.rv_history)
        // Without this measure and layout, the list has no view holder for the position.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        touch(list.findViewHolderForAdapterPosition(position)!!.itemView)
        assertEquals("写日记", record.etDescription.text.toString())
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun job21ChoosingAnIconShowsItOnTheButtonAndIsSavedWithTheRecord() {
        val (main, record) = recordTab()
        touch(record.requireView().findViewById(R.id.btn_select_icon))
        idle(1000)
        val icons = dialog(main, "IconSelectionDialog") as IconSelectionDialogFragment
        assertStandsOut(icons.requireView().findViewById(R.id.btn_clear_icon))
        val list = icons.requireView().findViewById<RecyclerView>(R.id.recycler_icons)
        // The list's adapter has to be an IconAdapter, whose icons pairs hold the resource as
        // their second element.
        val adapter = list.adapter as IconAdapter
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle(1000)
        // Once an icon is chosen, the select button shows "已选择".
        assertEquals("已选择", record.btnSelectIcon.text.toString())
        save(record, "画画")
        // The saved record keeps the resource of the first icon in the list.
        assertEquals(adapter.icons[0].second, recordsOf("画画").single().iconRes)
    }

    @Test
    fun job22FavouritesFromTheExamplesListActivitiesAndQuotesAndAPickedOneFillsTheRecord() {
        // Lays out the given list at 1000x3000 px, then returns the view of its first row.
        fun row(list: RecyclerView): View {
            list.measure(0, 0); list.layout(0, 0, 1000, 3000)
            return list.findViewHolderForAdapterPosition(0)!!.itemView
        }
        runBlocking {
            db.favoriteActivityDao().insert(FavoriteActivity(activityText = "背单词", attributeType = AttributeType.INTELLIGENCE.name, expGained = 1, iconRes = null, recordTimestamp = 1L))
            // This favourite sets favoriteTimestamp to 0L, while the first one leaves it unset.
            db.favoriteActivityDao().insert(FavoriteActivity(activityText = "练字", attributeType = AttributeType.INTELLIGENCE.name, expGained = 1, iconRes = null, recordTimestamp = 1L, favoriteTimestamp = 0L))
            // The quote names its activity and attribute, which the chip later uses to open a deep
            // study.
            db.favoriteQuoteDao().insert(FavoriteQuote(quote = "跑步让人清醒", source = "deep_study", activityName = "跑步", attributeType = AttributeType.PHYSIQUE.name))
            db.favoriteDailyQuoteDao().insert(FavoriteDailyQuote(quote = "日日新"))
            val prefs = UserPreferences(app)
            // The stored account gets a phone number before the app starts.
            prefs.saveUserAccountInfo((prefs.getUserAccountInfo().first() ?: UserAccountInfo(userId = 1)).copy(phoneNumber = "13800000000"))
        }
        val (main, record) = recordTab()
        touch(record.requireView().findViewById(R.id.btn_description_examples))
        // The favourite filter in the Examples dialog opens the favourites dialog.
        touch(dialog(main, "ExamplesDialog")!!.requireView().findViewById(R.id.btn_filter_favorite))
        idle(1000)
        val favorites = dialog(main, "FavoritesDialog") as FavoritesDialogFragment
        val root = favorites.requireView()
        val title = root.findViewById<TextView>(R.id.tv_dialog_title)
        // The count, and each favourite with the time it was favourited
        assertEquals("我的收藏 (2)", title.text.toString())
        val activities = root.findViewById<RecyclerView>(R.id.rv_favorites)
        // The first row, 背单词, shows a time text that starts with "今天".
        assertTrue(row(activities).findViewById<TextView>(R.id.tv_timestamp).text.startsWith("今天"))
        // A finger held on a favourite toggles it off
        hold(activities.findViewHolderForAdapterPosition(1)!!.itemView)
        // The hold on row 1 removed 练字, so only 背单词 is left.
        idle(1500)
        assertEquals(listOf("背单词"), runBlocking { db.favoriteActivityDao().getAllFavoriteActivitiesDirect() }.map { it.activityText })

        val clipboard = app.getSystemService(android.content.ClipboardManager::class.java)
        // The quotes chip changes the title to the quote count.
        root.findViewById<View>(R.id.chip_quotes).performClick()
        idle(1000)
        assertEquals("收藏金句 (1)", title.text.toString())
        val quote = row(root.findViewById(R.id.rv_favorite_quotes))
        // Holding a quote copies its text.
        hold(quote)
        assertEquals("跑步让人清醒", clipboard.primaryClip!!.getItemAt(0).text.toString())
        // Tapping the same quote opens it full screen, with the text passed in its arguments under
        // "quote".
        touch(quote)
        assertEquals("跑步让人清醒", (dialog(main, "QuoteFullscreenDialog") as QuoteFullscreenDialogFragment).arguments!!.getString("quote"))
        dialog(main, "QuoteFullscreenDialog")!!.dismiss()
        // The chip opens the quote's source: a deep study in the quote's attribute
        touch(quote.findViewById(R.id.chip_activity_name))
        // The deep study opens with the quote's attribute, PHYSIQUE.
        idle(1000)
        assertEquals(AttributeType.PHYSIQUE, (dialog(main, "DeepStudyDialog") as DeepStudyDialogFragment).attributeType)
        dialog(main, "DeepStudyDialog")!!.dismiss()

        // Holding a daily quote copies it with the clip label "每日语录".
        root.findViewById<View>(R.id.chip_daily_quotes).performClick()
        idle(1000)
        assertEquals("收藏每日语录 (1)", title.text.toString())
        hold(row(root.findViewById(R.id.rv_favorite_daily_quotes)))
        assertEquals("每日语录", clipboard.primaryClip!!.description.label.toString())

        // Opened from the record's examples, a tap on a favourite fills the record and closes
        root.findViewById<View>(R.id.chip_articles).performClick()
        // The articles chip brings back the activity list, whose first row is now 背单词.
        idle(1000)
        touch(row(activities))
        // Opened from the record's examples, the pick fills the description, marks an icon as
        // selected and closes the favourites.
        assertEquals("背单词", record.etDescription.text.toString())
        assertTrue(record.iconSelected)
        assertNull(dialog(main, "FavoritesDialog"))
    }

    /** A signed-up user opens the first example's explanation from the record tab and taps its 分享. */
    private fun sharedExplanation(): Triple<MainActivity, DetailExplanationDialogFragment, ActivitySharePreviewDialogFragment> {
        // The phone is bound after the tab opens but before the explanation is opened. The
        // explanation tests show that without a bound phone the app goes to phone binding instead.
        val (main, record) = recordTab()
        runBlocking {
            val prefs = UserPreferences(app)
            prefs.saveUserAccountInfo((prefs.getUserAccountInfo().first() ?: UserAccountInfo(userId = 1)).copy(phoneNumber = "13800000000"))
        }
        touch(record.requireView().findViewById(R.id.btn_description_examples))
        val examples = dialog(main, "ExamplesDialog") as ExamplesDialogFragment
        examples.simpleExampleAdapter.onBookIconClick(examples.simpleExampleAdapter.visibleExamples.first())
        idle(2000)
        val detail = dialog(main, "DetailExplanationDialog") as DetailExplanationDialogFragment
        touch(detail.requireView().findViewById(R.id.btn_share))
        idle(1500)
        // The preview is a child of the explanation dialog under the tag "share_preview".
        return Triple(main, detail, detail.childFragmentManager.findFragmentByTag("share_preview") as ActivitySharePreviewDialogFragment)
    }

    @Test
    fun job25AnExplanationIsSharedAsAnImageOfItsTextThroughTheFileProvider() {
        val (main, detail, share) = sharedExplanation()
        val text = detail.requireView().findViewById<TextView>(R.id.mv_detail_content)
        // The 1080-px card scales the explanation's width on screen to its own: the text spans its
        // area, so its lines are not blown up to the card's width and cut off
        val area = text.parent as View
        // The text's width equals its parent's inner width, its width minus its left and right
        // padding.
        assertEquals(area.width - area.paddingLeft - area.paddingRight, text.width)
        assertEquals(1080, share.shareBitmap!!.width)
        share.requireView().findViewById<View>(R.id.btn_share).performClick()
        // Sharing starts a chooser that wraps the send intent.
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The send intent carries a PNG whose stream URI has the content scheme.
        assertEquals("image/png", send.type)
        @Suppress("DEPRECATION")
        assertEquals("content", send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.scheme)
    }

    @Test
    fun job25ASharePreviewThatTheSystemMakesAgainStillDrawsItsImage() {
        val (_, detail, share) = sharedExplanation()
        // As after a rotation: a new instance from the no-argument constructor, given its arguments back.
        val again = ActivitySharePreviewDialogFragment().apply { arguments = share.arguments }
        // The new instance is shown under its own tag, so it does not replace the existing
        // preview.
        again.show(detail.childFragmentManager, "share_preview_again")
        idle(1500)
        // The rebuilt preview draws its 1080-px image again from its arguments alone.
        assertEquals(1080, again.shareBitmap!!.width)
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun job25TheSharePreviewShowsItsPanelAndHeader() {
        val share = sharedExplanation().third.requireView()
        // The preview's view is checked as a panel, and its close button on it.
        assertSolidPanel(share)
        assertStandsOut(share.findViewById(R.id.btn_close))
    }

    @Test
    fun expButtonsAboveFiveNeedThatAttributeLevel() {
        runBlocking {
            // Every attribute is put at level 0, and then CHARISMA alone is replaced with level 8.
            AttributeType.values().forEach { db.userAttributeDao().insertOrUpdate(UserAttribute(attributeType = it, currentLevel = 0)) }
            db.userAttributeDao().insertOrUpdate(UserAttribute(attributeType = AttributeType.CHARISMA, currentLevel = 8))
        }
        val (_, record) = recordTab()
        val root = record.requireView()
        // Applied when the page opens on its attribute (智力 at level 0)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.btn_exp_5).visibility)
        // At level 0 the buttons up to 5 show and 6 is hidden.
        assertEquals(View.GONE, root.findViewById<View>(R.id.btn_exp_6).visibility)
        // This is a direct call to the method the page runs when its attribute changes.
        record.updateExpButtonsVisibility(AttributeType.CHARISMA)
        idle(1000)
        // At level 8 the buttons up to 8 show, while 9 and 15 stay hidden.
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.btn_exp_8).visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.btn_exp_9).visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.btn_exp_15).visibility)
        // A chosen value whose button is hidden falls back to 1
        record.selectedExp = 10
        // A value of 10 has no visible button at level 8, so the call resets the choice, checked
        // here as 1.
        record.updateExpButtonsVisibility(AttributeType.CHARISMA)
        idle(1000)
        assertEquals(1, record.selectedExp)
    }
}
