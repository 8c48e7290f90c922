/*
 * Opens the tools tab of a Robolectric-built MainActivity and walks the daily self-check, its
 * history, humor training and mirror practice through their dialogs. Each test checks what these
 * dialogs write to the Room database and which activity records they award. open() finds a tool
 * tile by name, taps it and returns the dialog under a given tag, optionally reusing a running
 * activity. Because Room and the HTTP call run on real threads, waitFor polls with sleeps and
 * idles, and records() filters activity records by a description prefix so tests compare award
 * counts before and after an action. selfCheck chains a perspective button, all-yes answers, the
 * free-text prompt's negative button and the summary. Several tests tolerate what earlier tests
 * left in the database for today's date.
 */
package com.obvetro.grownup.ui.reflection

import android.Manifest
import android.content.DialogInterface
import android.graphics.SurfaceTexture
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.obvetro.grownup.R
import com.obvetro.grownup.ui.awaitStartUpToast
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.ActivityRecord
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.DailySelfReflection
import com.obvetro.grownup.data.model.MirrorPracticeScript
import com.obvetro.grownup.data.model.MirrorPracticeScripts
import com.obvetro.grownup.ui.MainActivity
import com.obvetro.grownup.ui.ServerStandInJobs
import com.obvetro.grownup.ui.dashboard.GridToolsAdapter
import com.obvetro.grownup.ui.humor.HumorPracticeDialogFragment
import com.obvetro.grownup.ui.humor.HumorTechniqueIntroDialogFragment
import com.obvetro.grownup.ui.humor.HumorTrainingMainDialogFragment
import com.obvetro.grownup.ui.mirror.MirrorPracticeHistoryDialogFragment
import com.obvetro.grownup.ui.mirror.MirrorPracticeMainDialogFragment
import com.obvetro.grownup.ui.mirror.MirrorPracticeRecordDialogFragment
import com.obvetro.grownup.ui.mirror.ReviewVideoCallback
import com.obvetro.grownup.ui.mirror.VideoPlayerDialogFragment
import com.obvetro.grownup.ui.permission.CameraMicrophonePermissionDialogFragment
import com.obvetro.grownup.ui.tapAtCentre
import com.obvetro.grownup.ui.assertSolidPanel
import com.obvetro.grownup.ui.assertStandsOut
import com.obvetro.grownup.ui.tools.ToolsFragment
import com.obvetro.grownup.utils.RoleTitleManager
import com.obvetro.grownup.data.model.BusinessType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.shadows.ShadowToast

/** Jobs 57-62: daily self-check, its history, humor training and mirror practice, opened from the tools tab. */
@RunWith(RobolectricTestRunner::class)
class ReflectionHumorMirrorJobsTest : ServerStandInJobs() {
    /**
     * A getter, so every use asks AppDatabase.getDatabase again instead of holding one instance in
     * a field.
     */
    private val db get() = AppDatabase.getDatabase(app)


    /** Lets real threads (the HTTP call, Room) run until the condition holds, at most 5 s. */
    private fun waitFor(condition: () -> Boolean) {
        // Checks up to 50 times; each miss sleeps 100 ms then idles, so a condition still false
        // after about 5 s falls through silently and the assertion that follows reports it.
        repeat(50) { if (!condition()) { Thread.sleep(100); idle(100) } }
    }

    /**
     * performClick calls the listener directly without touch hit-testing, unlike touch and
     * tapAtCentre, then idles so posted UI work settles.
     */
    private fun click(view: View) {
        view.performClick()
        idle(500)
    }

    /**
     * Collects every TextView's text depth first in child order; other leaf views add nothing, so
     * a row's texts can be searched without knowing its layout.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Starts the app, taps the tools tab and the tool's tile, and returns the dialog it opened. */
    private fun <T : DialogFragment> open(name: String, tag: String, running: MainActivity? = null): Pair<MainActivity, T> {
        // With no running activity a new one is built and the tools tab tapped; when one is
        // passed, its current fragment must already be ToolsFragment, because the tab is not
        // tapped again.
        val main = running ?: Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(1000)
        awaitStartUpToast()
        if (running == null) touch(main.findViewById(R.id.nav_tools))
        val rv = (main.currentFragment as ToolsFragment).requireView().findViewById<RecyclerView>(R.id.tools_recycler_view)
        // An unknown name gives -1, and the view holder lookup below then fails at the !!.
        val position = (rv.adapter as GridToolsAdapter).tools.indexOfFirst { it.name == name }
        // Scrolling first puts the tile among the laid-out rows, so
        // findViewHolderForAdapterPosition can find it.
        rv.scrollToPosition(position)
        idle(300)
        touch(rv.findViewHolderForAdapterPosition(position)!!.itemView)
        idle(500)
        // The unchecked cast lets each caller name the dialog class; a wrong class only fails
        // where the caller first uses the value as that type.
        @Suppress("UNCHECKED_CAST")
        return main to main.supportFragmentManager.findFragmentByTag(tag) as T
    }

    /**
     * Reads the page fetched with 0 and 200 and keeps records whose description starts with the
     * prefix; tests compare counts, not absolute numbers.
     */
    private fun records(prefix: String): List<ActivityRecord> = runBlocking {
        db.activityRecordDao().getRecordsPage(0, 200).filter { it.description.startsWith(prefix) }
    }

    /**
     * Forces an exact 1080 by 1920 measure and layout so rows exist as children for getChildAt.
     */
    private fun laidOut(rv: RecyclerView): RecyclerView {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return rv
    }

    /** Answers every question of one perspective with "yes", skips the free text and confirms the summary. */
    private fun selfCheck(main: MainActivity, check: DailyReflectionDialogFragment, button: Int): ReflectionSummaryDialogFragment {
        // A click before the button has a listener would do nothing, so it waits for one.
        waitFor { check.requireView().findViewById<View>(button).hasOnClickListeners() }
        click(check.requireView().findViewById(button))
        // questions.size is read once when repeat starts, so the questions must already be loaded
        // when the perspective click returns.
        repeat(check.questions.size) { click(check.requireView().findViewById(R.id.btn_yes)) }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The summary may appear only after background work following the skipped free text, hence
        // the wait before looking it up.
        waitFor { main.supportFragmentManager.findFragmentByTag("ReflectionSummary") != null }
        idle(500)
        return main.supportFragmentManager.findFragmentByTag("ReflectionSummary") as ReflectionSummaryDialogFragment
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theToolsTabsHeaderHoldsItsTitleAndViewSwitch() {
        // Built directly rather than through open(), since only the tools tab's own header is
        // checked.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(1000)
        awaitStartUpToast()
        touch(main.findViewById(R.id.nav_tools))
        idle(1000)
        val tools = (main.currentFragment as ToolsFragment).requireView()
        // The view switch icon and the header background's first child must each stand out on the
        // native-graphics screen.
        assertStandsOut(tools.findViewById(R.id.iv_switch_view))
        assertStandsOut(tools.findViewById<ViewGroup>(R.id.header_background).getChildAt(0))
    }

    @Test
    fun job57TwoPerspectivesAreSavedAndEachSummaryGivesTwoMentalityOnce() {
        // Awards and today's saved perspectives are counted first, so the test holds when earlier
        // tests already wrote some.
        val (main, check) = open<DailyReflectionDialogFragment>("每日三省", "DailyReflection")
        val before = records("完成每日三省自检").size
        // Today's date in the same yyyy-MM-dd form the DAO is queried by, in the default locale.
        val today = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).format(java.util.Date())
        val savedBefore = runBlocking { db.dailySelfReflectionDao().getAllByDate(today) }.map { it.perspective }

        // All-yes answers must give the summary some negative traits.
        val summary = selfCheck(main, check, R.id.btn_general)
        assertTrue(summary.requireView().findViewById<TextView>(R.id.tv_negative_traits).text.isNotEmpty())
        click(summary.requireView().findViewById(R.id.btn_confirm))
        // Confirming returns the dialog to the perspective choice, and the done perspective's
        // button text gains a trailing check mark.
        assertEquals(View.VISIBLE, check.requireView().findViewById<View>(R.id.layout_perspective_selection).visibility)
        assertTrue(check.requireView().findViewById<TextView>(R.id.btn_general).text.endsWith("✓"))

        // A second perspective adds a second award; every matching record must be MENTALITY with 2
        // EXP, e.g. 3 before becomes exactly 5.
        click(selfCheck(main, check, R.id.btn_confucian).requireView().findViewById(R.id.btn_confirm))
        waitFor { records("完成每日三省自检").size >= before + 2 }
        val awards = records("完成每日三省自检")
        assertEquals(before + 2, awards.size)
        assertTrue(awards.all { it.attributeType == AttributeType.MENTALITY && it.expGained == 2 })
        val saved = runBlocking { db.dailySelfReflectionDao().getAllByDate(today) }.map { it.perspective }
        // Set comparison ignores order and tolerates GENERAL or CONFUCIAN having been saved
        // earlier today.
        assertEquals((savedBefore + listOf("GENERAL", "CONFUCIAN")).toSet(), saved.toSet())
    }

    @Test
    fun redoingAPerspectiveTheSameDayReplacesItsRecordAfterConfirmation() {
        val (main, check) = open<DailyReflectionDialogFragment>("每日三省", "DailyReflection")
        val today = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).format(java.util.Date())
        // Reads today's TAOIST rows fresh on each call.
        fun taoist() = runBlocking { db.dailySelfReflectionDao().getAllByDate(today) }.filter { it.perspective == "TAOIST" }
        click(selfCheck(main, check, R.id.btn_taoist).requireView().findViewById(R.id.btn_confirm))
        waitFor { taoist().isNotEmpty() }
        // The all-yes run stores a non-empty negative traits array.
        assertTrue(taoist().single().negativeTraits != "[]")

        // Choosing a perspective already done today brings up a confirmation; its positive button
        // starts the questions again.
        click(check.requireView().findViewById(R.id.btn_taoist))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(300)
        // All no this time, then the free-text prompt skipped as before.
        repeat(check.questions.size) { click(check.requireView().findViewById(R.id.btn_no)) }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // single() requires the redo to replace the row rather than add one, and the all-no run
        // stores an empty array.
        waitFor { taoist().singleOrNull()?.negativeTraits == "[]" }
        assertEquals("[]", taoist().single().negativeTraits)
    }

    @Test
    fun answeringAQuestionAgainAfterGoingBackKeepsOnlyTheNewAnswer() {
        val (_, check) = open<DailyReflectionDialogFragment>("每日三省", "DailyReflection")
        waitFor { check.requireView().findViewById<View>(R.id.btn_general).hasOnClickListeners() }
        click(check.requireView().findViewById(R.id.btn_general))
        // an earlier test may have done this perspective today: confirm doing it again
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
        // Questions may fill in after the click, so they are awaited before the first one is read.
        waitFor { check.questions.isNotEmpty() }
        val first = check.questions.first().text
        fun answer(button: Int) = click(check.requireView().findViewById(button))
        // Yes, back, yes on the first question must leave it recorded exactly once across both
        // lists.
        answer(R.id.btn_yes); answer(R.id.btn_previous); answer(R.id.btn_yes)
        assertEquals(1, (check.negativeTraits + check.positiveTraits).count { it == first })
        // Back and no must remove it from both lists.
        answer(R.id.btn_previous); answer(R.id.btn_no)
        assertFalse(first in check.negativeTraits + check.positiveTraits)
    }

    @Test
    fun job58HistoryListsTheChecksOpensOneWithoutExpAndDeletesOnLongPress() {
        // an earlier day's check, so that a row is left when one is deleted (the last one's delete only hides the list)
        runBlocking { db.dailySelfReflectionDao().insert(DailySelfReflection(date = "2020-01-01", negativeTraits = "[]", positiveTraits = "[]", freeReflection = null)) }
        val (main, check) = open<DailyReflectionDialogFragment>("每日三省", "DailyReflection")
        // The Buddhist check adds exactly one award, so waiting for that count keeps the history
        // from opening before the write lands.
        val awarded = records("完成每日三省自检").size + 1
        click(selfCheck(main, check, R.id.btn_buddhist).requireView().findViewById(R.id.btn_confirm))
        waitFor { records("完成每日三省自检").size == awarded }

        click(check.requireView().findViewById(R.id.iv_history))
        val history = main.supportFragmentManager.findFragmentByTag("ReflectionHistory") as ReflectionHistoryDialogFragment
        waitFor { history.adapter.itemCount > 0 }
        val rows = history.adapter.itemCount
        // At least the seeded 2020 row and the check just made.
        assertTrue(rows >= 2)
        val rv = laidOut(history.requireView().findViewById(R.id.rv_history))
        // A past check opens as a summary under ReflectionDetail, and a second later the award
        // count is unchanged, so viewing grants no EXP.
        click(rv.getChildAt(0))
        assertTrue(main.supportFragmentManager.findFragmentByTag("ReflectionDetail") is ReflectionSummaryDialogFragment)
        idle(1000)
        assertEquals(awarded, records("完成每日三省自检").size)

        // A long press on the first row deletes it, leaving exactly one fewer row.
        rv.getChildAt(0).performLongClick()
        waitFor { history.adapter.itemCount < rows }
        assertEquals(rows - 1, history.adapter.itemCount)
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun dailyReflectionItsQuestionsItsSummaryAndItsHistoryShowTheirPanelsAndHeaders() {
        // Panel and icon checks run on the perspective screen, then after the centre tap on the
        // question screen, then on the summary.
        val (main, check) = open<DailyReflectionDialogFragment>("每日三省", "DailyReflection")
        val view = check.requireView()
        waitFor { view.findViewById<View>(R.id.btn_general).hasOnClickListeners() }
        assertSolidPanel(view.findViewById(R.id.dialog_content))
        listOf(R.id.iv_history, R.id.iv_close).forEach { assertStandsOut(view.findViewById(it)) }
        tapAtCentre(view.findViewById(R.id.btn_general))
        idle(500)
        assertSolidPanel(view.findViewById(R.id.dialog_content))
        listOf(R.id.tv_progress, R.id.tv_question_text, R.id.tv_question_description, R.id.iv_close).forEach { assertStandsOut(view.findViewById(it)) }

        val summary = selfCheck(main, check, R.id.btn_general).requireView()
        assertSolidPanel(summary.findViewById(R.id.dialog_content))
        listOf(R.id.iv_close, R.id.tv_perspective, R.id.tv_negative_traits, R.id.tv_positive_virtues).forEach { assertStandsOut(summary.findViewById(it)) }
        tapAtCentre(summary.findViewById(R.id.btn_confirm))
        idle(500)
        // Confirming the summary must bring the perspective buttons back on screen.
        assertTrue(view.findViewById<View>(R.id.btn_general).isShown)

        tapAtCentre(view.findViewById(R.id.iv_history))
        idle(1000)
        val history = (main.supportFragmentManager.findFragmentByTag("ReflectionHistory") as ReflectionHistoryDialogFragment).requireView()
        assertSolidPanel(history)
        assertStandsOut(history.findViewById(R.id.iv_close))
    }

    @Test
    fun job59HumorQuizFromTheServerPlayedToItsResultGivesTwoCharismaAndABlankQuestionIsAskedAbout() {
        // The reversal button opens its technique intro, whose start button opens the practice.
        val (main, training) = open<HumorTrainingMainDialogFragment>("幽默训练", "HumorTraining")
        click(training.requireView().findViewById(R.id.btn_reversal))
        val intro = main.supportFragmentManager.findFragmentByTag("HumorTechniqueIntro") as HumorTechniqueIntroDialogFragment
        assertEquals("反转幽默", intro.requireView().findViewById<TextView>(R.id.tv_technique_title).text.toString())
        click(intro.requireView().findViewById(R.id.btn_start_practice))
        val practice = main.supportFragmentManager.findFragmentByTag("HumorPractice") as HumorPracticeDialogFragment
        waitFor { practice.questions.isNotEmpty() }
        assertEquals(3, practice.questions.size)
        val options = practice.requireView().findViewById<RadioGroup>(R.id.rg_options)
        val next = practice.requireView().findViewById<View>(R.id.btn_next)
        // Clicks the first child of the first option row.
        fun pickFirst() = click((options.getChildAt(0) as LinearLayout).getChildAt(0))

        // Answers every question but the last, checking three options each time.
        repeat(practice.questions.size - 1) {
            assertEquals(3, options.childCount)
            pickFirst()
            click(next)
        }
        // The last question left blank: 完成 asks first, and 返回检查 keeps the quiz open
        click(next)
        // The prompt is the latest AlertDialog; its message must count one unanswered question,
        // and after its negative button no award exists yet.
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("还有1道题未作答，确定要提交吗？", ask.findViewById<TextView>(android.R.id.message)!!.text.toString())
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle(1000)
        assertTrue(records("完成反转幽默练习").isEmpty())

        // Answering the last question and pressing next submits, with all three answers kept.
        pickFirst()
        click(next)
        waitFor { records("完成反转幽默练习").isNotEmpty() }
        assertEquals(3, practice.selectedAnswers.size)
        val award = records("完成反转幽默练习").first()
        // The award is CHARISMA with 2 EXP.
        assertEquals(listOf<Any>(AttributeType.CHARISMA, 2), listOf(award.attributeType, award.expGained))
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun humorTrainingAndItsPracticeShowTheirPanelsAndHeaders() {
        val (main, humor) = open<HumorTrainingMainDialogFragment>("幽默训练", "HumorTraining")
        assertSolidPanel(humor.requireView().findViewById(R.id.dialog_content))
        assertStandsOut(humor.requireView().findViewById(R.id.iv_close))

        click(humor.requireView().findViewById(R.id.btn_reversal))
        val intro = main.supportFragmentManager.findFragmentByTag("HumorTechniqueIntro") as HumorTechniqueIntroDialogFragment
        click(intro.requireView().findViewById(R.id.btn_start_practice))
        val practice = main.supportFragmentManager.findFragmentByTag("HumorPractice") as HumorPracticeDialogFragment
        waitFor { practice.questions.isNotEmpty() }
        // A tap at the next button's centre must reach it and move to question index 1 before the
        // panel checks.
        tapAtCentre(practice.requireView().findViewById(R.id.btn_next))
        idle(500)
        assertEquals(1, practice.questionIndex)
        assertSolidPanel(practice.requireView().findViewById(R.id.dialog_content))
        listOf(R.id.iv_close, R.id.tv_question, R.id.btn_previous).forEach { assertStandsOut(practice.requireView().findViewById(it)) }
    }

    @Test
    fun job60AScriptIsPreparedRandomlyAndAnEmptyOneIsRefused() {
        // Starting fills the title with one of MirrorPracticeScripts' titles.
        val (main, mirror) = open<MirrorPracticeMainDialogFragment>("对镜练习", "MirrorPractice")
        click(mirror.requireView().findViewById(R.id.btn_start_practice))
        assertTrue(mirror.etScriptTitle.text.toString() in MirrorPracticeScripts.scripts.map { it.title })

        // Cleared fields are refused with a toast, and no recording dialog opens.
        click(mirror.requireView().findViewById(R.id.btn_clear))
        click(mirror.requireView().findViewById(R.id.btn_confirm_start))
        assertEquals("请填写标题和正文内容", ShadowToast.getTextOfLatestToast())
        assertNull(main.supportFragmentManager.findFragmentByTag("MirrorPracticeRecord"))

        // Reopens the tool in the same activity, passing main so the tab is not tapped again.
        val (_, other) = open<MirrorPracticeMainDialogFragment>("对镜练习", "MirrorPractice", main)
        click(other.requireView().findViewById(R.id.btn_start_practice))
        val title = other.etScriptTitle.text.toString()
        click(other.requireView().findViewById(R.id.btn_confirm_start))
        val record = main.supportFragmentManager.findFragmentByTag("MirrorPracticeRecord") as MirrorPracticeRecordDialogFragment
        // The confirmed script reaches the recording dialog as the arg_script parcelable with the
        // same title.
        assertEquals(title, record.requireArguments().getParcelable<MirrorPracticeScript>("arg_script")!!.title)
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun job60And61MirrorPracticeAndItsHistoryShowTheirPanelsAndTheirButtonsAndTheRecordingsSpeedTakeAFingersTap() {
        val (main, mirror) = open<MirrorPracticeMainDialogFragment>("对镜练习", "MirrorPractice")
        // Taps the view's centre, so a covered or off-screen button fails, then idles.
        fun tap(dialog: DialogFragment, id: Int) {
            tapAtCentre(dialog.requireView().findViewById(id))
            idle(500)
        }
        assertSolidPanel(mirror.requireView())
        assertStandsOut(mirror.requireView().findViewById(R.id.iv_close))
        tap(mirror, R.id.btn_start_practice)
        assertTrue(mirror.pageScriptInput.isShown)
        tap(mirror, R.id.btn_clear)
        assertEquals("", mirror.etScriptTitle.text.toString())
        tap(mirror, R.id.btn_random)
        assertTrue(mirror.etScriptTitle.text.toString() in MirrorPracticeScripts.scripts.map { it.title })
        // The clipboard holds a known text, so after clear the paste can be compared exactly.
        app.getSystemService(android.content.ClipboardManager::class.java).setPrimaryClip(android.content.ClipData.newPlainText("", "镜子"))
        tap(mirror, R.id.btn_clear)
        tap(mirror, R.id.btn_paste)
        assertEquals("镜子", mirror.etScriptContent.text.toString())
        tap(mirror, R.id.btn_back)
        assertTrue(mirror.pageIntro.isShown)
        tap(mirror, R.id.btn_view_history)
        val history = main.supportFragmentManager.findFragmentByTag("MirrorPracticeHistory") as MirrorPracticeHistoryDialogFragment
        idle(500)
        assertSolidPanel(history.requireView())
        assertStandsOut(history.requireView().findViewById(R.id.iv_back))

        // 确定开始 opens the recording, whose speed label opens the speeds and takes the one picked
        val (_, again) = open<MirrorPracticeMainDialogFragment>("对镜练习", "MirrorPractice", main)
        tap(again, R.id.btn_start_practice)
        tap(again, R.id.btn_confirm_start)
        val record = main.supportFragmentManager.findFragmentByTag("MirrorPracticeRecord") as MirrorPracticeRecordDialogFragment
        // The camera and microphone request's privacy tip, white on the tip background the code gives it
        val ask = main.supportFragmentManager.findFragmentByTag("CameraMicrophonePermission") as CameraMicrophonePermissionDialogFragment
        // The permission dialog's privacy tip is its content area's second child.
        assertStandsOut(ask.requireView().findViewById<ViewGroup>(R.id.content_area).getChildAt(1))
        // Tapping the current speed shows the options; picking 1.2x sets the label and hides the
        // list again.
        tap(record, R.id.tv_current_speed)
        assertTrue(record.speedOptionsList.isShown)
        tap(record, R.id.btn_speed_12)
        assertEquals("1.2x", record.requireView().findViewById<TextView>(R.id.tv_current_speed).text.toString())
        assertFalse(record.speedOptionsList.isShown)
    }

    @Test
    fun job61RecordingAsksForCameraAndMicrophoneThenSavesTheRowWithFifteenCharismaAndARoleTitle() {
        // Confirming opens the recording dialog and, without granted permissions, the camera and
        // microphone request with its message and two buttons.
        val (main, mirror) = open<MirrorPracticeMainDialogFragment>("对镜练习", "MirrorPractice")
        click(mirror.requireView().findViewById(R.id.btn_start_practice))
        click(mirror.requireView().findViewById(R.id.btn_confirm_start))
        val record = main.supportFragmentManager.findFragmentByTag("MirrorPracticeRecord") as MirrorPracticeRecordDialogFragment
        val ask = main.supportFragmentManager.findFragmentByTag("CameraMicrophonePermission") as CameraMicrophonePermissionDialogFragment
        assertEquals(listOf("对镜练习需要使用摄像头和麦克风，录制你练习时的画面和声音。", "允许", "暂不允许"),
            listOf(R.id.tv_message, R.id.btn_primary, R.id.btn_secondary).map { ask.requireView().findViewById<TextView>(it).text.toString() })
        // Subtitle lines are already prepared before any permission is granted.
        assertTrue(record.subtitleLines.isNotEmpty())

        // Both permissions are granted through the app shadow before tapping allow, so no system
        // prompt is involved.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        touch(ask.requireView().findViewById(R.id.btn_primary))
        idle(1000)

        // A finished, reviewed recording (the player's "complete", ReviewVideoCallback) saves the row and the EXP.
        val rowsBefore = runBlocking { db.mirrorPracticeHistoryDao().getCount() }
        val awardsBefore = records("完成对镜练习-${record.script.title}").size
        // The review callback is invoked directly with a URI, a duration of 20 and the script
        // title instead of a real recording.
        ReviewVideoCallback(record).invoke("content://media/external/video/media/7", 20, record.script.title)
        waitFor { runBlocking { db.mirrorPracticeHistoryDao().getCount() } > rowsBefore }
        // The first row getAllHistory returns must be the new one, holding the values passed in.
        val row = runBlocking { db.mirrorPracticeHistoryDao().getAllHistory() }.first()
        assertEquals(rowsBefore + 1, runBlocking { db.mirrorPracticeHistoryDao().getCount() })
        assertEquals(listOf<Any>("content://media/external/video/media/7", record.script.title, 20), listOf(row.videoUri, row.scriptTitle, row.duration))
        val awards = records("完成对镜练习-${record.script.title}")
        assertEquals(awardsBefore + 1, awards.size)
        // Each award for this script is CHARISMA with 15 EXP.
        assertTrue(awards.all { it.attributeType == AttributeType.CHARISMA && it.expGained == 15 })
        // The mirror role title unlocks on the first check and not on a second, so it is granted
        // once.
        assertTrue(RoleTitleManager.checkAndUnlockRoleTitle(app, BusinessType.MIRROR))
        assertFalse(RoleTitleManager.checkAndUnlockRoleTitle(app, BusinessType.MIRROR))
    }

    @Test
    fun job62HistoryListsTheRecordingAndPlaysIt() {
        // The timestamp a minute ahead makes this row newer than any from earlier tests; the test
        // expects it as the first child.
        runBlocking {
            db.mirrorPracticeHistoryDao().insert(com.obvetro.grownup.data.model.MirrorPracticeRecord(0L, System.currentTimeMillis() + 60_000, "content://media/external/video/media/9", "自我介绍", 30))
        }
        val (main, mirror) = open<MirrorPracticeMainDialogFragment>("对镜练习", "MirrorPractice")
        click(mirror.requireView().findViewById(R.id.btn_view_history))
        val history = main.supportFragmentManager.findFragmentByTag("MirrorPracticeHistory") as MirrorPracticeHistoryDialogFragment
        val rv = history.requireView().findViewById<RecyclerView>(R.id.rv_history)
        // Rows load asynchronously, so any row is awaited before layout.
        waitFor { (rv.adapter?.itemCount ?: 0) > 0 }
        laidOut(rv)
        assertTrue("自我介绍" in texts(rv.getChildAt(0)))

        // Tapping the row opens the player with that URI and its bottom buttons hidden.
        click(rv.getChildAt(0))
        val player = main.supportFragmentManager.findFragmentByTag("VideoPlayer") as VideoPlayerDialogFragment
        assertEquals("content://media/external/video/media/9", player.videoUri)
        assertEquals(View.GONE, player.requireView().findViewById<View>(R.id.bottom_buttons).visibility)

        // The host has no video surface: Robolectric's media player plays the file once the view offers one.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(player.videoUri)), ShadowMediaPlayer.MediaInfo(30_000, 0))
        player.textureView.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 1080, 1920)
        idle(500)
        assertTrue(player.isPlaying)
    }
}
