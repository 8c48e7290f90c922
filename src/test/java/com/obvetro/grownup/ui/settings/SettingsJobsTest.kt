/*
 * Drives the settings sheet that MainActivity's profile tab opens, under Robolectric, against a
 * GrownupServer started on a free local port for each test and reached through the
 * grownup.server.url system property. Most tests create a user, open the sheet through
 * openSettings, tap rows with real touch events, then pump the main looper with settle so
 * coroutine and server work lands before the assertions read fragments, dialogs, toasts, started
 * intents or the stored account. Some tests reach the server's private users, packages and orders
 * collections by reflection, either to shape what it serves or to count orders. Payment outcomes
 * are fed straight into PaymentManager's result handlers. The SMS code is read from the server's
 * line captured off System.out.
 */
package com.obvetro.grownup.ui.settings

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.google.gson.JsonObject
import com.obvetro.grownup.R
import com.obvetro.grownup.ui.awaitStartUpToast
import com.obvetro.grownup.data.preferences.UserPreferences
import com.obvetro.grownup.service.UserService
import com.obvetro.grownup.stubs.server.GrownupServer
import com.obvetro.grownup.ui.MainActivity
import com.obvetro.grownup.ui.about.AboutDialogFragment
import com.obvetro.grownup.ui.payment.PaymentManager
import com.obvetro.grownup.ui.profile.ProfileFragment
import com.obvetro.grownup.ui.splash.SplashActivity
import com.obvetro.grownup.ui.tapAtCentre
import com.obvetro.grownup.ui.assertSolidPanel
import com.obvetro.grownup.ui.assertStandsOut
import com.obvetro.grownup.ui.theme.ThemeManager
import com.obvetro.grownup.ui.vip.VipDialogFragment
import com.obvetro.grownup.ui.vip.VipSuccessDialogFragment
import com.obvetro.grownup.ui.webview.WebViewDialogFragment
import com.obvetro.grownup.utils.CustomDialogHelper
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 63-72, 80, 81: the settings sheet as the profile tab opens it, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own server with
     * fresh state.
     */
    private val server = GrownupServer()
    /**
     * Reads and writes the same stored account as the code under test, so account() sees what the
     * app saved.
     */
    private val prefs = UserPreferences(app)
    /**
     * Set only by openSettings. Reading fm before a test opens settings fails on the uninitialised
     * lateinit.
     */
    private lateinit var activity: MainActivity

    @Before
    fun startServer() = runBlocking {
        // start(0) binds any free port and returns it, so the URL points at this test's own
        // server. The property is set before openSettings builds any activity.
        System.setProperty("grownup.server.url", "http://127.0.0.1:${server.start(0)}/")
        // Each test starts with no stored account, so newUser and the unbound-phone cases begin
        // from scratch.
        prefs.clearUserAccountInfo()
    }

    @After
    fun stopServer() {
        // The property is removed as well, so nothing after this test can be sent to a port that
        // is no longer served.
        server.stop()
        System.clearProperty("grownup.server.url")
    }

    /** Runs the main looper (and its clock) while the IO work of the dialogs and the stand-in finish. */
    private fun settle(rounds: Int = 40) = repeat(rounds) {
        // Each round advances the paused main looper's clock by 50 ms and runs what is due. It
        // then sleeps 15 ms of real time so background threads and the server can answer. The
        // default 40 rounds give 2 s of looper time, and settle(60) gives 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(15)
    }

    /** A finger's tap: the rows and buttons act on TouchAnimationHelper's touch listener. */
    private fun tap(view: View, then: () -> Unit = { settle() }) {
        val t = SystemClock.uptimeMillis()
        // A real down/up pair is dispatched because performClick would skip the touch listener.
        // Both events share one down time; the up is stamped 50 ms later at point (1,1) inside the
        // view.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        // Callers pass their own then when plain settling is not enough, as the theme restart step
        // does.
        then()
    }

    /**
     * getOrThrow rethrows a failed creation and the !! fails on a null result, so a test never
     * goes on without a user; the account is then stored in prefs, as later account()!! calls rely
     * on.
     */
    private fun newUser(): Long = runBlocking { UserService(app, prefs).createUserIfNeeded().getOrThrow()!!.userId }

    private fun openSettings(): SettingsDialogFragment {
        // MainActivity takes the start tab from this preference, so the profile tab is shown once
        // the activity is built. commit writes synchronously, so the value is there before the
        // activity reads it.
        app.getSharedPreferences("MainActivity", 0).edit().putInt("last_selected_tab", R.id.nav_profile).commit()
        // setup drives create, start and resume. The settle and awaitStartUpToast that follow let
        // start-up work and its toast finish before the sheet is opened.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        awaitStartUpToast()
        // Drains every intent queued during start-up, so a later nextStartedActivity returns only
        // what a settings action started.
        while (shadowOf(activity).nextStartedActivity != null) Unit
        // single fails the test if there is no profile fragment or more than one.
        val profile = activity.supportFragmentManager.fragments.filterIsInstance<ProfileFragment>().single()
        profile.requireView().findViewById<View>(R.id.btn_settings).performClick()
        settle()
        return shown()
    }

    private val fm: FragmentManager get() = activity.supportFragmentManager

    /**
     * last matters when a dialog type is opened again, as with job65's second binding. It throws
     * NoSuchElementException when none is shown.
     */
    private inline fun <reified T : DialogFragment> shown(): T = fm.fragments.filterIsInstance<T>().last()

    /**
     * Goes through tap so the row's touch listener fires, then settles.
     */
    private fun SettingsDialogFragment.row(id: Int) = tap(requireView().findViewById(id))

    /**
     * ShadowDialog keeps the most recently shown dialog. The cast fails if that dialog is not an
     * AppCompat AlertDialog.
     */
    private fun latestAlert() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * first takes the current value of the stored-account flow. Null means no account is saved.
     */
    private fun account() = runBlocking { prefs.getUserAccountInfo().first() }

    /** Types the phone, confirms sending, and reads the code the stand-in writes to its log. */
    private fun requestCode(dialog: PhoneBindingDialogFragment, phone: String): String {
        // System.out is swapped for an autoflushing stream into a buffer so the server's printed
        // code can be read. The finally puts the real stream back even if a click or settle
        // throws.
        val log = ByteArrayOutputStream()
        val out = System.out
        System.setOut(PrintStream(log, true))
        try {
            dialog.requireView().findViewById<EditText>(R.id.et_phone).setText(phone)
            // The positive button of the alert raised by the binding dialog confirms sending the
            // code.
            latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            settle()
        } finally {
            System.setOut(out)
        }
        // Looks for the line for this phone under the +86 prefix and returns its digits. The !!
        // fails the test when no code was printed for that number.
        return Regex("""\[sms] code for \+86 $phone: (\d+)""").find(log.toString())!!.groupValues[1]
    }

    /**
     * code maps the sent code to the one typed. The default types it unchanged; job65 passes a
     * mapping that always gives a different code (000000 becomes 111111, anything else becomes
     * 000000).
     */
    private fun bindPhone(settings: SettingsDialogFragment, phone: String, code: (String) -> String = { it }) {
        settings.row(R.id.layout_bind_phone)
        val dialog = shown<PhoneBindingDialogFragment>()
        val sent = requestCode(dialog, phone)
        val view = dialog.requireView()
        // The box is set through isChecked, not tapped, so no touch listener on it runs.
        view.findViewById<CheckBox>(R.id.cb_agreement).isChecked = true
        view.findViewById<EditText>(R.id.et_verification_code).setText(code(sent))
        tap(view.findViewById(R.id.btn_confirm))
    }

    /**
     * NATIVE graphics mode makes Robolectric really draw views, on the fixed 411 by 891 dp screen
     * set by the qualifier.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun settingsAndRecordInfoShowTheirPanelsAndHeaders() {
        val settings = openSettings()
        val sheet = settings.requireView()
        assertSolidPanel(sheet.findViewById<View>(R.id.settings_scroll_view).parent as View)
        assertStandsOut(sheet.findViewById<TextView>(R.id.btn_close))
        settings.row(R.id.layout_record_info)
        // The cast doubles as an assertion: a missing tag gives null and the cast throws.
        val info = (fm.findFragmentByTag("RecordInfoDialog") as RecordInfoDialogFragment).requireView()
        assertSolidPanel(info.findViewById(R.id.root_layout_record_info))
        assertStandsOut(info.findViewById<TextView>(R.id.btn_close))
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun vipCentreAndItsSuccessShowTheirPanelsAndHeaders() {
        val vip = openVip().requireView()
        assertSolidPanel(vip.findViewById(R.id.root_layout))
        assertStandsOut(vip.findViewById<ImageView>(R.id.iv_close))
        // The users map is reached by reflection, and the account is marked VIP with a far expiry
        // date before handlePayResult(0) is delivered. After that, the app's stored account turns
        // VIP, as job72 asserts.
        @Suppress("UNCHECKED_CAST")
        val users = GrownupServer::class.java.getDeclaredField("users").apply { isAccessible = true }.get(server) as Map<Long, JsonObject>
        users.getValue(account()!!.userId).apply { addProperty("vip", true); addProperty("vipExpireDate", "2099-12-31") }
        PaymentManager.getInstance(app).handlePayResult(0)
        // 60 rounds, or 3 s of looper time, leave room for the account to be read again after the
        // payment result.
        settle(60)
        val success = fm.findFragmentByTag("VipSuccessDialog") as VipSuccessDialogFragment
        assertSolidPanel(success.requireView().findViewById(R.id.card_container))
        assertStandsOut(success.requireView().findViewById<TextView>(R.id.tv_expire_label))
        tapAtCentre(success.requireView().findViewById(R.id.btn_confirm))
        settle(20)
        // isAdded is false once the confirm tap has dismissed the success dialog.
        assertFalse(success.isAdded)
    }

    @Test
    fun job63_settingsRowsOpenTheirPages() {
        val settings = openSettings()
        settings.row(R.id.layout_theme_settings)
        assertNotNull(fm.findFragmentByTag("ThemeDialog") as ThemeSelectionDialogFragment)
        settings.row(R.id.layout_app_version)
        assertNotNull(fm.findFragmentByTag("AboutDialog") as AboutDialogFragment)
        settings.row(R.id.btn_close)
        // none shows that the close row removed the sheet from the fragment manager.
        assertTrue(fm.fragments.none { it is SettingsDialogFragment })
    }

    @Test
    fun job64_themeColourAndNightModeAreKeptThroughTheRestart() {
        openSettings().row(R.id.layout_theme_settings)
        val theme = shown<ThemeSelectionDialogFragment>()
        val root = theme.dialog!!.window!!.decorView
        val colours = root.findViewById<RecyclerView>(R.id.recycler_theme_colors)
        // The row at adapter position 2 is chosen, and later the stored colour value reads back as
        // 2.
        colours.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        settle()
        val check = colours.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<ImageView>(R.id.iv_check)
        assertTrue(check.isShown && check.drawable != null)
        tap(root.findViewById(R.id.rb_night_mode))
        tap(root.findViewById(R.id.btn_confirm)) {
            // Robolectric cannot run a view animation on a window's decor view (the restart dialog's entrance).
            ShadowChoreographer.setPaused(true)
            // With frames paused, idle runs the queued tasks that show the restart dialog without
            // starting its entrance animation. The animation is cleared before frames resume.
            shadowOf(Looper.getMainLooper()).idle()
            latestAlert().window!!.decorView.clearAnimation()
            ShadowChoreographer.setPaused(false)
            settle()
        }
        tap(latestAlert().findViewById(R.id.btn_restart)!!)
        // A new ThemeManager reads the choices back from storage, so the colour and night mode
        // must have been saved by the restart tap.
        val kept = ThemeManager(app)
        assertEquals(2, kept.getThemeColorValue())
        assertFalse(kept.isFollowSystem())
        assertTrue(kept.isNightMode())
        // generateSequence stops at the first null, so this drains every started intent; the
        // splash activity must be among them.
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.map { it.component!!.className }.toList()
        assertTrue(SplashActivity::class.java.name in started)
    }

    @Test
    fun job65_bindsAPhoneBySmsAndRefusesAWrongCode() {
        newUser()
        val settings = openSettings()
        // The mapping makes sure the typed code differs from the one the server sent.
        bindPhone(settings, "13800138000") { if (it == "000000") "111111" else "000000" }
        assertTrue(ShadowToast.getTextOfLatestToast().contains("wrong"))
        assertNull(account()!!.phoneNumber)
        val dialog = shown<PhoneBindingDialogFragment>()
        // The 60 s countdown holds the send button; an empty code cannot be confirmed.
        assertFalse(dialog.requireView().findViewById<View>(R.id.btn_get_code).isEnabled)
        dialog.requireView().findViewById<EditText>(R.id.et_verification_code).setText("")
        assertFalse(dialog.requireView().findViewById<View>(R.id.btn_confirm).isEnabled)
        // Dismissing lets the next bindPhone open a fresh dialog, which shown then picks as the
        // last one.
        dialog.dismiss()
        bindPhone(settings, "13800138000")
        // The number is stored with the +86 prefix, while the row masks the middle four digits:
        // 13800138000 reads 138****8000.
        assertEquals("+8613800138000", account()!!.phoneNumber)
        assertEquals("138****8000", settings.requireView().findViewById<TextView>(R.id.tv_phone_status).text.toString())
    }

    @Test
    fun job66_unbindsTheBoundPhone() {
        newUser()
        val settings = openSettings()
        bindPhone(settings, "13900139000")
        // With a phone bound, the same row opens the options dialog instead of the binding dialog.
        settings.row(R.id.layout_bind_phone)
        tap(shown<PhoneOptionsDialogFragment>().requireView().findViewById(R.id.btn_unbind))
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertTrue(account()!!.phoneNumber.isNullOrEmpty())
        assertEquals("未绑定", settings.requireView().findViewById<TextView>(R.id.tv_phone_status).text.toString())
    }

    @Test
    fun job67_deletingTheAccountLogsOutClearsAndRestarts() {
        newUser()
        openSettings().row(R.id.layout_delete_account)
        // Confirming the deletion alert logs out and clears the stored account, so account() then
        // yields null.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertNull(account())
        val restart = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        // CLEAR_TASK on the restart intent drops the old task's activities.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    @Test
    fun job68_contactDialsAndTheRecordInfoShowsTheIcpNumberAndCompany() {
        val settings = openSettings()
        settings.row(R.id.layout_contact_service)
        // ACTION_DIAL only fills the dialler, so no call permission is involved.
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:4001234567", dial.data.toString())
        settings.row(R.id.layout_record_info)
        val info = (fm.findFragmentByTag("RecordInfoDialog") as RecordInfoDialogFragment).requireView()
        // The record-info lines are the children of the scroll view's single child, each a
        // TextView, compared in order.
        val lines = info.findViewById<ViewGroup>(R.id.content_scroll).getChildAt(0) as ViewGroup
        assertEquals(listOf("ICP备案号：苏ICP备00000000号-1", "主办单位：示例科技股份公司"),
            (0 until lines.childCount).map { (lines.getChildAt(it) as TextView).text.toString() })
    }

    @Test
    fun job69_vipCentreOpensFromSettingsAndAsksForAPhoneFromTheVipRequiredDialog() {
        newUser()
        val settings = openSettings()
        settings.row(R.id.layout_vip_center)
        assertNotNull(fm.findFragmentByTag("VipDialog") as VipDialogFragment)
        // Shows the VIP-required dialog directly, bound to the settings sheet's lifecycle scope.
        CustomDialogHelper.showVipRequiredDialog(activity, fm, settings.lifecycleScope, "test")
        settle()
        // A fresh user has no phone, so the open button leads to phone binding under its own tag.
        tap(latestAlert().findViewById(R.id.btn_open_vip)!!)
        assertNotNull(fm.findFragmentByTag("PhoneBindingDialogForVip") as PhoneBindingDialogFragment)
    }

    private fun openVip(): VipDialogFragment {
        // The user is created first, so the VIP dialog loads for an existing account.
        newUser()
        openSettings().row(R.id.layout_vip_center)
        return shown()
    }

    @Test
    fun job70_vipCentreListsThePackagesTheServerServes() {
        @Suppress("UNCHECKED_CAST")
        val served = GrownupServer::class.java.getDeclaredField("packages").apply { isAccessible = true }.get(server) as MutableList<JsonObject>
        // The server's list is cut to the package with id 2 before openVip, so the dialog's first
        // load sees only that package, with the top text set here.
        served.removeIf { it.get("id").asInt != 2 }
        served.single().addProperty("topText", "半年会员")
        val rows = openVip().requireView().findViewById<RecyclerView>(R.id.rv_vip_packages)
        assertEquals(1, rows.adapter!!.itemCount)
        assertEquals("半年会员", rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_top_text).text.toString())
    }

    @Test
    fun job71_payingNeedsTheAgreementAndEndsUnpaid() {
        val vip = openVip()
        val view = vip.requireView()
        // get returns the server's own list object, so its size can be read after each purchase
        // tap without reflecting again.
        val orders = GrownupServer::class.java.getDeclaredField("orders").apply { isAccessible = true }.get(server) as List<*>
        tap(view.findViewById(R.id.btn_purchase))
        // Without the agreement, purchase raises an alert with a continue button and places no
        // order.
        assertNotNull(latestAlert().findViewById<View>(R.id.btn_continue))
        assertEquals(0, orders.size)
        view.findViewById<CheckBox>(R.id.cb_agreement).isChecked = true
        tap(view.findViewById(R.id.btn_purchase))
        assertEquals(1, orders.size)
        // The stand-in offers no WeChat or Alipay data: the user can only cancel or fail.
        PaymentManager.getInstance(app).handlePayResult(-2)
        settle()
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast())
        // The failure toast carries the message passed in.
        PaymentManager.getInstance(app).handleAlipayResult("4000", "未支付")
        settle()
        assertEquals("支付失败: 未支付", ShadowToast.getTextOfLatestToast())
        // The purchase button is back to its starting text, and the account is still not VIP.
        assertTrue(view.findViewById<TextView>(R.id.btn_purchase).text.startsWith("立即开通"))
        assertFalse(account()!!.vip)
    }

    @Test
    fun job72_paidAccountGetsTheSuccessDialogAndTheCrown() {
        val vip = openVip()
        // Tests only: the account is paid on the stand-in's side.
        @Suppress("UNCHECKED_CAST")
        val users = GrownupServer::class.java.getDeclaredField("users").apply { isAccessible = true }.get(server) as Map<Long, JsonObject>
        users.getValue(account()!!.userId).apply { addProperty("vip", true); addProperty("vipExpireDate", "2099-12-31") }
        PaymentManager.getInstance(app).handlePayResult(0)
        settle(60)
        // The settings sheet, still open under the VIP dialog, shows the paid label after the
        // refresh.
        assertTrue(account()!!.vip)
        val settings = shown<SettingsDialogFragment>()
        assertEquals("已开通", settings.requireView().findViewById<TextView>(R.id.tv_vip_status).text.toString())
        val success = fm.findFragmentByTag("VipSuccessDialog") as VipSuccessDialogFragment
        tap(success.requireView().findViewById(R.id.btn_confirm))
        settle(20)
        // Confirming the success dialog closes both the VIP dialog and the settings sheet, and the
        // profile then shows the crown.
        assertFalse(vip.isAdded)
        assertFalse(settings.isAdded)
        val profile = fm.fragments.filterIsInstance<ProfileFragment>().single()
        assertEquals(View.VISIBLE, profile.requireView().findViewById<View>(R.id.iv_crown_icon_profile).visibility)
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun phoneDialogOpensItsAgreementsAndTheVipCardsChooseThePaymentMethodAndItsCrossCloses() {
        newUser()
        val settings = openSettings()
        settings.row(R.id.layout_bind_phone)
        val phone = shown<PhoneBindingDialogFragment>().requireView()
        tapAtCentre(phone.findViewById(R.id.tv_user_agreement))
        settle()
        assertNotNull(fm.findFragmentByTag("UserAgreementDialog") as WebViewDialogFragment)
        tapAtCentre(phone.findViewById(R.id.tv_privacy_policy))
        settle()
        assertNotNull(fm.findFragmentByTag("PrivacyPolicyDialog") as WebViewDialogFragment)
        settings.row(R.id.layout_vip_center)
        val vip = shown<VipDialogFragment>()
        // The Alipay card is chosen first, then the WeChat card, and the Alipay outline is checked
        // after each choice.
        val alipay = vip.requireView().findViewById<MaterialCardView>(R.id.card_alipay)
        tapAtCentre(alipay)
        settle()
        // The chosen card loses its outline for the theme's gradient
        assertEquals("ALIPAY", vip.selectedPaymentMethod)
        // A chosen card has stroke width 0; after the other card is picked, its width is back to
        // 2.
        assertEquals(0, alipay.strokeWidth)
        tapAtCentre(vip.requireView().findViewById(R.id.card_wechat_pay))
        settle()
        assertEquals("WX", vip.selectedPaymentMethod)
        assertEquals(2, alipay.strokeWidth)
        // The benefits card shows its icons, and the visible ✕ closes the dialog
        listOf(R.id.iv_benefit_1, R.id.iv_benefit_3, R.id.iv_benefit_4_new, R.id.iv_benefit_5, R.id.iv_close)
            .forEach { assertNotNull(vip.requireView().findViewById<ImageView>(it).drawable) }
        // The visible close icon is tapped, and no VIP dialog may remain afterwards.
        tapAtCentre(vip.requireView().findViewById(R.id.iv_close))
        settle()
        assertTrue(fm.fragments.none { it is VipDialogFragment })
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun phoneBindingShowsItsPanelAndItsCancelReads() {
        newUser()
        tapAtCentre(openSettings().requireView().findViewById(R.id.layout_bind_phone))
        settle()
        val phone = shown<PhoneBindingDialogFragment>().requireView() as ViewGroup
        // The binding dialog's first child is taken as its panel.
        assertSolidPanel(phone.getChildAt(0))
        assertStandsOut(phone.findViewById(R.id.btn_cancel))
        // shown() infers PhoneBindingDialogFragment from requestCode's parameter type.
        requestCode(shown(), "13800000000")
        // The hint is checked only after a code has been sent.
        assertStandsOut(phone.findViewById(R.id.tv_hint))
    }

    /**
     * The night qualifier runs the same dialogs in dark mode.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp-night")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun settingsRecordInfoAboutAndPhoneBindingWordsReadAtNight() {
        newUser()
        val settings = openSettings()
        assertStandsOut(settings.requireView().findViewById<TextView>(R.id.btn_close))
        settings.row(R.id.layout_record_info)
        val info = fm.findFragmentByTag("RecordInfoDialog") as RecordInfoDialogFragment
        assertStandsOut(info.requireView().findViewById<TextView>(R.id.btn_close))
        // Each dialog is dismissed and settled before the next row is tapped, so shown and the
        // assertions act on the newly opened one.
        info.dismiss()
        settle()
        // a text button in the theme's primary, on the About panel
        settings.row(R.id.layout_app_version)
        val about = shown<AboutDialogFragment>()
        assertStandsOut(about.requireView().findViewById<TextView>(R.id.btn_close))
        about.dismiss()
        settle()
        tapAtCentre(settings.requireView().findViewById(R.id.layout_bind_phone))
        settle()
        // the agreement's words on the row the code paints #2A2A2A at night
        assertStandsOut(shown<PhoneBindingDialogFragment>().requireView().findViewById<TextView>(R.id.cb_agreement))
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aboutShowsItsPanel() {
        tapAtCentre(openSettings().requireView().findViewById(R.id.layout_app_version))
        settle()
        val about = shown<AboutDialogFragment>().requireView()
        assertSolidPanel(about.findViewById(R.id.main_container))
        assertStandsOut(about.findViewById(R.id.btn_close))
    }

    @Test
    fun vipRulesExpiredAccountIsNotVipAndAlipayPendingWaits() {
        newUser()
        // The stored account claims VIP but with an expiry date in the past, so the sheet must
        // show the non-VIP label.
        runBlocking { prefs.saveUserAccountInfo(account()!!.copy(vip = true, vipExpireDate = "2000-01-01")) }
        val settings = openSettings()
        assertEquals("开通", settings.requireView().findViewById<TextView>(R.id.tv_vip_status).text.toString())
        settings.row(R.id.layout_vip_center)
        // Result 8000 leaves the purchase button in its waiting text instead of ending the
        // payment.
        PaymentManager.getInstance(app).handleAlipayResult("8000", "")
        settle()
        assertEquals("支付确认中...", shown<VipDialogFragment>().requireView().findViewById<TextView>(R.id.btn_purchase).text.toString())
    }

    @Test
    fun job80_aboutShowsTheVersionAndRunsTheManualSync() {
        newUser()
        val settings = openSettings()
        // The sheet shows the version with a v prefix, while the About dialog shows it after a
        // label, both for 1.2.0.
        assertEquals("v1.2.0", settings.requireView().findViewById<TextView>(R.id.tv_app_version).text.toString())
        settings.row(R.id.layout_app_version)
        val about = shown<AboutDialogFragment>()
        assertEquals("版本 1.2.0", about.requireView().findViewById<TextView>(R.id.tv_app_version).text.toString())
        // The sync button asks for confirmation first; only accepting the alert starts the sync
        // whose toast is checked.
        about.requireView().findViewById<View>(R.id.btn_sync_data).performClick()
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertEquals("数据同步成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun job81_agreementRowOpensItsPage() {
        openSettings().row(R.id.layout_user_agreement)
        val page = (fm.findFragmentByTag("UserAgreementDialog") as WebViewDialogFragment).requireView().findViewById<WebView>(R.id.webview)
        // The WebView shadow records the last URL passed to load, with no network access.
        assertEquals("https://privacy.example/npc/EULA_zhcn.html", shadowOf(page).lastLoadedUrl)
    }
}
