/*
 * Hosts the app's bottom-bar navigation and keeps one cached instance of each tab page, showing
 * and hiding them inside a single container rather than replacing them. A tab change runs
 * selectTab, which saves the choice and recolours the bar through updateNavStyles, then
 * switchToFragment, which sets the window background and status bar for the incoming page and
 * commits a hide/add/show transaction. The status bar is re-applied from several lifecycle
 * callbacks according to currentFragment, and ProfileFragment is left to manage its own. Startup
 * also applies the theme, shows the privacy dialog or starts the SDKs and user system, and then
 * runs a cloud-to-local-to-cloud data merge that ends in a page refresh.
 */
package com.obvetro.grownup.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.bytedance.ads.convert.config.BDConvertConfig
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.obvetro.grownup.MyGrownApplication
import com.obvetro.grownup.R
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.preferences.UserPreferences
import com.obvetro.grownup.service.UserService
import com.obvetro.grownup.ui.celebration.CelebrationAnimationManager
import com.obvetro.grownup.ui.dashboard.DashboardFragment
import com.obvetro.grownup.ui.privacy.PrivacyAgreementDialogFragment
import com.obvetro.grownup.ui.profile.ProfileFragment
import com.obvetro.grownup.ui.record.RecordFragment
import com.obvetro.grownup.ui.reference.ReferenceFragment
import com.obvetro.grownup.ui.theme.ThemeManager
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.ui.tools.ToolsFragment
import com.obvetro.grownup.utils.StatusBarUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {

    companion object {
        // 使用类似HTML的点击反馈处理函数
        @JvmStatic fun animateScale(view: View, toScale: Float, duration: Long) {
            // Both animators start from the view's present scale, not from 1.0, so a release that
            // arrives mid-press continues from where the shrink stopped instead of jumping.
            // Example: pressed at 0.97 on the way to 0.95, a release animates 0.97 back to 1.0
            // over 100 ms. X and Y run together in one AnimatorSet so the view keeps its aspect
            // ratio.
            val scaleX = ObjectAnimator.ofFloat(view, "scaleX", view.scaleX, toScale)
            val scaleY = ObjectAnimator.ofFloat(view, "scaleY", view.scaleY, toScale)
            scaleX.duration = duration
            scaleY.duration = duration
            val animatorSet = AnimatorSet().apply {
                playTogether(scaleX, scaleY)
            }
            animatorSet.start()
        }
    }

    /**
     * The four side tabs are looked up once in onCreate; the lateinit checks in updateNavStyles
     * guard any call that comes before that.
     */
    private lateinit var navDashboard: LinearLayout
    private lateinit var navTools: LinearLayout
    private lateinit var navReference: LinearLayout
    private lateinit var navProfile: LinearLayout
    /**
     * The centre record button; it drives the record tab, while the nav_record frame only carries
     * the long-press handler.
     */
    private lateinit var fabAddRecord: FloatingActionButton

    /**
     * Private preferences named after this activity; the key last_selected_tab is written on every
     * selectTab and read once on a fresh start.
     */
    private lateinit var sharedPrefs: SharedPreferences
    /**
     * Receives the data-restored callback that leads to refreshProfileData, and serves the account
     * and sync calls of the user-system methods below.
     */
    internal lateinit var userService: UserService

    /**
     * Page instances are created lazily on their first visit and then reused, so each page keeps
     * its state while hidden. After recreation they are reassigned from the FragmentManager's
     * restored list in onCreate, not rebuilt.
     */
    internal var dashboardFragment: DashboardFragment? = null
    internal var toolsFragment: ToolsFragment? = null
    private var recordFragment: RecordFragment? = null
    internal var referenceFragment: ReferenceFragment? = null
    internal var profileFragment: ProfileFragment? = null

    /**
     * The page last passed to switchToFragment, or the restored visible page; it is null until the
     * first switch, and in that case restoreStatusBar does nothing.
     */
    var currentFragment: Fragment? = null
    private lateinit var themeManager: ThemeManager
    /**
     * Holds only the night bits of uiMode. 0 equals Configuration.UI_MODE_NIGHT_UNDEFINED, and
     * onResume treats 0 as having no earlier value to compare against.
     */
    private var lastUiMode: Int = 0 // 跟踪系统UI模式变化

    /**
     * Order matters: the layout must be inflated before the nav views are looked up, and
     * applyTheme and the first switch need those views. Tab touch handling, the first page, the
     * database flag, SDK startup and the user-status log are all wired here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // 初始化SharedPreferences
        sharedPrefs = getSharedPreferences("MainActivity", Context.MODE_PRIVATE)
        
        // 初始化用户服务并设置数据恢复监听器
        userService = UserService(this, UserPreferences(this))
        // The callback only refreshes pages that already exist; refreshProfileData skips any page
        // that is still null.
        userService.setOnDataRestored {
            println("🔄 [MainActivity] 收到数据恢复通知，更新首页数据")
            refreshProfileData()
        }

        // 初始化主题管理器
        themeManager = ThemeManager(this)

        // 设置深色模式（根据主题设置）
        if (themeManager.isFollowSystem()) {
            // setDefaultNightMode is process-wide, while applyTheme later sets the delegate's
            // local night mode from isNightMode alone, so this activity's own mode comes from that
            // local value.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        } else if (themeManager.isNightMode()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }

        // 记录当前系统深色模式状态
        lastUiMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        
        Log.d("MainActivity", "📱 初始系统深色模式状态: ${if (lastUiMode == Configuration.UI_MODE_NIGHT_YES) "深色" else "浅色"}")

        // 设置状态栏样式 - 使用透明状态栏，让Fragment自己控制背景和文字颜色
        StatusBarUtil.setStatusBarStyle(this, getColor(android.R.color.transparent), true)

        // 设置键盘布局监听器
        window.decorView.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            window.decorView.getWindowVisibleDisplayFrame(r)
            val screenHeight = window.decorView.rootView.height
            val keypadHeight = screenHeight - r.bottom

            // 键盘弹出时无需额外处理
            if (keypadHeight > screenHeight * 0.15) {
            }
        }
        // 状态栏初始设置将在applyTheme()中进行

        // 导航按钮初始化
        navDashboard = findViewById(R.id.nav_dashboard)
        navTools = findViewById(R.id.nav_tools)
        // The record tab has no selectable state in selectTab, so this lookup only exists for the
        // nav_record id used below.
        val navRecord = findViewById<FrameLayout>(R.id.nav_record)
        navReference = findViewById(R.id.nav_reference)
        navProfile = findViewById(R.id.nav_profile)
        fabAddRecord = findViewById(R.id.fab_add_record)

        // 统一的导航按钮点击反馈事件处理
        navDashboard.setOnTouchListener { v, event ->
            when (event.action) {
                // All five bar buttons share this pattern: shrink to 0.95 on press and restore to
                // 1.0 on release or cancel, over 100 ms each. Returning true consumes every event,
                // so no click listener on these views is reached. The tab switch happens on
                // ACTION_UP without checking whether the finger is still over the view.
                MotionEvent.ACTION_DOWN -> {
                    animateScale(v, 0.95f, 100)
                }
                // selectTab runs before switchToFragment so the bar colours, which read
                // selectedTabId, match the page being shown.
                MotionEvent.ACTION_UP -> {
                    animateScale(v, 1.0f, 100)
                    selectTab(R.id.nav_dashboard) // 选择首页标签
                    switchToFragment(getOrCreateDashboardFragment()) // 切换到首页
                }
                MotionEvent.ACTION_CANCEL -> {
                    animateScale(v, 1.0f, 100)
                }
            }
            // Consuming ACTION_DOWN is what makes the view receive the matching ACTION_UP or
            // ACTION_CANCEL.
            true
        }

        navTools.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    animateScale(v, 0.95f, 100)
                }
                MotionEvent.ACTION_UP -> {
                    animateScale(v, 1.0f, 100)
                    selectTab(R.id.nav_tools) // 选择工具标签
                    // Same lazy creation as the get-or-create helpers; a second tap reuses the
                    // existing instance, and switchToFragment neither hides nor re-adds it.
                    if (toolsFragment == null) {
                        toolsFragment = ToolsFragment()
                    }
                    switchToFragment(toolsFragment!!)
                }
                MotionEvent.ACTION_CANCEL -> {
                    animateScale(v, 1.0f, 100)
                }
            }
            true
        }

        // The centre button selects nav_record, which clears every side tab's selected state, and
        // opens the shared RecordFragment from getOrCreateRecordFragment.
        fabAddRecord.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    animateScale(v, 0.95f, 100)
                }
                MotionEvent.ACTION_UP -> {
                    animateScale(v, 1.0f, 100)
                    // 切换到记录页面
                    selectTab(R.id.nav_record) // 选择记录标签
                    switchToFragment(getOrCreateRecordFragment()) // 切换到记录页面
                }
                MotionEvent.ACTION_CANCEL -> {
                    animateScale(v, 1.0f, 100)
                }
            }
            true
        }

        navReference.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    animateScale(v, 0.95f, 100)
                }
                MotionEvent.ACTION_UP -> {
                    animateScale(v, 1.0f, 100)
                    selectTab(R.id.nav_reference) // 选择参考标签
                    // The reference tab is created inline here, while the fresh-start branch below
                    // goes through getOrCreateReferenceFragment; both fill the same field.
                    if (referenceFragment == null) {
                        referenceFragment = ReferenceFragment()
                    }
                    switchToFragment(referenceFragment!!)
                }
                MotionEvent.ACTION_CANCEL -> {
                    animateScale(v, 1.0f, 100)
                }
            }
            true
        }

        navProfile.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    animateScale(v, 0.95f, 100)
                }
                MotionEvent.ACTION_UP -> {
                    animateScale(v, 1.0f, 100)
                    selectTab(R.id.nav_profile) // 选择我的标签
                    // Created inline like the tools page, without a get-or-create helper.
                    if (profileFragment == null) {
                        profileFragment = ProfileFragment()
                    }
                    switchToFragment(profileFragment!!)
                }
                MotionEvent.ACTION_CANCEL -> {
                    animateScale(v, 1.0f, 100)
                }
            }
            true
        }

        // 长按记录进行测试（开发用）
        findViewById<FrameLayout>(R.id.nav_record).setOnLongClickListener {
            // A long press on the record frame runs the celebration animation with this activity.
            // The touch listener sits on the FAB, not on this frame, so the long press is not
            // consumed by it.
            CelebrationAnimationManager.getInstance().showCelebration(
                CelebrationAnimationManager.AnimationType.TRIANGLE,
                this@MainActivity
            )
            true
        }

        // 应用当前主题
        applyTheme()

        // 初始化第一个Fragment
        if (savedInstanceState == null) {
            // 恢复上次选择的tab
            val lastSelectedTab = sharedPrefs.getInt("last_selected_tab", R.id.nav_dashboard)
            // Only a fresh start picks a tab here. After recreation the FragmentManager restores
            // its own fragments, and the else branch below takes them back into the fragment
            // fields and currentFragment. Stored tab ids are resource ids,
            // which can differ between builds, so an unknown value falls through to the dashboard
            // default.
            if (lastSelectedTab == R.id.nav_dashboard) {
                // Each branch pairs selectTab with switchToFragment for the same page; selectTab
                // also re-saves the same id to preferences.
                selectTab(R.id.nav_dashboard)
                switchToFragment(getOrCreateDashboardFragment())
            } else if (lastSelectedTab == R.id.nav_tools) {
                selectTab(R.id.nav_tools)
                if (toolsFragment == null) {
                    toolsFragment = ToolsFragment()
                }
                switchToFragment(toolsFragment!!)
            } else if (lastSelectedTab == R.id.nav_record) {
                selectTab(R.id.nav_record)
                switchToFragment(getOrCreateRecordFragment())
            } else if (lastSelectedTab == R.id.nav_reference) {
                selectTab(R.id.nav_reference)
                switchToFragment(getOrCreateReferenceFragment())
            } else if (lastSelectedTab == R.id.nav_profile) {
                selectTab(R.id.nav_profile)
                if (profileFragment == null) {
                    profileFragment = ProfileFragment()
                }
                switchToFragment(profileFragment!!)
            } else {
                // 默认选择首页
                selectTab(R.id.nav_dashboard)
                switchToFragment(getOrCreateDashboardFragment())
            }
            // Logs the raw stored resource id, not a page name.
            println("恢复上次选择的tab: $lastSelectedTab")
        } else {
            // 重建后取回FragmentManager恢复的页面
            supportFragmentManager.fragments.forEach { restored ->
                when (restored) {
                    is DashboardFragment -> dashboardFragment = restored
                    is ToolsFragment -> toolsFragment = restored
                    is RecordFragment -> recordFragment = restored.also { it.recordSavedListener = GetOrCreateRecordListener(this@MainActivity) }
                    is ReferenceFragment -> referenceFragment = restored
                    is ProfileFragment -> profileFragment = restored
                    else -> return@forEach
                }
                // Only the page that was visible before recreation becomes current. Hidden pages
                // are still kept in their fields so later tab taps reuse them. Other fragment
                // types, such as the privacy dialog, are skipped by return@forEach and never
                // become current.
                if (!restored.isHidden) currentFragment = restored
            }
        }

        // 数据库初始化和默认分类创建
        lifecycleScope.launch(Dispatchers.IO) {
            // getDatabase is called on the IO dispatcher, so any database opening it triggers
            // stays off the main thread.
            val database = AppDatabase.getDatabase(this@MainActivity)

            // 检查是否已创建默认分类
            val prefs = getSharedPreferences("app_settings", MODE_PRIVATE)
            // The flag defaults to true when absent, so the first run writes false and every later
            // run skips the block.
            val isFirstRun = prefs.getBoolean("is_first_run_category", true)

            // There are no categories to create: the first run only records the flag, and a new
            // database is seeded by AppDatabase's onCreate callback alone. The toast below appears
            // on every launch.
            if (isFirstRun) {
                // apply() writes asynchronously, which is acceptable here because the flag is only
                // read at the next launch.
                prefs.edit().putBoolean("is_first_run_category", false).apply()
                println("默认分类创建完成")
            }

            // A Toast must be shown from the main thread, so the message is posted back from the
            // IO coroutine.
            runOnUiThread {
                val toastMessage = "数据库和分类初始化完成"
                Toast.makeText(this@MainActivity, toastMessage, Toast.LENGTH_SHORT).show()
                println(toastMessage)
            }
        }

        // 初始化第三方SDK（根据隐私政策要求）
        // 注意：需要在用户同意隐私协议后再初始化
        checkPrivacyAgreementAndInitSDK()
        
        // 检查用户系统状态
        lifecycleScope.launch {
            // Runs on lifecycleScope's main dispatcher; the suspend call inside decides its own
            // threading and catches its own failures.
            checkUserSystemStatus()
        }

        // 祝贺动画系统初始化
        CelebrationAnimationManager.getInstance().setActivity(this)
    }

    /**
     * 选中的tab ID
     */
    private var selectedTabId: Int = R.id.nav_dashboard

    /**
     * 检查用户系统状态（用于调试）
     */
    internal suspend fun checkUserSystemStatus() {
        // Debug-only logging at error level. A null account and any exception are both logged and
        // swallowed, so startup never fails here.
        try {
            val accountInfo = userService.getUserAccountInfo()
            if (accountInfo != null) {
                android.util.Log.e("MainActivity", "🎯 用户系统状态检查 - 用户信息已加载:")
                android.util.Log.e("MainActivity", "   用户ID: ${accountInfo.userId}")
                android.util.Log.e("MainActivity", "   昵称: '${accountInfo.nickName}'")
                android.util.Log.e("MainActivity", "   头像URL: '${accountInfo.headImgUrl}'")
                android.util.Log.e("MainActivity", "   VIP状态: ${accountInfo.vip}")
                android.util.Log.e("MainActivity", "   钻石数量: ${accountInfo.diamonds}")
            } else {
                android.util.Log.e("MainActivity", "⚠️ 用户系统状态检查 - 用户信息为空")
            }
        } catch (e: Exception) {
            android.util.Log.e("MainActivity", "❌ 检查用户系统状态时发生异常", e)
        }
    }

    /**
     * 选择tab并更新样式
     */
    fun selectTab(tabId: Int) {
        // 重置所有导航按钮的选中状态
        navDashboard.isSelected = false
        // Every tab is cleared first so exactly one side tab, or none, ends up selected.
        // nav_record matches no branch below, so selecting the record tab leaves all four side
        // tabs unselected while selectedTabId becomes nav_record.
        navTools.isSelected = false
        navReference.isSelected = false
        navProfile.isSelected = false

        // 设置被选中的tab
        when (tabId) {
            // selectedTabId, declared just above checkUserSystemStatus, starts at nav_dashboard
            // and is updated only through this method; updateNavStyles and applyTheme read it.
            R.id.nav_dashboard -> navDashboard.isSelected = true
            R.id.nav_tools -> navTools.isSelected = true
            R.id.nav_reference -> navReference.isSelected = true
            R.id.nav_profile -> navProfile.isSelected = true
        }

        // 更新选中tab ID
        selectedTabId = tabId

        // 更新导航栏样式
        updateNavStyles()

        // 保存选中状态
        sharedPrefs.edit().putInt("last_selected_tab", tabId).apply()
    }

    /**
     * 更新导航栏样式（HTML/CSS 风格美化）
     */
    private fun updateNavStyles() {
        // The colours are read fresh on each call, so a theme change takes effect on the next tab
        // switch or applyTheme.
        val primaryColor = ThemeUtils.getPrimaryColor(this)
        val isDarkMode = ThemeUtils.isNightModeEnabled(this)
        val isDashboardSelected = selectedTabId == R.id.nav_dashboard

        // ===== 获取导航栏背景 =====
        val bottomNav = findViewById<View>(R.id.bottom_navigation)

        // 导航栏背景 - 与 Dashboard 顶部紧密衔接
        if (bottomNav != null) {
            // The dashboard in light mode is the one case where the bar sits on the primary-dark
            // colour, so every icon and label below switches to white variants in that case.
            if (isDashboardSelected && !isDarkMode) {
                // 仪表盘且浅色模式：匹配 Dashboard 主色，无边框
                ThemeManager(this)
                // The bar uses primary-dark here, which matches the status bar colour applyTheme
                // sets in light mode.
                val dashboardPrimaryDark =
                    ThemeUtils.getPrimaryDarkColor(this)
                // In dark mode card_background_dark is used for every tab, including the
                // dashboard.
                bottomNav.setBackgroundColor(dashboardPrimaryDark)
            } else if (isDarkMode) {
                // 深色模式：使用主题深色背景
                bottomNav.setBackgroundColor(getColor(R.color.card_background_dark))
            } else {
                // 其他浅色模式：白色背景
                bottomNav.setBackgroundColor(Color.WHITE)
            }
        }

        // ===== 辅助函数：创建圆形背景 =====
        fun createCircleBackground(color: Int): GradientDrawable {
            // Keeps the colour's RGB and forces alpha to 26 of 255, about 10 percent. Example: an
            // opaque primary 0xFF6200EE becomes 0x1A6200EE, a faint oval behind the icon.
            val alpha26 = Color.argb(26, Color.red(color), Color.green(color), Color.blue(color))
            val drawable = GradientDrawable()
            drawable.shape = GradientDrawable.OVAL
            drawable.setColor(alpha26)
            return drawable
        }

        // ===== 首页 (Dashboard) =====
        if (::navDashboard.isInitialized) {
            // Each tab section looks up its container, icon and label by id and null-checks each
            // result, so a layout without one of them simply skips that part.
            val dashboardIconContainer = navDashboard.findViewById<FrameLayout>(R.id.icon_dashboard_container)
            val dashboardIcon = navDashboard.findViewById<ImageView>(R.id.icon_dashboard)
            val dashboardText = navDashboard.findViewById<TextView>(R.id.text_dashboard)

            // When the dashboard tab is selected, selectedTabId is nav_dashboard, so the inner
            // condition below comes down to light versus dark mode.
            if (navDashboard.isSelected) {
                // 选中状态
                if (isDashboardSelected && !isDarkMode) {
                    // 仪表盘且浅色模式：使用白色半透明背景圆圈
                    if (dashboardIconContainer != null) {
                        // 使用白色背景（alpha 0.1 = 26）
                        val alpha26 = Color.argb((255 * 0.1f).toInt().coerceIn(0, 255), Color.red(Color.WHITE), Color.green(Color.WHITE), Color.blue(Color.WHITE))
                        // 255 * 0.1f is 25.5, and toInt truncates it to 25, so this circle is
                        // white at alpha 25.
                        val drawable = GradientDrawable()
                        drawable.shape = GradientDrawable.OVAL
                        drawable.setColor(alpha26)
                        dashboardIconContainer.background = drawable
                    }
                } else {
                    // 非仪表盘或深色模式：使用项目主色
                    if (dashboardIconContainer != null) {
                        // The dark-mode case: the dashboard gets the same primary-tinted circle as
                        // the other tabs.
                        dashboardIconContainer.background = createCircleBackground(primaryColor)
                    }
                }

                // 仪表盘且浅色模式且选中：使用白色，否则使用主色
                if (isDashboardSelected && !isDarkMode) {
                    // A white icon on the primary-dark bar; otherwise the primary colour on a
                    // white or dark card bar.
                    dashboardIcon?.setColorFilter(Color.WHITE)
                } else {
                    dashboardIcon?.setColorFilter(primaryColor)
                }
            } else {
                // 未选中 - 移除背景圆圈
                dashboardIconContainer?.background = null
                // 仪表盘且浅色模式：使用白色标识，否则根据主题模式动态调整
                if (isDashboardSelected && !isDarkMode) {
                    // Alpha 128 is half-transparent white, used for unselected tabs on the
                    // primary-dark bar.
                    dashboardIcon?.setColorFilter(Color.argb(128, 255, 255, 255))  // 白色透明
                } else {
                    // Unselected tabs elsewhere use gray on the dark bar and #333333 on the white
                    // bar.
                    dashboardIcon?.setColorFilter(if (isDarkMode) Color.GRAY else Color.parseColor("#333333"))
                }
            }
            // 仪表盘且浅色模式：使用白色标识，否则根据主题模式动态调整
            if (isDashboardSelected && !isDarkMode) {
                // The label follows the same three cases as the icon: the dashboard light bar,
                // dark mode, and other light pages.
                dashboardText?.setTextColor(if (navDashboard.isSelected) Color.WHITE else Color.argb(128, 255, 255, 255))
            } else if (isDarkMode) {
                dashboardText?.setTextColor(if (navDashboard.isSelected) primaryColor else Color.GRAY)
            } else {
                dashboardText?.setTextColor(if (navDashboard.isSelected) primaryColor else Color.parseColor("#333333"))
            }
        }

        // ===== 工具箱 (Tools) =====
        if (::navTools.isInitialized) {
            // The tools, reference and profile sections share one pattern. When selected they
            // always use the primary circle and colour, because the dashboard-light case cannot
            // hold while another tab is selected.
            val toolsIconContainer = navTools.findViewById<FrameLayout>(R.id.icon_tools_container)
            val toolsIcon = navTools.findViewById<ImageView>(R.id.icon_tools)
            val toolsText = navTools.findViewById<TextView>(R.id.text_tools)

            // Selection comes from the view's isSelected, which selectTab sets just before calling
            // this method.
            if (navTools.isSelected) {
                // 选中状态 - 显示背景圆圈，使用主色
                toolsIconContainer?.background = createCircleBackground(primaryColor)
                toolsIcon?.setColorFilter(primaryColor)
            } else {
                // 未选中 - 移除背景圆圈
                toolsIconContainer?.background = null
                // 仪表盘且浅色模式：使用白色标识，否则根据主题模式动态调整
                if (isDashboardSelected && !isDarkMode) {
                    // When the dashboard is current in light mode, the other tabs dim to
                    // half-transparent white.
                    toolsIcon?.setColorFilter(Color.argb(128, 255, 255, 255))  // 白色透明
                } else {
                    toolsIcon?.setColorFilter(if (isDarkMode) Color.GRAY else Color.parseColor("#333333"))
                }
            }
            // 仪表盘且浅色模式：使用白色标识，否则根据主题模式动态调整
            if (isDashboardSelected && !isDarkMode) {
                // A selected tools tab cannot meet this condition, so in practice this branch
                // picks the dimmed white.
                toolsText?.setTextColor(if (navTools.isSelected) Color.WHITE else Color.argb(128, 255, 255, 255))
            } else if (isDarkMode) {
                toolsText?.setTextColor(if (navTools.isSelected) primaryColor else Color.GRAY)
            } else {
                toolsText?.setTextColor(if (navTools.isSelected) primaryColor else Color.parseColor("#333333"))
            }
        }

        // ===== 参考 (Reference) =====
        if (::navReference.isInitialized) {
            // The same logic as the tools section, applied to the reference tab's views.
            val referenceIconContainer = navReference.findViewById<FrameLayout>(R.id.icon_reference_container)
            val referenceIcon = navReference.findViewById<ImageView>(R.id.icon_reference)
            val referenceText = navReference.findViewById<TextView>(R.id.text_reference)

            if (navReference.isSelected) {
                // 选中状态 - 显示背景圆圈，使用主色
                referenceIconContainer?.background = createCircleBackground(primaryColor)
                referenceIcon?.setColorFilter(primaryColor)
            } else {
                // 未选中 - 移除背景圆圈
                referenceIconContainer?.background = null
                // 仪表盘且浅色模式：使用白色标识，否则根据主题模式动态调整
                if (isDashboardSelected && !isDarkMode) {
                    referenceIcon?.setColorFilter(Color.argb(128, 255, 255, 255))  // 白色透明
                } else {
                    referenceIcon?.setColorFilter(if (isDarkMode) Color.GRAY else Color.parseColor("#333333"))
                }
            }
            // 仪表盘且浅色模式：使用白色标识，否则根据主题模式动态调整
            if (isDashboardSelected && !isDarkMode) {
                referenceText?.setTextColor(if (navReference.isSelected) Color.WHITE else Color.argb(128, 255, 255, 255))
            } else if (isDarkMode) {
                referenceText?.setTextColor(if (navReference.isSelected) primaryColor else Color.GRAY)
            } else {
                referenceText?.setTextColor(if (navReference.isSelected) primaryColor else Color.parseColor("#333333"))
            }
        }

        // ===== 我的 (Profile) =====
        if (::navProfile.isInitialized) {
            // The same logic as the tools section, applied to the profile tab's views.
            val profileIconContainer = navProfile.findViewById<FrameLayout>(R.id.icon_profile_container)
            val profileIcon = navProfile.findViewById<ImageView>(R.id.icon_profile)
            val profileText = navProfile.findViewById<TextView>(R.id.text_profile)

            if (navProfile.isSelected) {
                // 选中状态 - 显示背景圆圈，使用主色
                profileIconContainer?.background = createCircleBackground(primaryColor)
                profileIcon?.setColorFilter(primaryColor)
            } else {
                // 未选中 - 移除背景圆圈
                profileIconContainer?.background = null
                // 仪表盘且浅色模式：使用白色标识，否则根据主题模式动态调整
                if (isDashboardSelected && !isDarkMode) {
                    profileIcon?.setColorFilter(Color.argb(128, 255, 255, 255))  // 白色透明
                } else {
                    profileIcon?.setColorFilter(if (isDarkMode) Color.GRAY else Color.parseColor("#333333"))
                }
            }
            // 仪表盘且浅色模式：使用白色标识，否则根据主题模式动态调整
            if (isDashboardSelected && !isDarkMode) {
                profileText?.setTextColor(if (navProfile.isSelected) Color.WHITE else Color.argb(128, 255, 255, 255))
            } else if (isDarkMode) {
                profileText?.setTextColor(if (navProfile.isSelected) primaryColor else Color.GRAY)
            } else {
                profileText?.setTextColor(if (navProfile.isSelected) primaryColor else Color.parseColor("#333333"))
            }
        }

        // ===== 中间记录按钮 =====
        if (::fabAddRecord.isInitialized) {
            // The FAB has no selected state; only the dashboard-light condition changes its
            // colours.
            fabAddRecord.apply {
                // Inverted colours keep the button visible on the primary-dark bar: a white fill
                // with a primary-dark icon, otherwise a primary fill with a white icon.
                if (isDashboardSelected && !isDarkMode) {
                    // 仪表盘且浅色模式：白色按钮、主题色图标
                    backgroundTintList =
                        ColorStateList.valueOf(Color.WHITE)
                    imageTintList =
                        ColorStateList.valueOf(ThemeUtils.getPrimaryDarkColor(this@MainActivity))
                } else {
                    // 其他模式：主题色按钮、白色图标
                    backgroundTintList = ColorStateList.valueOf(primaryColor)
                    imageTintList = ColorStateList.valueOf(Color.WHITE)
                }
            }
        }
    }

    /**
     * A fresh ThemeManager is built so the current saved theme is read, not a value cached in the
     * field. The steps run in this order: night mode, window bars, content views, nav bar, then
     * each existing page.
     */
    private fun applyTheme() {
        val currentThemeManager = ThemeManager(this)
        val isDarkMode = currentThemeManager.isNightMode()
        // localNightMode only affects this activity's delegate and overrides the process default
        // set in onCreate.
        if (isDarkMode) {
            delegate.localNightMode = AppCompatDelegate.MODE_NIGHT_YES
        } else {
            delegate.localNightMode = AppCompatDelegate.MODE_NIGHT_NO
        }
        val themeColor = currentThemeManager.getThemeColor()
        // parseColor throws IllegalArgumentException on a string it cannot parse, and nothing here
        // catches it.
        val primaryColor = Color.parseColor(themeColor.primaryColor)
        val primaryDarkColor = Color.parseColor(themeColor.primaryDarkColor)

        // 应用系统状态栏样式
        window?.let { window ->
            // 系统状态栏背景统一采用主题深色
            val statusBarColor = if (isDarkMode) {
                // Each RGB channel is scaled by 0.6 and alpha is kept. Example: primary-dark (255,
                // 120, 40) becomes (153, 72, 24). The coerceIn calls only guard the range, since
                // scaling by 0.6 cannot exceed 255.
                val darkenFactor = 0.6f // 深色模式下再降一点亮度，避免过白
                Color.argb(
                    Color.alpha(primaryDarkColor),
                    (Color.red(primaryDarkColor) * darkenFactor).toInt().coerceIn(0, 255),
                    (Color.green(primaryDarkColor) * darkenFactor).toInt().coerceIn(0, 255),
                    (Color.blue(primaryDarkColor) * darkenFactor).toInt().coerceIn(0, 255)
                )
            } else {
                // 浅色模式直接使用主题深色
                primaryDarkColor
            }

            // Set directly on the window; the later StatusBarUtil calls from the lifecycle
            // callbacks may overwrite this colour.
            window.statusBarColor = statusBarColor
            
            // 根据模式设置导航栏背景色
            if (isDarkMode) {
                // 深色模式使用纯黑色
                window.navigationBarColor = Color.BLACK
            } else {
                // 浅色模式使用白色
                window.navigationBarColor = Color.WHITE
            }

            // 根据状态栏背景色决定图标颜色
            window.decorView?.let { decorView ->
                val lightIcons = if (isDarkMode) {
                    // 深色模式背景为深色，强制使用白色图标
                    decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                } else {
                    // 浅色模式根据主题深色的亮度决定图标颜色
                    if (!ThemeUtils.isDarkColor(primaryDarkColor)) {
                        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR asks for dark status icons, so it is set
                        // only when primary-dark is a light colour. The other flags in
                        // systemUiVisibility are kept by the or and and-not masks.
                        decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    } else {
                        decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                    }
                }
                // In dark mode the flag is always cleared, giving light icons on the darkened bar.
                decorView.systemUiVisibility = lightIcons
            }
        }

        // 应用主题到所有视图
        val contentView = window?.decorView?.findViewById<ViewGroup>(android.R.id.content)
        // Recolours the whole content tree, including the nav bar and any attached pages, before
        // the nav-specific pass below.
        contentView?.let {
            ThemeUtils.applyThemeToView(it, primaryColor, primaryDarkColor, isDarkMode)
        }

        // 更新底部导航栏样式
        updateNavStyles()

        // 更新所有Fragment的主题

        dashboardFragment?.let { 
            // Only dashboard, record and profile get this pass; the tools and reference pages are
            // reached only through the content-view pass above.
            ThemeUtils.applyThemeToFragment(it)
            it.applyTheme() 
        }
        recordFragment?.let { 
            ThemeUtils.applyThemeToFragment(it)
            it.applyTheme() 
        }
        profileFragment?.let { fragment ->
            // 确保 ProfileFragment 也应用了当前主题
            ThemeUtils.applyThemeToFragment(fragment)

            // 再应用个人页特有的样式
            val fragmentView = fragment.view
            // The profile styling needs the page's view, so it is skipped until the page has
            // created one.
            if (fragmentView != null) {
                fragment.applyProfileTheme(fragmentView)
            }

            // When profile is the current tab, its theme is applied a second time together with
            // its layout, and then the status bar mode is chosen.
            if (selectedTabId == R.id.nav_profile) {
                val fragmentViewForStatus = fragment.view
                if (fragmentViewForStatus != null) {
                    fragment.applyProfileTheme(fragmentViewForStatus)
                    fragment.applyProfileLayout(fragmentViewForStatus)
                }

                // 根据视图位置设置状态栏
                if (fragment.scrollContent != null && fragment.fixedHeader != null) {
                    // A scroll offset above 150 px, or a visible fixed header, gives a transparent
                    // status bar. Only an unscrolled page with a hidden header gets the solid bar.
                    // Example: scrollY 40 with a visible header still gives transparent.
                    val scrollY = fragment.scrollContent!!.scrollY
                    val window = fragment.activity?.window

                    if (window != null) {
                        // Tried in order, so the 150 px test wins before the header check.
                        if (scrollY > 150) {
                            fragment.setTransparentStatusBar(window)
                        } else if (fragment.fixedHeader!!.visibility == View.VISIBLE) {
                            fragment.setTransparentStatusBar(window)
                        } else {
                            fragment.setSolidStatusBar(window)
                        }
                    }
                }
            }
        }

        Log.d("MainActivity", "主题已应用")
    }

    /**
     * 切换Fragment显示（优化版本）
     */
    internal fun switchToFragment(fragment: Fragment) {
        // The window styling runs before the transaction commits, so the bar colours change
        // slightly ahead of the page becoming visible.
        println("🔄 [MainActivity] 切换到Fragment: ${fragment::class.simpleName}")
        
        // 根据不同的Fragment设置状态栏背景色
        when (fragment) {
            is ProfileFragment -> {
                // ProfileFragment - 使用主色背景
                val profileThemeManager = ThemeManager(this)
                // #121212 is used for the decor background in dark mode; in light mode it takes
                // the theme's primary colour, which shows behind the transparent status bar.
                val isDarkMode = profileThemeManager.isNightMode()
                if (isDarkMode) {
                    // 深色模式使用深色背景
                    window.decorView.setBackgroundColor(Color.parseColor("#121212"))
                } else {
                    // 浅色模式使用主色背景
                    val primaryColor = profileThemeManager.getThemeColor().primaryColor
                    // The primary colour string is parsed each time, with no caching.
                    window.decorView.setBackgroundColor(Color.parseColor(primaryColor))
                }
                
                // Reading statusBarColor avoids repeating the StatusBarUtil call. Any exception is
                // only printed, and the page switch continues.
                try {
                    // 状态栏已经透明时避免重复设置
                    if (window.statusBarColor == android.graphics.Color.TRANSPARENT) {
                        println("🔧 [MainActivity] 状态栏已经是透明，跳过设置")
                    } else {
                        // 如果状态栏不是透明，才设置为透明
                        StatusBarUtil.setStatusBarStyle(
                            this,
                            android.graphics.Color.TRANSPARENT,
                            false  // 传入false，不自动适配文字颜色
                        )
                        println("🔧 [MainActivity] 为ProfileFragment设置透明状态栏")
                    }
                } catch (e: Exception) {
                    println("❌ [MainActivity] 设置ProfileFragment透明状态栏失败: ${e.message}")
                }
                
                println("🎨 [MainActivity] 设置ProfileFragment背景+透明状态栏")
            }
            is DashboardFragment -> {
                // DashboardFragment - 使用主色背景
                val isDarkMode = themeManager.isNightMode()
                // Same background rule as the profile page, but using the themeManager field
                // created in onCreate.
                if (isDarkMode) {
                    // 深色模式使用深色背景
                    window.decorView.setBackgroundColor(Color.parseColor("#121212"))
                } else {
                    // 浅色模式使用主色背景
                    val primaryColor = themeManager.getThemeColor().primaryColor
                    // setDashboardStatusBar applies the bar now and again 100 ms and 300 ms later.
                    window.decorView.setBackgroundColor(Color.parseColor(primaryColor))
                }
                // 使用专用方法设置Dashboard状态栏，并延迟重新设置
                setDashboardStatusBar()
                
                println("🎨 [MainActivity] DashboardFragment使用主题色背景")
            }
            is ToolsFragment, is ReferenceFragment -> {
                // 这些Fragment使用布局定义的背景，状态栏需要重新设置
                // 使用专用方法设置状态栏，并延迟重新设置
                setDashboardStatusBar()
                println("🎨 [MainActivity] ToolsFragment/ReferenceFragment使用布局定义的背景")
            }
            else -> {
                // 其他Fragment使用普通的默认设置
                setDefaultStatusBar()
                println("🎨 [MainActivity] 其他Fragment使用布局定义的背景")
            }
        }
        
        // The outgoing fragment is hidden, so it keeps its view and view models; it is added
        // only on its first visit and shown on the next.
        val transaction = supportFragmentManager.beginTransaction()
        
        // 清除原有的动画设置
        transaction.setCustomAnimations(0, 0, 0, 0)

        // 隐藏当前Fragment（如果存在；再次点按当前标签时不隐藏它）
        currentFragment?.takeIf { it !== fragment }?.let {
            // The outgoing page is hidden rather than removed, so its view stays alive. Tapping
            // the current tab again skips the hide, so the page is not hidden and then re-shown in
            // the same transaction.
            transaction.hide(it)
        }

        // 添加新Fragment（如果未添加过）
        if (!fragment.isAdded) {
            // isAdded becomes true only once the transaction has run. commit() is asynchronous, so
            // add is skipped only on later visits.
            transaction.add(R.id.fragment_container, fragment)
        }

        // 显示新Fragment
        transaction.show(fragment)

        // 提交事务
        transaction.commit()

        // 更新当前Fragment引用
        currentFragment = fragment
    }

    /**
     * 当配置发生变化时调用（如系统深色模式切换、横竖屏变化等）
     * 用于重新应用当前Fragment对应的状态栏设置
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        // Reached only for configuration changes the activity handles without recreation; the
        // status bar is reapplied for currentFragment.
        super.onConfigurationChanged(newConfig)
        
        println("🔄 [MainActivity] onConfigurationChanged")
        
        // 恢复状态栏设置
        restoreStatusBar()
    }
    
    /**
     * Called after onStart, so the status bar set during onStart is applied again here from the
     * restored current page.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        
        // This runs only when recreating from saved state. currentFragment then holds the
        // restored visible fragment that onCreate picked up, so restoreStatusBar reapplies its
        // status bar.
        println("🔄 [MainActivity] onRestoreInstanceState 被调用 - 最早的恢复时机")
        
        // 最早的恢复时机
        restoreStatusBar()
    }
    
    /**
     * 恢复状态栏设置 - 重新应用当前Fragment对应的状态栏样式
     */
    private fun restoreStatusBar() {
        // 重新应用当前Fragment对应的状态栏设置
        currentFragment?.let { fragment ->
            when (fragment) {
                is ProfileFragment -> {
                    // ProfileFragment 有自己的状态栏管理，不需要在这里处理
                    println("📱 [MainActivity] 恢复ProfileFragment状态栏（让其自己处理）")
                }
                is DashboardFragment -> {
                    // DashboardFragment - 强制设置状态栏为主色背景和白色文字
                    println("📱 [MainActivity] 恢复DashboardFragment状态栏（强制设置紫色背景+白色文字）")
                    // For the dashboard this gives three applications: immediately, at 100 ms and
                    // at 300 ms.
                    setDashboardStatusBar()
                }
                else -> {
                    // 其他Fragment - 强制设置状态栏为主色背景和白色文字
                    println("📱 [MainActivity] 恢复其他Fragment状态栏（强制设置紫色背景+白色文字）")
                    // Tools and Reference fall into this branch, so here they get
                    // setDefaultStatusBar, which sets the same status colour as
                    // applyStatusBarColor but leaves the navigation bar alone and schedules no
                    // repeats.
                    setDefaultStatusBar()
                }
            }
        }
    }
    
    /**
     * 设置默认状态栏样式
     */
    private fun setDefaultStatusBar() {
        // The dark status bar is #1E1E1E, otherwise the primary colour. false tells StatusBarUtil
        // not to pick the text colour itself.
        val isDarkMode = ThemeManager(this).isNightMode()
        val themeColor = ThemeUtils.getPrimaryColor(this)
        val statusBarColor = if (isDarkMode) {
            Color.parseColor("#1E1E1E")
        } else {
            themeColor
        }
        StatusBarUtil.setStatusBarStyle(this, statusBarColor, false)
        println("🔧 [MainActivity] 设置其他Fragment状态栏")
    }

    /**
     * Runs after onStart on every return to the foreground. The payment flag is cleared, a system
     * night-mode change may schedule recreation, and the status bar is reapplied.
     */
    override fun onResume() {
        super.onResume()
        println("🔄 [MainActivity] onResume 被调用，当前Fragment: ${currentFragment?.javaClass?.simpleName}")
        
        // 检查是否是从微信支付返回的
        intent?.getBooleanExtra("from_payment", false)?.let { fromPayment ->
            if (fromPayment) {
                // Removing the extra means later resumes with the same Intent no longer see the
                // flag.
                println("💰 [MainActivity] 从微信支付返回，清除Intent标记")
                // 清除Intent标记
                intent?.removeExtra("from_payment")
            }
        }

        // 检测系统深色模式变化（当主题为跟随系统时）
        if (themeManager.isFollowSystem()) {
            // Only checked when the theme follows the system; a fixed light or dark choice ignores
            // system changes here.
            val currentUiMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            
            // 如果系统深色模式发生变化
            if (lastUiMode != 0 && lastUiMode != currentUiMode) {
                // The change is logged as dark or light for each side, where anything other than
                // UI_MODE_NIGHT_YES counts as light.
                Log.d("MainActivity", "🌓 检测到系统深色模式变化: ${if (lastUiMode == Configuration.UI_MODE_NIGHT_YES) "深色" else "浅色"} → ${if (currentUiMode == Configuration.UI_MODE_NIGHT_YES) "深色" else "浅色"}，准备重启应用")
                
                // 更新 lastUiMode 并重启应用
                lastUiMode = currentUiMode
                
                // 延迟重启避免异常，让 onResume 完成
                Handler(Looper.getMainLooper()).postDelayed({
                    // recreate() is posted 100 ms later on the main looper, so this onResume
                    // finishes first. The status bar restore below still runs before the
                    // recreation.
                    recreate()
                }, 100)
            }
            
            // Stored on every resume in follow-system mode, so the next comparison uses the latest
            // value even when no change was found.
            lastUiMode = currentUiMode
        }

        // 根据当前Fragment恢复对应的状态栏设置
        when (val fragment = currentFragment) {
            is ProfileFragment -> {
                // ProfileFragment 有自己的状态栏管理，不需要在这里处理
                println("📱 [MainActivity] 跳过ProfileFragment状态栏设置，让其自己处理")
            }
            else -> {
                // 其他Fragment - 直接设置状态栏背景色和文字颜色
                restoreStatusBar()
            }
        }
    }
    
    /**
     * Runs before onResume and onRestoreInstanceState. On a fresh start currentFragment was
     * already set in onCreate, so the bar can be set this early. restoreStatusBar also skips
     * ProfileFragment on its own.
     */
    override fun onStart() {
        super.onStart()
        
        println("🔄 [MainActivity] onStart 被调用，当前Fragment: ${currentFragment?.javaClass?.simpleName}")
        
        // 更早的时机尝试恢复状态栏（在onResume之前）
        when (val fragment = currentFragment) {
            is ProfileFragment -> {
                // ProfileFragment 有自己的状态栏管理，不需要在这里处理
                println("📱 [MainActivity] 跳过ProfileFragment状态栏设置，让其自己处理")
            }
            else -> {
                // 其他Fragment - 直接设置状态栏背景色和文字颜色
                restoreStatusBar()
            }
        }
    }
    
    /**
     * Only gaining focus does anything, such as after a dialog or the notification shade closes;
     * losing focus is just logged.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        
        println("🔄 [MainActivity] onWindowFocusChanged: hasFocus=$hasFocus")
        
        if (hasFocus) {
            // 窗口获得焦点时立即尝试重新应用状态栏
            when (val fragment = currentFragment) {
                is ProfileFragment -> {
                    // ProfileFragment 有自己的状态栏管理，不需要在这里处理
                    println("📱 [MainActivity] 窗口焦点变化，跳过ProfileFragment状态栏设置，让其自己处理")
                }
                else -> {
                    // 其他Fragment - 直接设置状态栏背景色和文字颜色
                    println("👁️ [MainActivity] 窗口获得焦点，立即恢复状态栏")
                    // For the dashboard this schedules applications at 0, 100 and 300 ms.
                    restoreStatusBar()

                    // 如果是Dashboard，进行特别处理
                    if (fragment is DashboardFragment) {
                        // 延迟再次确保状态栏正确
                        Handler(Looper.getMainLooper()).postDelayed({
                            // The second restore at 500 ms adds three more, at 500, 600 and 800 ms
                            // after focus.
                            restoreStatusBar()
                        }, 500)
                    }
                }
            }
        }
    }

    /**
     * 应用状态栏颜色
     */
    internal fun applyStatusBarColor() {
        // Sets the status bar to #1E1E1E in dark mode or the primary colour in light mode, then
        // gives the system navigation bar the same colour. Exceptions are printed and swallowed
        // because this also runs from delayed Handler posts.
        try {
            val isDarkMode = ThemeManager(this).isNightMode()
            val themeColor = ThemeUtils.getPrimaryColor(this)
            ThemeUtils.getPrimaryDarkColor(this)

            // isNightMode is read from a fresh ThemeManager, so a theme change made elsewhere is
            // seen on the next delayed call.
            val statusBarColor = if (isDarkMode) {
                Color.parseColor("#1E1E1E")
            } else {
                themeColor
            }

            // 使用主题色作为状态栏背景
            StatusBarUtil.setStatusBarStyle(this, statusBarColor, false)
            
            // 设置导航栏颜色为主题色
            window.navigationBarColor = statusBarColor

            println("🔧 [MainActivity] 应用状态栏设置完成")
        } catch (e: Exception) {
            println("❌ [MainActivity] 设置状态栏失败: ${e.message}")
            e.printStackTrace()
        }
    }
    
    /**
     * 设置Dashboard状态栏样式，并在100ms和300ms后重新设置
     */
    private fun setDashboardStatusBar() {
        // Both posts are queued at the same moment, so they fire 100 ms and 300 ms after this
        // call, not 100 ms and 400 ms. The Handler posts are not cancelled if the activity goes
        // away or another page takes over first.
        println("🔧 [MainActivity] 开始设置DashboardFragment状态栏")
        
        // 应用状态栏颜色
        applyStatusBarColor()
        
        // 延迟100ms再次应用状态栏颜色，确保在UI完全就绪后设置
        Handler(Looper.getMainLooper()).postDelayed({
            // Repeats the same colour; it sets the bar again after later layout or system changes
            // may have reset it.
            applyStatusBarColor()
        }, 100)
        
        // 再延迟200ms再次应用，确保状态栏设置生效
        Handler(Looper.getMainLooper()).postDelayed({
            // The second delay counts from the call, 200 ms after the first repeat.
            applyStatusBarColor()
        }, 300)
    }
    
    /**
     * 检查隐私协议并决定是否初始化SDK
     * 用户同意前不初始化第三方SDK
     */
    private fun checkPrivacyAgreementAndInitSDK() {
        // The agreement flag lives in app_settings, the same store as the first-run category flag;
        // it is only read here.
        val prefs = getSharedPreferences("app_settings", Context.MODE_PRIVATE)
        val isPrivacyAgreed = prefs.getBoolean("privacy_agreement_accepted", false)

        // Without agreement no SDK or user-system setup starts here; PrivacyAgreedListener
        // receives the dialog result.
        if (!isPrivacyAgreed) {
            // 用户未同意过隐私政策，显示弹窗
            println("首次启动，显示隐私协议同意弹窗")
            // After recreation the FragmentManager restores the dialog under its tag. Reusing it
            // avoids showing a second dialog, and the listener is set again because the restored
            // instance does not carry it.
            val restoredDialog = supportFragmentManager.findFragmentByTag("PrivacyAgreementDialog") as? PrivacyAgreementDialogFragment
            if (restoredDialog != null) {
                restoredDialog.agreementListener = PrivacyAgreedListener(this)
            } else {
                val dialog = PrivacyAgreementDialogFragment()
                dialog.agreementListener = PrivacyAgreedListener(this)
                // The tag used here must match the lookup above.
                dialog.show(supportFragmentManager, "PrivacyAgreementDialog")
            }
        } else {
            // 用户已同意，直接初始化SDK
            println("用户已同意隐私协议，直接初始化用户系统")
            // The SDKs start before the user system, and initializeUserSystem runs in a coroutine
            // after this method returns.
            initThirdPartySdks()
            // SDK初始化完成后再初始化用户系统
            lifecycleScope.launch {
                initializeUserSystem()
            }
        }
    }

    /**
     * 初始化第三方SDK
     * 仅在用户同意隐私政策后调用
     */
    internal fun initThirdPartySdks() {
        // Each SDK sits in its own try block, so a failure in the first does not stop the second.
        // The closing log line prints whether or not either one failed.
        println("🚀 [ThirdParty] 开始初始化第三方SDK (用户已同意隐私政策)")
        
        // 1. 初始化友盟SDK
        try {
            // Reaches the application singleton; setup runs on the main thread within onCreate or
            // the agreement callback.
            MyGrownApplication.instance.initUmengSDK()
        } catch (e: Exception) {
            Log.e("MainActivity", "❌ [Umeng] 初始化异常", e)
            println("❌ [Umeng] 初始化异常: ${e.message}")
            e.printStackTrace()
        }

        // 2. 初始化巨量引擎SDK（广告转化追踪）
        try {
            println("🚀 [ByteDance] 开始初始化巨量引擎融合归因SDK (AppID: YOUR_APP_ID)")

            // 使用融合归因SDK配置，支持OAID获取
            val bdConvertConfig = BDConvertConfig().apply {
                // 自动发送defaultLaunch
                setAutoSendLaunchEvent(true)

                // 开启log
                setEnableLog(true)

                // 是否开启app activate和app terminate时长追踪
                setPlaySessionEnable(true)

                // 开启OAID获取
                setEnableOAID(true)

                // 自定义OAID获取回调
                setCustomOaidCallback(object : com.bytedance.ads.convert.download.ICustomOaidCallback {
                    // Retries 0, 1 and 2 perform a lookup; retry 3 or more returns null at once.
                    override fun getOaid(context: Context?, retry: Int): String? {
                        println("🚀 [ByteDance OAID] 尝试获取OAID，重试次数: $retry")

                        // 在后台线程获取OAID
                        return if (retry < 3) {
                            // result is written by the worker thread and read after join(), which
                            // makes the write visible to the caller.
                            var result: String? = null
                            val thread = Thread {
                                result = com.bytedance.ads.convert.utils.BDConvertUtils.getValueSync(
                                    context,
                                    com.bytedance.ads.convert.common.Constants.PARAM_OAID,
                                    com.bytedance.ads.convert.common.Constants.SP_OAID_KEY
                                )
                            }
                            thread.start()
                            // join() blocks the calling thread until the lookup finishes, so the
                            // callback returns synchronously to the SDK even though the work runs
                            // on another thread.
                            thread.join() // 等待线程完成
                            result
                        } else {
                            // 3次失败，取消获取
                            null
                        }
                    }
                })

                // 自定义获取Android ID回调
                setCustomAndroidIDCallback(object : com.bytedance.ads.convert.download.ICustomAndroidIDCallback {
                    // A null context gives a null content resolver argument; the value comes from
                    // the platform settings provider with the ANDROID_ID key.
                    override fun getAndroidID(context: Context?): String? {
                        return android.provider.Settings.System.getString(
                            context?.contentResolver,
                            android.provider.Settings.Secure.ANDROID_ID
                        )
                    }
                })
            }

            // 在后台线程初始化SDK（BDConvert.init runs off the main thread, and its outcome is only logged）
            Thread(ActivityTask(9, this, bdConvertConfig)).start()
        } catch (e: Exception) {
            Log.e("MainActivity", "❌ [ByteDance] 初始化异常", e)
            println("❌ [ByteDance] 初始化异常: ${e.message}")
            e.printStackTrace()
        }
        
        // Printed right after starting the init thread, so the background initialisation may still
        // be running.
        println("✅ [ThirdParty] 所有第三方SDK初始化完成")
    }
    
    /**
     * 初始化用户系统
     * 在应用启动时调用，支持服务器ID同步逻辑
     */
    internal suspend fun initializeUserSystem() {
        // Account setup runs first, then the account is read back, and the merge is started only
        // when a user id exists. Any exception is printed and swallowed, so a failed setup leaves
        // the app running without sync.
        try {
            println("🚀 [MainActivity] 开始初始化用户系统")
            
            // 直接调用 initializeUser，它会自动从服务器获取用户ID
            initializeUserSystemSteps()
            // A null account and a null userId are treated the same and skip the merge.
            val userId = userService.getUserAccountInfo()?.userId
            
            // The merge launches its own coroutine, so this method returns before the sync is
            // done.
            if (userId != null) {
                println("✅ [MainActivity] 用户系统初始化成功，用户ID: $userId")
                
                // 初始化成功后，执行双向合并（先拉取云端加载到本地，再同步本地到云端）
                restoreAndMergeDataFromServer()
            } else {
                // userId 为 null，跳过后续同步步骤
                println("⚠️ [MainActivity] 用户系统初始化未成功，跳过数据同步")
                // The explicit return only ends the method early; no cleanup follows.
                return
            }
        } catch (e: Exception) {
            println("❌ [MainActivity] 初始化用户系统失败: ${e.message}")
            e.printStackTrace()
        }
    }
    
    /**
     * 恢复并合并服务器和本地数据
     * 策略：[云端] -> [本地] -> [云端]
     * 先下载云端数据，合并到本地数据库，再将本地数据（含合并结果）同步回云端，确保双向一致性。
     */
    internal fun restoreAndMergeDataFromServer() {
        // Work runs on lifecycleScope, so it is cancelled if the activity is destroyed and
        // restarts with the next activity's initializeUserSystem.
        Log.d("MainActivity", "🚀 [MainActivity] 执行数据双向合并...")
        // Restore is awaited before syncing, so local data already holds the merged cloud records
        // when it is pushed back.
        lifecycleScope.launch {
            try {
                println("🔄 [MainActivity] 开始双向数据合并重载...")
                
                // 第一步：拉取云端数据
                val result = userService.restoreDataFromServer()
                // Any non-null result counts as success; its contents are not examined.
                val restoreSuccess = result != null
                
                if (restoreSuccess) {
                    println("✅ [MainActivity] 云端数据拉取完成")
                } else {
                    println("⚠️ [MainActivity] 云端数据拉取完成（无数据或部分失败）")
                }
                
                // 第二步：同步本地数据到云端（无论云端是否拉取成功，都应执行保证本地数据在云端存在）
                val syncSuccess = userService.syncLocalData()
                // The sync runs whether or not the restore succeeded, so local records reach the
                // cloud even when the download fails.
                if (syncSuccess) {
                    println("✅ [MainActivity] 本地数据同步到云端完成")
                } else {
                    println("⚠️ [MainActivity] 本地数据同步到云端失败（数据可能已在本地，云端覆盖可能不完整）")
                }

                // One success of the two is enough to refresh the pages. If both fail, only a log
                // line is written.
                if (restoreSuccess || syncSuccess) {
                    println("✅ [MainActivity] 双向数据合并成功，正在刷新UI")
                    refreshProfileData()
                } else {
                    println("❌ [MainActivity] 双向数据合并均失败")
                }
            } catch (e: Exception) {
                println("❌ [MainActivity] 双向数据合并过程发生异常: ${e.message}")
                e.printStackTrace()
            }
        }
    }
    
    /**
     * 刷新我的页面和首页数据
     */
    internal fun refreshProfileData() {
        // Refreshes only pages that exist. Profile gets a deferred flag when not yet added, while
        // the dashboard has no deferred path.
        println("🔄 [MainActivity] refreshProfileData() 被调用")
        val profile = profileFragment
        if (profile != null) {
            println("🔄 [MainActivity] ProfileFragment存在: isAdded=${profile.isAdded}, isVisible=${profile.isVisible}")
            // isAdded is false between switchToFragment's commit() and the transaction actually
            // running, so a page created but not yet attached gets the flag instead.
            if (profile.isAdded) {
                profile.refreshData()
                println("🔄 [MainActivity] 立即刷新我的页面数据")
            } else {
                // 未添加时先标记，等页面显示后再刷新
                profile.needsRefresh = true
                // needsRefresh is only set here; clearing and acting on it is left to
                // ProfileFragment.
                println("标记我的页面需要刷新")
                println("🔄 [MainActivity] ProfileFragment未添加，标记需要刷新")
            }
        } else {
            println("🔄 [MainActivity] ProfileFragment为null，无法刷新")
        }
        val dashboard = dashboardFragment
        if (dashboard != null) {
            println("🔄 [MainActivity] DashboardFragment存在: isAdded=${dashboard.isAdded}, isVisible=${dashboard.isVisible}")
            // An existing but unattached dashboard is skipped without any later retry.
            if (dashboard.isAdded) {
                dashboard.refreshData()
                println("🔄 [MainActivity] 立即刷新首页数据")
                return
            }
            // Both dashboard branches return, so the final log line is reached only when
            // dashboardFragment is null.
            println("🔄 [MainActivity] DashboardFragment未添加，无法刷新")
            return
        }
        println("🔄 [MainActivity] DashboardFragment为null，无法刷新")
    }
    
    /**
     * 获取或创建DashboardFragment
     */
    internal fun getOrCreateDashboardFragment(): DashboardFragment {
        // Lazy creation: the first call builds the page and later calls return the same instance
        // until recreation reassigns it.
        if (dashboardFragment == null) {
            dashboardFragment = DashboardFragment()
        }
        return dashboardFragment!!
    }
    
    /** Opens the bottom-bar tab with this id; any other id (e.g. nav_achievement) opens the profile. */
    fun switchToTab(tabId: Int) {
        // Maps dashboard to 1, tools to 2, record to 3 and reference to 4. Any other id, including
        // nav_profile, has index -1 and becomes 5.
        val index = listOf(R.id.nav_dashboard, R.id.nav_tools, R.id.nav_record, R.id.nav_reference).indexOf(tabId)
        // The action is built and invoked at once, with no retained reference.
        TabNavigationAction(this, if (index < 0) 5 else index + 1).invoke()
    }

    /**
     * 获取或创建RecordFragment
     */
    fun getOrCreateRecordFragment(): RecordFragment {
        // The record listener is attached only when the page is created here. After recreation
        // onCreate attaches a new GetOrCreateRecordListener to the restored instance.
        if (recordFragment == null) {
            println("🔄 [MainActivity] 创建新的RecordFragment")
            recordFragment = RecordFragment()
            // Reused instances keep whatever listener they already had, including
            // NavigateRecordListener from navigateToRecordPageWithAttribute.
            recordFragment!!.recordSavedListener = GetOrCreateRecordListener(this)
        } else {
            println("🔄 [MainActivity] 复用现有的RecordFragment")
        }
        return recordFragment!!
    }
    
    /** Opens the record tab on a new RecordFragment with this dimension preselected. */
    fun navigateToRecordPageWithAttribute(attributeType: AttributeType) {
        // The old page is kept so it can be removed only after the new one is shown. Example: with
        // record page A current, B is created, A is hidden and B added in one transaction, then A
        // is removed in a second one.
        val oldRecordFragment = recordFragment
        // A new instance is always built, so the preselected attribute is read from fresh
        // arguments. The serializable key preselected_attribute must match what RecordFragment
        // reads.
        recordFragment = RecordFragment().apply {
            arguments = Bundle().apply { putSerializable("preselected_attribute", attributeType) }
            recordSavedListener = NavigateRecordListener(this@MainActivity)
        }
        // Selecting nav_record clears every side tab and stores nav_record as the last tab.
        selectTab(R.id.nav_record)
        switchToFragment(recordFragment!!)
        // Only an attached old page is removed. An old page still waiting in an uncommitted add is
        // just dropped from the field.
        oldRecordFragment?.takeIf { it.isAdded }?.let {
            supportFragmentManager.beginTransaction().remove(it).commit()
        }
    }

    /**
     * 获取或创建ReferenceFragment
     */
    fun getOrCreateReferenceFragment(): ReferenceFragment {
        // Same lazy pattern as the dashboard helper; the tab handler and the fresh-start branch
        // share this instance.
        if (referenceFragment == null) {
            referenceFragment = ReferenceFragment()
        }
        return referenceFragment!!
    }
}
