/*
 * Drives the explanation dialog opened from an example in the record tab's Examples dialog, and
 * the deep study opened from it, through a Robolectric MainActivity. The helpers run in a fixed
 * chain: examples() starts the app and opens the Examples dialog, detail() opens one example's
 * explanation and waits for it to load, and deepStudy() opens the deep study from that
 * explanation. The tests then touch buttons and check views, the text-to-speech shadow, the
 * clipboard, the database rows and the "sys_params" preferences. The daily and total EXP caps are
 * reached by inserting past records straight into the shared database before the claim.
 */
package com.obvetro.grownup.ui.record

import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.text.Selection
import android.text.Spannable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.obvetro.grownup.R
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.ActivityRecord
import com.obvetro.grownup.data.model.UserAccountInfo
import com.obvetro.grownup.data.preferences.UserPreferences
import com.obvetro.grownup.data.repository.ExampleUsageRepository
import com.obvetro.grownup.service.SysParamManager
import com.obvetro.grownup.ui.ServerStandInJobs
import com.obvetro.grownup.ui.tapAtCentre
import com.obvetro.grownup.utils.ExperienceManager
import com.obvetro.grownup.ui.MainActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech
import java.lang.reflect.Modifier
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Jobs 23 and 24: the explanation of an example (Examples dialog of the record tab) and the deep
 * study it opens, with the free quota, the phone gate and the EXP caps.
 */
@RunWith(RobolectricTestRunner::class)
class ExplanationJobsTest : ServerStandInJobs(20, 1500) {
    /**
     * A getter rather than a stored value, so each use asks AppDatabase for the instance current
     * at that moment, which matters once prepare() has cleared the held instances.
     */
    private val db get() = AppDatabase.getDatabase(app)

    /**
     * Runs before each test, ahead of any access to the four listed classes.
     */
    @Before
    fun prepare() {
        // One app per test: the process-wide instances of the last test's app are dropped
        listOf(AppDatabase::class.java, SysParamManager::class.java, ExampleUsageRepository::class.java, ExperienceManager::class.java).forEach { type ->
            type.declaredFields.filter { Modifier.isStatic(it.modifiers) && it.type == type }.forEach { it.isAccessible = true; it.set(null, null) }
        }
        // Both guides are stored as completed, so no guide overlay comes up over the dialogs these
        // tests touch.
        app.getSharedPreferences("interactive_guide_state", 0).edit().putBoolean("guide_completed", true).commit()
        app.getSharedPreferences("record_guide_state", 0).edit().putBoolean("guide_completed", true).commit()
    }

    /**
     * Returns null when no fragment has that tag. A fragment with the tag that is not a
     * DialogFragment makes the cast throw.
     */
    private fun dialog(main: MainActivity, tag: String) = main.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    /** Changes the account the server gave the app (phone binding, or VIP in the tests alone). */
    private fun account(change: (UserAccountInfo) -> UserAccountInfo) = runBlocking {
        // When no account has been saved yet, a new one with userId 1 is the base that the change
        // is applied to. runBlocking makes the save finish before the next step of the test.
        val prefs = UserPreferences(app)
        prefs.saveUserAccountInfo(change(prefs.getUserAccountInfo().first() ?: UserAccountInfo(userId = 1)))
    }

    /** Starts the app, agrees to the terms, opens the record tab and its Examples dialog. */
    private fun examples(phone: String? = "13800000000"): Pair<MainActivity, ExamplesDialogFragment> {
        // setup() takes the activity through create, start and resume before the first idle.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(1000)
        // Each step is a safe call, so the helper goes on when the privacy dialog is not shown.
        dialog(main, "PrivacyAgreementDialog")?.requireDialog()?.findViewById<View>(R.id.btn_agree)?.performClick()
        idle(1500)
        dialog(main, "DailyQuoteDialog")?.dismiss()
        touch(main.findViewById(R.id.fab_add_record))
        touch((main.currentFragment as RecordFragment).requireView().findViewById(R.id.btn_description_examples))
        // The account is set only after the Examples dialog is open: a bound phone by default, or
        // none when null is passed, and VIP always switched off.
        account { it.copy(phoneNumber = phone, vip = false, vipExpireDate = "") }
        return main to dialog(main, "ExamplesDialog") as ExamplesDialogFragment
    }

    /** The book icon of an example opens its explanation. */
    private fun detail(main: MainActivity, examples: ExamplesDialogFragment, example: String): DetailExplanationDialogFragment {
        // An explanation left open by an earlier call is dismissed first, so the tag lookup below
        // finds the new dialog and not the old one.
        dialog(main, "DetailExplanationDialog")?.dismiss()
        idle(300)
        // Calls the adapter's book-icon callback directly, without a touch on a row.
        examples.simpleExampleAdapter.onBookIconClick(example)
        idle(2000)
        // until() does not fail when time runs out, so this returns the dialog even if
        // isDetailLoaded never became true. The test's later assertions catch that.
        return (dialog(main, "DetailExplanationDialog") as DetailExplanationDialogFragment).also { until { it.isDetailLoaded } }
    }

    /** Waits (the app's work runs on real threads too) until the check holds or 10 s have passed. */
    private fun until(check: () -> Boolean) {
        // Gives up after 50 checks spaced 200 ms apart without throwing, so the assertion that
        // follows is the one that reports the failure.
        repeat(50) { if (check()) return; idle(200) }
    }

    /**
     * Only a dialog that is still showing counts, so a dismissed earlier dialog yields null rather
     * than stale views.
     */
    private fun latestDialogView(id: Int): View? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById(id)

    /**
     * Only the first 100 rows of page 0 are read. An EXP claim appears as a record whose
     * description is a fixed prefix followed by the example, such as "学习参考：" plus the example
     * text.
     */
    private fun records(description: String) =
        runBlocking { db.activityRecordDao().getRecordsPage(0, 100) }.filter { it.description == description }

    /**
     * Today's date in the same yyyy-MM-dd form used for the date of the records the tests insert.
     */
    private fun today() = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

    /**
     * Depth-first walk over the view tree that collects every view of the given type. It is used
     * to find the single EditText in the comment input dialog.
     */
    private fun <T : View> views(view: View, type: Class<T>): List<T> = when {
        type.isInstance(view) -> listOf(type.cast(view)!!)
        view is ViewGroup -> (0 until view.childCount).flatMap { views(view.getChildAt(it), type) }
        else -> emptyList()
    }

    /** Deep study through the Detail button: confirms a free read when the dialog offers one. */
    private fun deepStudy(main: MainActivity, detail: DetailExplanationDialogFragment): DeepStudyDialogFragment? {
        // The previous deep study is dismissed first, so a null result means that this attempt
        // opened none.
        dialog(main, "DeepStudyDialog")?.dismiss()
        idle(300)
        touch(detail.requireView().findViewById(R.id.btn_deep_study))
        // The free-read offer is confirmed only when a dialog showing btn_free_study is up. Under
        // VIP, or once the free reads are spent, nothing is tapped here.
        latestDialogView(R.id.btn_free_study)?.let { touch(it) }
        idle(1500)
        return dialog(main, "DeepStudyDialog") as DeepStudyDialogFragment?
    }

    /**
     * The explanation of the first example is rendered, copied, read aloud, commented on, partly
     * favourited and given a +1 claim, in that order.
     */
    @Test
    fun job23TheExplanationIsRenderedReadAloudCommentedAPassageFavouritedAndPlusOneClaimed() {
        val (main, examples) = examples()
        val example = examples.simpleExampleAdapter.visibleExamples.first()
        val detail = detail(main, examples, example)
        val root = detail.requireView()
        val content = root.findViewById<TextView>(R.id.mv_detail_content)
        // The server's Markdown (a heading, the role in bold, a list) is rendered, with the AI badge
        assertTrue(content.text.contains("解释活动内容"))
        // No raw Markdown bold markers and no HTML bold tags are left in the shown text.
        assertFalse(content.text.contains("**") || content.text.contains("<b>"))
        assertTrue(content.text.endsWith("AI生成"))

        // 复制内容 puts the example and its explanation on the clipboard, and the explanation stays
        touch(root.findViewById(R.id.btn_copy_content))
        // The clipboard text is expected to be the example, a blank line, and then the rendered
        // explanation including its AI badge.
        val clipboard = app.getSystemService(android.content.ClipboardManager::class.java)
        assertEquals("$example\n\n${content.text}", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.scroll_view).visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.ll_error).visibility)

        touch(root.findViewById(R.id.btn_speak))
        // The spoken text opens with the example followed by "。", with the explanation after it.
        assertTrue(shadowOf(detail.tts!!).lastSpokenText.startsWith("$example。"))

        // The comment input is the newest dialog, and its single EditText gets the comment before
        // the positive button saves it.
        touch(root.findViewById(R.id.btn_add_comment))
        val input = ShadowDialog.getLatestDialog() as AlertDialog
        views(input.window!!.decorView, EditText::class.java).single().setText("早上做最好")
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until { root.findViewById<TextView>(R.id.tv_comments_title).text.toString() == "我的批注 (1)" }
        // Comments are stored per example and per the explanation's attribute type.
        val comments = runBlocking { db.activityCommentDao().getCommentsByActivity(example, detail.attributeType!!) }
        assertEquals(listOf("早上做最好"), comments.map { it.commentText })
        assertEquals("我的批注 (1)", root.findViewById<TextView>(R.id.tv_comments_title).text.toString())

        // A selected passage is kept as a favourite quote of this example
        Selection.setSelection(content.text as Spannable, 0, 4)
        // The selection action mode is driven by calling its callback directly, with a menu item
        // whose id is android.R.id.button1.
        content.customSelectionActionModeCallback.onActionItemClicked(null, RoboMenuItem(android.R.id.button1))
        idle(1500)
        until { runBlocking { db.favoriteQuoteDao().getAllQuotesDirect() }.isNotEmpty() }
        val quote = runBlocking { db.favoriteQuoteDao().getAllQuotesDirect() }.single()
        // For the selection 0 to 4, the stored quote is exactly the first four characters of the
        // shown text.
        assertEquals(content.text.substring(0, 4), quote.quote)
        assertEquals(example, quote.activityName)

        // A single +1 claim gives one record with expGained 1 and marks the dialog as claimed.
        touch(root.findViewById(R.id.btn_add_exp_1))
        until { records("学习参考：$example").isNotEmpty() }
        assertEquals(listOf(1), records("学习参考：$example").map { it.expGained })
        assertTrue(detail.isExpClaimed)
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theBookIconOfAnExampleOpensItsExplanationAndFromThereItsDeepStudy() {
        // The same path as detail(), but with real taps at the centre of views on a 411x891 dp
        // screen with native graphics.
        val (main, examples) = examples()
        idle(1000)
        val row = examples.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_category_examples).findViewHolderForAdapterPosition(0)!!.itemView
        tapAtCentre(row.findViewById(R.id.iv_book_icon_container))
        idle(2000)
        val detail = dialog(main, "DetailExplanationDialog") as DetailExplanationDialogFragment
        // The server's explanation comes on real threads; its 深度学习 button shows once it has come
        until { detail.isDetailLoaded }
        // The explanation is for the example in the first visible row.
        assertEquals(examples.simpleExampleAdapter.visibleExamples.first(), detail.exampleText)
        // The book is no tap on the row: the record's description is left as it was
        assertNotNull(dialog(main, "ExamplesDialog"))

        // The `!!` below holds only because a fresh test has free reads left, so the free-study
        // offer shows.
        tapAtCentre(detail.requireView().findViewById(R.id.btn_deep_study))
        idle(300)
        tapAtCentre(latestDialogView(R.id.btn_free_study)!!)
        idle(1500)
        assertEquals(detail.exampleText, (dialog(main, "DeepStudyDialog") as DeepStudyDialogFragment).exampleText)
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aFingerHeldOnACommentDeletesIt() {
        // A comment is added first, then deleted by a long press on its card.
        val (main, examples) = examples()
        val detail = detail(main, examples, examples.simpleExampleAdapter.visibleExamples.first())
        val root = detail.requireView()
        touch(root.findViewById(R.id.btn_add_comment))
        val input = ShadowDialog.getLatestDialog() as AlertDialog
        views(input.window!!.decorView, EditText::class.java).single().setText("睡前复习")
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until { root.findViewById<TextView>(R.id.tv_comments_title).text.toString() == "我的批注 (1)" }
        val card = root.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_comments).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.comment_card)
        // Held at the centre of the card the user sees, past the long-press timeout
        tapAtCentre(card) { idle(1000) }
        // The delete confirmation has to be a new dialog, not the comment input that is still the
        // latest one until the press.
        idle(300)
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(confirm !== input && confirm.isShowing)
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Deletion runs off the main thread, so the test waits until the list for this example and
        // attribute type is empty.
        until { runBlocking { db.activityCommentDao().getCommentsByActivity(detail.exampleText, detail.attributeType!!) }.isEmpty() }
        assertTrue(runBlocking { db.activityCommentDao().getCommentsByActivity(detail.exampleText, detail.attributeType!!) }.isEmpty())
    }

    @Test
    fun plusOneIsClaimedTwiceADayPerExampleAndRefusedTheThirdTimeOrAfterTenInAll() {
        // The first two visible examples serve as separate counters for the daily cap and the
        // total cap.
        val (main, examples) = examples()
        val (example, other) = examples.simpleExampleAdapter.visibleExamples.take(2)
        repeat(2) { claim ->
            touch(detail(main, examples, example).requireView().findViewById(R.id.btn_add_exp_1))
            // On each pass the detail dialog is reopened and the test waits for the count to reach
            // claim + 1, that is 1 and then 2.
            until { records("学习参考：$example").size == claim + 1 }
        }
        // The third claim on the same day adds no record and shows the daily-limit alert instead.
        touch(detail(main, examples, example).requireView().findViewById(R.id.btn_add_exp_1))
        until { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals(2, records("学习参考：$example").size)
        assertEquals("今日已达上限", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())

        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        // The attribute type is read from the open explanation, so the inserted rows count toward
        // the same example and type.
        val type = (dialog(main, "DetailExplanationDialog") as DetailExplanationDialogFragment).attributeType!!
        runBlocking {
            // Ten +1 records on past days, none of them today: the daily cap is not reached, but
            // the total of ten is.
            repeat(10) { db.activityRecordDao().insert(ActivityRecord(attributeType = type, description = "学习参考：$other", expGained = 1, date = "2020-02-1$it")) }
        }
        // The first claim for this example today is refused by the total cap alone.
        touch(detail(main, examples, other).requireView().findViewById(R.id.btn_add_exp_1))
        until { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals("已达使用上限", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
        assertEquals(10, records("学习参考：$other").size)
    }

    @Test
    fun job24DeepStudySpendsAFreeReadShowsItsTextAndGrantsPlusTwo() {
        // A fresh test has free reads left, so the first deep study opens and spends one of them.
        val (main, examples) = examples()
        val example = examples.simpleExampleAdapter.visibleExamples.first()
        val deep = deepStudy(main, detail(main, examples, example))!!
        assertEquals(1, app.getSharedPreferences("sys_params", 0).getInt("used_free_deep_read_times", 0))
        val root = deep.requireView()
        val content = root.findViewById<TextView>(R.id.mv_deep_study_content).text
        assertTrue(content.contains(example) && content.contains("跨学科解释") && content.endsWith("AI生成"))

        touch(root.findViewById(R.id.btn_add_exp_2))
        until { records("深度研读：$example").isNotEmpty() }
        assertEquals(listOf(2), records("深度研读：$example").map { it.expGained })
        // After the +2 claim the button stays disabled.
        assertFalse(root.findViewById<View>(R.id.btn_add_exp_2).isEnabled)

        // Read aloud after two minutes on the page: the button pulses while it reads; at the end
        // the +2 check runs (a second today) and the next example is read 2 s later
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINESE)
        // The shadow's init listener is called with SUCCESS by hand. The Chinese language was made
        // available just before, so initialisation can go on to a usable engine.
        shadowOf(deep.tts).onInitListener.onInit(TextToSpeech.SUCCESS)
        // Moving pageOpenTime back by 120,000 ms makes the page count as open for two minutes.
        deep.pageOpenTime -= 120_000 // the page's clock reads the wall clock
        val speak = root.findViewById<View>(R.id.btn_speak_deep_study)
        // A down and an up event at (1, 1), both at event time 0, make one tap on the speak
        // button.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 1f, 1f, 0)) }
        // At most 20 main-looper tasks are run, one at a time, and the loop stops as soon as the
        // pulse animator exists.
        repeat(20) { if (deep.speakPulseAnimator == null) shadowOf(Looper.getMainLooper()).runOneTask() }
        assertTrue(deep.speakPulseAnimator!!.isStarted)
        // The second +2 record for today comes from the check that runs when reading ends.
        until { records("深度研读：$example").size == 2 }
        assertEquals(2, records("深度研读：$example").size)
        // The next example is the one after the current one in the deep study's own list.
        val next = deep.examples[deep.examples.indexOf(example) + 1]
        until { shadowOf(deep.tts).spokenTextList.size == 2 }
        assertTrue(shadowOf(deep.tts).spokenTextList[1].startsWith("$next。"))
    }

    @Test
    fun theFreeReadsRunOutIntoTheVipDialogWhileAnUnexpiredVipPassesFree() {
        // Three free reads are spent, then the VIP expiry date decides whether a fourth read is
        // let through.
        val (main, examples) = examples()
        val detail = detail(main, examples, examples.simpleExampleAdapter.visibleExamples.first())
        repeat(3) { assertNotNull(deepStudy(main, detail)) }
        // The server's FREE_DEEP_READ_TIMES (3) are spent: the VIP-required dialog, no deep study
        assertNull(deepStudy(main, detail))
        // The refused attempt shows the dialog with btn_open_vip, and the used counter stays at 3,
        // so refusals do not count.
        assertNotNull(latestDialogView(R.id.btn_open_vip))
        assertEquals(3, app.getSharedPreferences("sys_params", 0).getInt("used_free_deep_read_times", 0))

        ShadowDialog.getLatestDialog().dismiss()
        // One day back is now minus 86,400,000 ms. A VIP flag whose expiry is already past is
        // still refused.
        val yesterday = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(System.currentTimeMillis() - 86_400_000))
        account { it.copy(vip = true, vipExpireDate = yesterday) }
        assertNull(deepStudy(main, detail))

        // Two days ahead, now plus 172,800,000 ms. This read is allowed, and the used counter
        // stays at 3, so a VIP read spends no free read.
        val tomorrow = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(System.currentTimeMillis() + 2 * 86_400_000))
        account { it.copy(vip = true, vipExpireDate = tomorrow) }
        assertNotNull(deepStudy(main, detail))
        assertEquals(3, app.getSharedPreferences("sys_params", 0).getInt("used_free_deep_read_times", 0))
    }

    @Test
    fun plusTwoStopsAtTwoTodayAndAtTenInAll() {
        val (main, examples) = examples()
        val (first, second) = examples.simpleExampleAdapter.visibleExamples.take(2)
        val detail = detail(main, examples, first)
        val type = detail.attributeType!!
        runBlocking {
            // Two +2 records dated today for the first example reach its daily cap.
            repeat(2) { db.activityRecordDao().insert(ActivityRecord(attributeType = type, description = "深度研读：$first", expGained = 2, date = today())) }
            // Ten +2 records on past days for the second example reach the total cap without
            // touching today's count.
            repeat(10) { db.activityRecordDao().insert(ActivityRecord(attributeType = type, description = "深度研读：$second", expGained = 2, date = "2020-01-1$it")) }
        }
        // Opening the deep study here spends a free read, and the claim in it meets the daily cap.
        touch(deepStudy(main, detail)!!.requireView().findViewById(R.id.btn_add_exp_2))
        until { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals("今日已达上限", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
        assertEquals(2, records("深度研读：$first").size)

        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        // The second example's explanation and deep study are opened afresh, and the claim meets
        // the total cap.
        touch(deepStudy(main, detail(main, examples, second))!!.requireView().findViewById(R.id.btn_add_exp_2))
        until { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals("已达使用上限", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
        assertEquals(10, records("深度研读：$second").size)
    }

    @Test
    fun withoutABoundPhoneTheExplanationClosesIntoPhoneBinding() {
        val (main, examples) = examples(phone = null)
        // With no phone bound, the book icon leads to the phone-binding dialog, and no explanation
        // dialog remains.
        examples.simpleExampleAdapter.onBookIconClick(examples.simpleExampleAdapter.visibleExamples.first())
        idle(2000)
        assertNull(dialog(main, "DetailExplanationDialog"))
        assertNotNull(dialog(main, "PhoneBindingDialog"))
    }
}
