/*
 * Drives the app's start path the way a user meets it: splash, welcome pages, privacy consent,
 * bottom tabs, the interactive and record guides, the daily quote with its deep study, and SDK
 * start-up after consent. Each test builds activities with Robolectric, moves the paused main
 * looper with idle() and touch(), which are not defined here, and reads results from views, from
 * dialog fragments found by tag, and from shared preferences, the user account flow and the Room
 * database. What one MainActivity saves is what the next one built in the same test reads, so a
 * second main() checks that a choice persisted.
 */
package com.obvetro.grownup.ui.start

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bytedance.ads.convert.common.Constants
import com.obvetro.grownup.MyGrownApplication
import com.obvetro.grownup.R
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.preferences.UserPreferences
import com.obvetro.grownup.ui.MainActivity
import com.obvetro.grownup.ui.ServerStandInJobs
import com.obvetro.grownup.ui.assertSolidPanel
import com.obvetro.grownup.ui.assertStandsOut
import com.obvetro.grownup.ui.dashboard.DashboardFragment
import com.obvetro.grownup.ui.profile.ProfileFragment
import com.obvetro.grownup.ui.record.DeepStudyDialogFragment
import com.obvetro.grownup.ui.tapAtCentre
import com.obvetro.grownup.ui.splash.SplashActivity
import com.obvetro.grownup.ui.tools.ToolsFragment
import com.obvetro.grownup.ui.welcome.WelcomeActivity
import com.obvetro.grownup.utils.DailyQuoteManager
import com.umeng.commonsdk.UMConfigure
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
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 1-6 and 79: the start path, run as the app runs it, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class StartJobsTest : ServerStandInJobs(20, 300) {

    @Before
    fun prepare() {
        // Frames run as idle() moves the clock, not on their own: the welcome pages and the guide animate without end
        ShadowChoreographer.setPaused(true)
    }

    /**
     * Robolectric removes the intent it returns from the started-activity queue, so each call
     * yields the next started activity or null once none are left.
     */
    private fun startedBy(activity: Activity) = shadowOf(activity).nextStartedActivity?.component?.className

    /**
     * Every call builds a fresh MainActivity through create, start and resume; the 1000 ms idle
     * gives its startup dialogs time to attach before the caller looks them up.
     */
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle(1000) }

    /**
     * Returns null when no fragment has the tag, which lets assertNull prove that a dialog was not
     * shown.
     */
    private fun dialog(main: MainActivity, tag: String) = main.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    private fun agree(main: MainActivity) {
        // The !! fails the test at once if the consent dialog is missing; the 1500 ms idle lets
        // the work that follows agreement finish before any check.
        dialog(main, "PrivacyAgreementDialog")!!.requireDialog().findViewById<View>(R.id.btn_agree).performClick()
        idle(1500)
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun job1SplashShowsTheVersionThenOpensTheWelcomeOnAFirstRun() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals("v1.2.0", splash.findViewById<TextView>(R.id.tv_version).text)
        // The version is checked before this idle; 2000 ms here plus 600 ms below adds up to the
        // 2600 ms that job 2 waits for a splash to start its next activity.
        idle(2000)
        // The white name (its fade-in over) and version read on the splash background
        splash.appNameText.clearAnimation()
        listOf(R.id.tv_app_name, R.id.tv_version).forEach { assertStandsOut(splash.findViewById(it)) }
        // Only after these last 600 ms does the splash start the welcome and finish.
        idle(600)
        assertEquals(WelcomeActivity::class.java.name, startedBy(splash))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun job2TheWelcomePagesEndTheFirstRunSoTheNextStartSkipsThem() {
        val controller = Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        val welcome = controller.get()
        // FragmentStateAdapter tags page fragments "f" plus the item id, here the position, so
        // page 0 is "f0"; each view is captured before touch moves on, and the touch on the last
        // page ends the welcome.
        val pages = (0 until WelcomeActivity.PAGE_COUNT).map {
            idle(1000)
            welcome.supportFragmentManager.findFragmentByTag("f$it")!!.requireView().also { touch(welcome.findViewById(R.id.btnNext)) }
        }
        assertEquals(listOf("五个维度", "跨学科的智慧", "丰富训练工具", "记录即成长", "你的进化之路"),
            pages.map { it.findViewById<TextView>(R.id.tvPageTitle).text.toString() })
        assertEquals(MainActivity::class.java.name, startedBy(welcome))
        assertTrue(welcome.isFinishing)

        // Once the welcome is gone, its pages' loops (danmaku, floating tools) end with their current pass
        controller.pause().stop().destroy()
        // 12 s lets the current pass of each loop run out; a translation that stays the same over
        // a further second shows that no new pass started.
        idle(12000)
        val moving = (pages[1].findViewById<ViewGroup>(R.id.llContentContainer).getChildAt(0) as ViewGroup).getChildAt(0)
        val x = moving.translationX
        idle(1000)
        assertEquals(x, moving.translationX)

        // The first-run flag saved by the welcome is still in the app's preferences, so this
        // splash goes to MainActivity instead.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idle(2600)
        assertEquals(MainActivity::class.java.name, startedBy(splash))
    }

    @Test
    fun job3ConsentIsAskedUntilGivenDenyClosesAgreeSavesItAndCreatesTheUser() {
        val denied = main()
        val ask = dialog(denied, "PrivacyAgreementDialog")!!.requireDialog()
        assertEquals("用户协议与隐私政策", ask.findViewById<TextView>(R.id.tv_title).text.toString())
        assertTrue(ask.findViewById<TextView>(R.id.tv_description).text.contains("《隐私政策》"))
        val links = listOf(R.id.tv_user_agreement, R.id.tv_privacy_policy).map { ask.findViewById<TextView>(it) }
        assertEquals(listOf("《用户协议》", "《隐私政策》"), links.map { it.text.toString() })
        // A positive width shows that both links were laid out, not just inflated.
        assertTrue(links.all { it.width > 0 })
        // Back leaves it open; the policy link opens its page over it.
        ask.onBackPressed()
        idle(300)
        assertTrue(ask.isShowing)
        // Touching the policy link adds a fragment tagged PrivacyPolicy while the consent dialog
        // stays open.
        touch(links[1])
        val page = dialog(denied, "PrivacyPolicy")!!.requireView().findViewById<WebView>(R.id.webview)
        assertEquals("https://privacy.studio.example/npc/privacy_zhcn.html", shadowOf(page).lastLoadedUrl)
        ask.findViewById<View>(R.id.btn_disagree).performClick()
        assertTrue(denied.isFinishing)

        val agreed = main()
        agree(agreed)
        // Agreement is stored under this key in app_settings, and a user account is created in
        // UserPreferences.
        assertTrue(app.getSharedPreferences("app_settings", 0).getBoolean("privacy_agreement_accepted", false))
        val user = runBlocking { UserPreferences(app).getUserAccountInfo().first() }
        assertNotNull(user)
        // A third MainActivity reads the saved consent and does not ask again.
        assertNull(dialog(main(), "PrivacyAgreementDialog"))
    }

    @Test
    fun job4TabsSwitchTheShownFragmentAndTheLastTabIsKept() {
        val first = main()
        assertTrue(first.currentFragment is DashboardFragment)
        touch(first.findViewById(R.id.nav_tools))
        assertTrue(first.currentFragment is ToolsFragment)
        touch(first.findViewById(R.id.nav_profile))
        assertTrue(first.currentFragment is ProfileFragment)
        // A new MainActivity opens on the tab that was last chosen.
        assertTrue(main().currentFragment is ProfileFragment)
    }

    @Test
    fun job5ANewUserIsGuidedOnceWelcomeThenStepByStepOverTheDashboardAndTheRecordPage() {
        val main = main()
        agree(main)
        touch(dialog(main, "WelcomeGuideDialog")!!.requireDialog().findViewById(R.id.btn_start_guide))
        idle(1000)
        // Starting the guide does not mark it done; only its last step does.
        assertFalse(app.getSharedPreferences("interactive_guide_state", 0).getBoolean("guide_completed", false))
        // The sequence is lazy, so each button lookup runs after the previous click and idle; it
        // ends at the first null, when no card shows, or after 10 steps. The title is read before
        // the click, from the first child of the button's parent.
        fun followGuide() = generateSequence { button(main.window.decorView) }.take(10).map { next ->
            val title = ((next.parent as ViewGroup).getChildAt(0) as TextView).text.toString()
            next.performClick()
            idle(1000)
            title
        }.toList()
        assertEquals(listOf("点击切换角色", "每日语录", "你的称号", "核心功能区", "底部导航"), followGuide())
        assertTrue(app.getSharedPreferences("interactive_guide_state", 0).getBoolean("guide_completed", false))

        // The record page guides its three cards the first time its button opens it.
        touch(main.findViewById(R.id.fab_add_record))
        idle(1000)
        assertEquals(listOf("第一步：选择维度", "第二步：描述活动", "第三步：选择经验值"), followGuide())
        assertTrue(app.getSharedPreferences("record_guide_state", 0).getBoolean("guide_completed", false))
        // With the guides done, a new MainActivity shows no welcome guide.
        assertNull(dialog(main(), "WelcomeGuideDialog"))
    }

    /** The guide card's button (下一步, on the last step 完成), if a guide step shows. */
    private fun button(view: View): Button? = when (view) {
        is Button -> view.takeIf { it.text == "下一步" || it.text == "完成" }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { button(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun job6TheDailyQuoteShowsOnceADayAndIsStudiedAndFavouritedFromIt() {
        // Marks the interactive guide as done before MainActivity starts, so no guide step is run
        // in this test.
        app.getSharedPreferences("interactive_guide_state", 0).edit().putBoolean("guide_completed", true).commit()
        val first = main()
        agree(first)
        val quote = dialog(first, "DailyQuoteDialog")!!
        val today = DailyQuoteManager.getTodayQuote()
        // The dialog receives today's quote text through its "quote" argument.
        assertEquals(today.text, quote.requireArguments().getString("quote"))
        // 深度学习 opens the deep study of the quote (for a user with a bound phone: the channel asks others to bind one
        // first); its favourite keeps the quote among the daily quotes (job 22)
        runBlocking { UserPreferences(app).run { saveUserAccountInfo(getUserAccountInfo().first()!!.copy(phoneNumber = "13800000000")) } }
        touch(quote.requireView().findViewById(R.id.btn_deep_study))
        val deep = dialog(first, "DeepStudyDialog") as DeepStudyDialogFragment
        assertEquals("${today.text} —— ${today.author}", deep.exampleText)
        assertNull(dialog(first, "DailyQuoteDialog"))
        touch(deep.requireView().findViewById(R.id.btn_favorite_deep_study))
        val db = AppDatabase.getDatabase(app).favoriteDailyQuoteDao()
        // Polls up to 50 times, idling 200 ms each time, until the favourite shows up in the
        // table.
        repeat(50) { if (runBlocking { db.getAllDailyQuotesDirect() }.isEmpty()) idle(200) }
        assertEquals(listOf(deep.exampleText), runBlocking { db.getAllDailyQuotesDirect() }.map { it.quote })
        // Within the same day, a new MainActivity does not show the quote again.
        assertNull(dialog(main(), "DailyQuoteDialog"))
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theConsentAndTheDailyQuoteShowTheirPanelsAndHeaders() {
        app.getSharedPreferences("interactive_guide_state", 0).edit().putBoolean("guide_completed", true).commit()
        val main = main()
        // The consent's panel; the code paints its top 60dp in the theme colour behind the white title, and the shield it tints in that colour lies below
        val ask = dialog(main, "PrivacyAgreementDialog")!!.requireView()
        assertSolidPanel(ask)
        // Gives the offset of the view's top from the consent panel's top, with both measured in
        // window coordinates.
        fun y(view: View) = IntArray(2).also { view.getLocationInWindow(it) }[1] - IntArray(2).also { ask.getLocationInWindow(it) }[1]
        // Converts 60dp to pixels; at a density of 2, for example, the band is 120 px high.
        val band = 60 * ask.resources.displayMetrics.density
        val title = ask.findViewById<View>(R.id.tv_title)
        assertTrue("the title lies in the band", y(title) + title.height <= band)
        assertTrue("the shield lies below the band", y(ask.findViewById(R.id.iv_shield_icon)) >= band)
        agree(main)
        // Waits 5 s after agreement so the daily quote dialog has time to appear.
        idle(5000)
        val quote = dialog(main, "DailyQuoteDialog")!!.requireView()
        assertSolidPanel(quote.findViewById(R.id.daily_quote_card))
        listOf(R.id.tv_daily_quote, R.id.tv_quote_author, R.id.btn_close_top).forEach { assertStandsOut(quote.findViewById(it)) }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theDeepStudysFontSizeIsPickedByItsCard() {
        app.getSharedPreferences("interactive_guide_state", 0).edit().putBoolean("guide_completed", true).commit()
        val main = main()
        agree(main)
        runBlocking { UserPreferences(app).run { saveUserAccountInfo(getUserAccountInfo().first()!!.copy(phoneNumber = "13800000000")) } }
        touch(dialog(main, "DailyQuoteDialog")!!.requireView().findViewById(R.id.btn_deep_study))
        touch(dialog(main, "DeepStudyDialog")!!.requireView().findViewById(R.id.btn_font_size_deep_study))
        // The size picker is a plain dialog rather than a fragment, so it is taken as the latest
        // dialog shown.
        val sizes = ShadowDialog.getLatestDialog()
        tapAtCentre(sizes.findViewById(R.id.card_font_large))
        tapAtCentre(sizes.findViewById(R.id.btn_confirm))
        idle(300)
        // Choosing the large card and confirming stores the name LARGE under content_font_size.
        assertEquals("LARGE", app.getSharedPreferences("font_size_settings", 0).getString("content_font_size", null))
    }

    @Test
    fun job79ThirdPartySdksStartOnlyAfterConsent() {
        // Umeng's state is process-wide: an earlier test of this class may have started it
        UMConfigure.isInit = false
        // Both fields are reset together, so the check below compares them with the values set
        // here.
        UMConfigure.sAppkey = ""
        val byteDance = app.getSharedPreferences(Constants.SP_NAME, 0)
        val main = main()
        // Umeng stays in the reset state before consent.
        assertEquals(listOf(false, ""), listOf(UMConfigure.isInit, UMConfigure.sAppkey))
        // The ByteDance SDK writes to its own preferences file; while that file is empty, the SDK
        // has not started.
        assertTrue(byteDance.all.isEmpty())
        agree(main)
        assertEquals(listOf(true, MyGrownApplication.UMENG_APP_KEY), listOf(UMConfigure.isInit, UMConfigure.sAppkey))
        // ByteDance starts on its own thread
        val end = System.currentTimeMillis() + 10_000
        // Polls for up to 10 s of wall-clock time, idling 100 ms per pass, until the SDK has
        // written its preferences.
        while (byteDance.all.isEmpty() && System.currentTimeMillis() < end) idle(100)
        assertTrue(byteDance.all.isNotEmpty())
        // Checks that Umeng's start-up failure toast was never shown.
        assertFalse(ShadowToast.showedToast("SDK 初始化失败，请检查是否集成umeng-asms-1.2.X.aar库。"))
    }
}
