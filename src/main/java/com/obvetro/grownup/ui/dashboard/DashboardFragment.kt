/*
 * Shows the main dashboard screen. It builds repositories from the app database, binds the header
 * (character GIF, level text, EXP bar, equipped title, daily quote) and hosts a ViewPager2 of
 * attribute, skill and task pages that is tied to a TabLayout through inflated custom tab views.
 * Attribute data arrives from DashboardViewModel's LiveData and level data from
 * UserLevelRepository; skill and task counts loaded in a coroutine are pushed into the attributes
 * page's adapter. The pager's onFragmentCreated callback fills the three page fields, and
 * userLevel decides both the page count and which tabs are drawn locked. Theme colors are applied
 * in onViewCreated and again from onResume through several delayed Handler posts, and a companion
 * WeakReference lets other screens reload the counts.
 */
package com.obvetro.grownup.ui.dashboard

import java.lang.ref.WeakReference
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.google.android.material.card.MaterialCardView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.obvetro.grownup.R
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.UserAttribute
import com.obvetro.grownup.data.model.UserLevel
import com.obvetro.grownup.data.preferences.UserPreferences
import com.obvetro.grownup.data.repository.AttributeTitleRepository
import com.obvetro.grownup.data.repository.SkillRepository
import com.obvetro.grownup.data.repository.TaskRepository
import com.obvetro.grownup.data.repository.TitleRepository
import com.obvetro.grownup.data.repository.UserLevelRepository
import com.obvetro.grownup.service.DataSyncService
import com.obvetro.grownup.ui.MainActivity
import com.obvetro.grownup.ui.guide.WelcomeGuideDialogFragment
import com.obvetro.grownup.ui.theme.ThemeManager
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.AttributeOrderManager
import com.obvetro.grownup.utils.BreathingAnimationHelper
import com.obvetro.grownup.utils.DailyQuoteManager
import com.obvetro.grownup.utils.InteractiveGuideHelper
import com.obvetro.grownup.utils.StatusBarUtil
import com.obvetro.grownup.utils.TouchAnimationHelper
import kotlinx.coroutines.launch

/**
 * Repositories and most views are lateinit fields assigned in onViewCreated. Any method that reads
 * them earlier throws UninitializedPropertyAccessException, which is why the theming code checks
 * isInitialized before touching some of them.
 */
class DashboardFragment : Fragment() {

    // === 核心组件 ===
    internal val viewModel: DashboardViewModel by viewModels {
        // The viewModels delegate keeps the model scoped to this fragment. DashboardViewModel takes
        // a UserAttributeRepository, which DashboardDeferredAction kind 2's factory builds.
        DashboardDeferredAction(this, 2).invoke() as ViewModelProvider.Factory
    }

    // === UI组件 (使用lateinit避免重复findViewById) ===
    private lateinit var pagerAdapter: DashboardPagerAdapter
    /**
     * adjustViewPagerHeight sets its height to the measured height of the current page, so the
     * pager is only as tall as one page's content inside the NestedScrollView.
     */
    internal lateinit var viewPager: ViewPager2
    internal lateinit var tabLayout: TabLayout
    private lateinit var nestedScrollView: NestedScrollView

    // 页面Fragment引用（延迟初始化）
    internal var attributesTabFragment: AttributesTabFragment? = null
    /**
     * These page fields stay null until the adapter creates the page and are set back to null in
     * recreateViewPagerAdapter. Every reader uses ?., so a page that does not exist yet is simply
     * skipped.
     */
    internal var skillsTabFragment: SkillsTabFragment? = null
    internal var tasksTabFragment: TasksTabFragment? = null

    // === 核心组件（直接实例化）===
    internal lateinit var titleRepository: TitleRepository
    internal lateinit var attributeTitleRepository: AttributeTitleRepository
    /**
     * Its LiveData is observed in observeViewModel and drives the level text, the EXP bar, the tab
     * locks and the titles.
     */
    internal lateinit var userLevelRepository: UserLevelRepository
    internal lateinit var skillRepository: SkillRepository  // 技能仓库
    internal lateinit var taskRepository: TaskRepository  // 任务仓库
    /**
     * sortAttributes reads the saved order from it on every call, so a new order takes effect as
     * soon as it is saved.
     */
    private lateinit var attributeOrderManager: AttributeOrderManager  // 维度顺序管理器
    internal lateinit var dailyQuoteManager: DailyQuoteManager  // 每日语录管理器


    // === 复用的UI组件 ===
    private var headerContainer: FrameLayout? = null
    private lateinit var contentContainer: LinearLayout
    /**
     * Shows one of two raw GIFs chosen by a saved index. A tap swaps the GIF and saves the new
     * index.
     */
    internal lateinit var characterAnimation: ImageView
    /**
     * Nullable, unlike the other header views, so callers reach it through ?. or let.
     */
    internal var userLevelText: TextView? = null
    internal var expValueText: TextView? = null
    /**
     * Its progressDrawable is rebuilt on every theme pass, and its progress is animated by
     * animateExpProgress.
     */
    internal lateinit var expProgressBar: ProgressBar
    /**
     * Set to white text on every theme pass. A touch on it opens the title tab in MainActivity.
     */
    internal lateinit var tvCurrentTitleName: TextView

    // === Tab呼吸动画相关 ===
    internal var skillTabAnimator: ValueAnimator? = null
    /**
     * Both animators are started by startSkillTabGuide and startTaskTabGuide and cancelled in
     * onDestroyView, so they do not keep running on tab views that belong to a destroyed view.
     */
    internal var taskTabAnimator: ValueAnimator? = null

    // === 欢迎引导状态 ===
    internal var welcomeGuideShowing = false  // 标记欢迎引导是否正在显示

    /**
     * Starts at 1, so until level data arrives the skills and tasks tabs are drawn locked. The
     * adapter reads this value through its tabCountProvider lambda each time it asks for the
     * count, not once at construction.
     */
    internal var userLevel = 1

    // === 工作状态 ===
    internal var pendingDailyQuote = true
    /**
     * Keyed by tab position. setupCustomTab overwrites the entry each time it inflates a tab view,
     * and recreateViewPagerAdapter clears the whole map before the tabs are rebuilt.
     */
    internal val tabViews = mutableMapOf<Int, View>()

    /**
     * Only inflates the layout. All lookups and wiring wait for onViewCreated, when the view
     * exists.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // 使用新的布局
        return inflater.inflate(R.layout.fragment_dashboard_new, container, false)
    }

    /**
     * The order of steps matters. Repositories and lateinit views are assigned first, because
     * applyTheme, setupViewPager, observeViewModel and loadSkillAndTaskCounts read them.
     * setupTabLayout runs after setupViewPager because the mediator needs the adapter to be set.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Registered first so refreshDashboardIfNeeded can reach this instance. onDestroyView
        // clears it only while it still points here, so a newer dashboard's reference is not
        // dropped by an older one.
        current = WeakReference(this)
        // 初始化仓库
        val database = AppDatabase.getDatabase(requireContext())
        // The single DataSyncService built here is shared by the skill, task and level
        // repositories. The title repositories get only their DAOs.
        val userPreferences = UserPreferences(requireContext())
        val dataSyncService = DataSyncService(requireContext(), userPreferences)
        skillRepository = SkillRepository(database.skillDao(), dataSyncService)
        taskRepository = TaskRepository(database.taskDao(), database.subTaskDao(), dataSyncService)
        userLevelRepository = UserLevelRepository(database.userLevelDao(), dataSyncService)
        // 初始化称号系统仓库
        titleRepository = TitleRepository(database.titleDao())
        attributeTitleRepository = AttributeTitleRepository(database.attributeTitleDao())
        // Both managers take the fragment's context, so they must be built after attachment, as
        // they are here in onViewCreated.
        attributeOrderManager = AttributeOrderManager(requireContext())  // 初始化维度顺序管理器
        dailyQuoteManager = DailyQuoteManager(requireContext())  // 初始化每日语录管理器

        // 初始化UI组件
        val rootCoordinator = view.findViewById<CoordinatorLayout>(R.id.root_coordinator)
        // headerContainer is nullable and filled by findViewById. The theming step skips it when
        // the layout has no such view.
        headerContainer = view.findViewById(R.id.header_container)
        contentContainer = view.findViewById(R.id.content_container)
        characterAnimation = view.findViewById(R.id.character_animation)

        tabLayout = view.findViewById(R.id.tab_layout)
        nestedScrollView = view.findViewById(R.id.nested_scroll_view)
        // viewPager must be assigned before setupViewPager, onResume and the theme code run,
        // because they read currentItem without an initialization check.
        viewPager = view.findViewById(R.id.view_pager)

        userLevelText = view.findViewById(R.id.tv_user_level)
        expValueText = view.findViewById(R.id.tv_exp_progress)
        expProgressBar = view.findViewById(R.id.progress_exp)
        tvCurrentTitleName = view.findViewById(R.id.tv_current_title_name)  // 初始化已装备称号显示

        // 初始化GIF动画（使用人物GIF）
        try {
            // characterIndex is a var captured by the click listener below. Each tap flips the
            // in-memory value and saves it, so a stored value other than 0 or 1 turns into 0 on
            // the first tap.
            val themeManager = ThemeManager(requireContext())
            var characterIndex = themeManager.preferences.getInt("character_animation_index", 0)
            // 索引0为第1个人物，其余为第2个人物
            val characterResourceId = if (characterIndex == 0) {
                R.raw.character_animation
            } else {
                R.raw.character_animation_2
            }

            // Glide.with(this) binds the load to this fragment's lifecycle, so a GIF still loading
            // is dropped when the fragment is destroyed.
            Glide.with(this)
                .asGif()
                .load(characterResourceId)
                .into(characterAnimation)

            println("✅ 人物GIF动画已加载，当前索引: $characterIndex")

            // 点击人物切换形象并保存选择
            characterAnimation.setOnClickListener {
                // Toggles between 0 and 1: for example 0 becomes 1, and 1 or any other value
                // becomes 0.
                characterIndex = if (characterIndex == 0) 1 else 0
                // apply() writes to disk asynchronously. The next tap reads the captured in-memory
                // index, so it does not wait for the write.
                themeManager.preferences.edit().putInt("character_animation_index", characterIndex).apply()
                val newResourceId = if (characterIndex == 0) {
                    R.raw.character_animation
                } else {
                    R.raw.character_animation_2
                }
                Glide.with(this)
                    .asGif()
                    .load(newResourceId)
                    .into(characterAnimation)
            }
        } catch (e: Exception) {
            // Any failure in preference access or the Glide setup is only logged. The character
            // view then has no GIF and no click listener.
            println("❌ 人物GIF动画加载失败: ${e.message}")
            e.printStackTrace()
        }

        // 设置称号点击监听（跳转到称号系统Tab）
        TouchAnimationHelper.bindTouchListener(tvCurrentTitleName) {
            println("========== 点击称号，跳转到称号系统Tab ==========")
            // The outer catch covers the MainActivity cast and switchToTab, and a failure there
            // shows a toast. A scroll failure is caught by the inner block, so navigation still
            // goes ahead.
            try {
                // 通过 MainActivity 切换到称号系统Tab
                val mainActivity = requireActivity() as MainActivity

                // The same id is used to look up the activity's tab view for scrolling and is
                // passed to switchToTab.
                val tabId = R.id.nav_achievement

                // 尝试滚动到目标Tab
                try {
                    // Looked up on the activity, not on this fragment's view. If either view is
                    // missing, only the scroll is skipped.
                    val scrollView = requireActivity().findViewById<android.widget.HorizontalScrollView>(R.id.tab_scroll_view)
                    val tab = requireActivity().findViewById<View>(tabId)
                    if (scrollView != null && tab != null) {
                        // Centres the tab in the scroller. For example, tab.left 600 with scroll
                        // width 400 and tab width 100 gives 600 - 150 = 450. A tab near the start
                        // gives a negative value, which is clamped to 0.
                        val scrollX = tab.left - (scrollView.width - tab.width) / 2
                        scrollView.smoothScrollTo(scrollX.coerceAtLeast(0), 0)
                        println("========== 已滚动到称号系统Tab位置 ==========")
                    }
                } catch (e: Exception) {
                    println("⚠️ 滚动Tab失败（不影响导航）: ${e.message}")
                }

                // 切换Fragment
                mainActivity.switchToTab(tabId)

                println("========== 已切换到称号系统Tab ==========")

            } catch (e: Exception) {
                println("❌ 跳转到称号系统失败: ${e.message}")
                e.printStackTrace()
                android.widget.Toast.makeText(requireContext(), "跳转失败: ${e.message}", android.widget.Toast.LENGTH_SHORT).show()
            }
        }
        println("称号点击监听器已设置(含触摸动画)")

        // 点击等级：显示称号阶梯（当前称号、下一称号与等级进度）
        userLevelText?.let { levelView ->
            TouchAnimationHelper.bindTouchListener(levelView) { DashboardDeferredAction(this, 3).invoke() }
        }

        // 初始化装备的称号显示
        setupTitleSystem()

        // Made visible before any level data arrives, so it shows the layout's starting progress
        // until the level observer animates it.
        expProgressBar.visibility = View.VISIBLE

        // 设置每日语录文本点击监听
        val dailyQuoteText = view.findViewById<TextView>(R.id.tv_daily_quote)
        // Fills the quote line now. It is filled again 100 ms later at the end of this method and
        // from showDailyQuoteOrGuide, and each call re-reads DailyQuoteManager.getTodayQuote().
        updateDailyQuoteText()
        // Tapping the quote opens the dialog without the typewriter effect. The automatic daily
        // showing uses the effect.
        TouchAnimationHelper.bindTouchListener(dailyQuoteText) {
            showDailyQuoteDialog(false)
        }

        // 延迟检查每日语录（在页面加载完成后）
        Handler(Looper.getMainLooper()).postDelayed({
            // The posted block can run after the view has been destroyed. These checks skip it
            // then, because showDailyQuoteOrGuide calls requireContext.
            if (isAdded && this@DashboardFragment.view != null) {
                showDailyQuoteOrGuide()
            }
        }, 500)

        // 立即设置主题色渐变背景，解决顶部露白问题
        context?.let { ctx ->
            val primaryColor = ThemeUtils.getPrimaryColor(ctx)
            val isNightMode = ThemeUtils.isNightModeEnabled(ctx)
            println("🎨 [setupViews] 立即设置背景，主题色: ${String.format("#%06X", 0xFFFFFF and primaryColor)}")
            // Each channel is scaled by 0.8 and truncated. For example, (76, 175, 80) becomes (60,
            // 140, 64).
            val darkerColor = Color.rgb(
                (Color.red(primaryColor) * 0.8f).toInt(),
                (Color.green(primaryColor) * 0.8f).toInt(),
                (Color.blue(primaryColor) * 0.8f).toInt()
            )
            // Night mode ignores the theme color and uses two fixed greys. updateNewLayoutTheme
            // builds the same gradient again when applyTheme runs further down.
            val gradientColors = if (isNightMode) {
                intArrayOf(Color.parseColor("#2A2A2A"), Color.parseColor("#1E1E1E"))
            } else {
                intArrayOf(primaryColor, darkerColor)
            }
            val t2GradientDrawable = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                gradientColors
            )
            nestedScrollView.background = t2GradientDrawable
            println("✅ [setupViews] NestedScrollView背景已设置为主题色渐变")
        }

        println("新首页布局初始化完成")

        // 应用主题
        applyTheme()

        // 应用Fragment级别的主题设置
        ThemeUtils.applyThemeToFragment(this)

        // 初始化Tab布局和ViewPager2
        setupViewPager()
        // Must come after setupViewPager, because TabLayoutMediator.attach requires
        // viewPager.adapter to be set.
        setupTabLayout()

        // 观察数据变化
        observeViewModel()

        // 加载数据
        viewModel.loadData()

        // 初始化加载技能和任务数量统计
        loadSkillAndTaskCounts()

        // 延迟更新显示（确保主题色等已初始化）
        Handler(Looper.getMainLooper()).postDelayed({
            // 更新内容
            updateDailyQuoteText()
        }, 100)
    }

    /**
     * Cancels the breathing animators and drops the static reference while the view still exists.
     * The animator fields keep their cancelled instances.
     */
    override fun onDestroyView() {
        // 停止Tab呼吸动画
        skillTabAnimator?.cancel()
        taskTabAnimator?.cancel()
        if (current?.get() === this) current = null
        super.onDestroyView()
    }

    /**
     * Reapplies the theme and status bar at once, then queues Handler posts at 50, 100, 200, 300,
     * 500 and 600 ms. These posts are not tied to the view lifecycle, so each one runs even if the
     * user leaves the screen first.
     */
    override fun onResume() {
        super.onResume()
        println("📱 [DashboardFragment] onResume 开始")

        // 设置Activity窗口背景为透明，确保主题色能显示
        activity?.window?.decorView?.setBackgroundColor(Color.TRANSPARENT)

        // 每次Fragment可见时都重新应用主题
        applyTheme()

        // 同步TabLayout颜色
        val currentPosition = viewPager.currentItem
        // The pager may have changed pages while the fragment was paused, so the tab pills are
        // recoloured from its current item.
        updateTabColors(tabLayout, currentPosition)
        println("🎨 [DashboardFragment] onResume - 同步Tab颜色，当前位置: $currentPosition")

        // Runs now and again from the 100 ms post below.
        updateStatusBar()

        // 延迟再次确保背景透明（解决ViewPager2子Fragment可能覆盖背景的问题）
        Handler(Looper.getMainLooper()).postDelayed({
            // A second pass that clears the window background 50 ms later, after the child pages
            // have had time to draw.
            activity?.window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
        }, 50)

        // 延迟检查语录显示状态
        Handler(Looper.getMainLooper()).postDelayed({
            if (!pendingDailyQuote) {
                println("📄 没有待显示的语录或已显示过")
            }
        }, 200)

        // 延迟重新应用主题背景（解决异步加载可能导致的颜色丢失）
        Handler(Looper.getMainLooper()).postDelayed({
            println("⏰ 延迟后重新抓取并设置所有区域背景色")
            // Repeats the full theme pass, including the notifyDataSetChanged on each tab adapter,
            // 500 ms after resume.
            applyTheme()
        }, 500)

        // 延迟刷新维度数据，确保Fragment已经附加到Activity
        Handler(Looper.getMainLooper()).postDelayed({
            println("🔄 延迟重新加载维度数据")

            if (::viewPager.isInitialized) {
                val currentTab = viewPager.currentItem
                println("📊 当前Tab: $currentTab (0=维度, 1=技能, 2=任务)")
            }

            // A list in which every attribute is at level 1 with 0 EXP also takes the reload path,
            // so a user with no progress reloads on every resume. Any other list is pushed to the
            // attributes page through refreshAttributesData.
            val currentData = viewModel.attributes.value
            if (currentData.isNullOrEmpty() || currentData.all { it.currentLevel == 1 && it.currentExp == 0 }) {
                println("🔄 重新加载维度数据")
                viewModel.loadData()
            } else {
                // 尝试刷新Fragment
                refreshAttributesData()
            }
        }, 300)

        // 刷新状态栏（页面恢复显示时）
        Handler(Looper.getMainLooper()).postDelayed({
            // A second status bar pass 100 ms after resume, after the one made directly in
            // onResume.
            updateStatusBar()
        }, 100)

        // 延迟刷新成就页面，等待Tab切换动画完成
        Handler(Looper.getMainLooper()).postDelayed({
            println("🏆 刷新成就页面")
        }, 600)
    }

    // === 分离的组件初始化方法 ===

    private fun setupViewPager() {
        // 1. 初始化Fragment适配器
        // Locked tabs are LockedTabFragment pages, so TabFragmentRegistrar keeps a field only
        // when the class matches; the tab count is the user level (skills at 2, tasks at 3).
        pagerAdapter = DashboardPagerAdapter(
            activity = requireActivity(),
            onFragmentCreated = TabFragmentRegistrar(this, 0),
            tabCountProvider = { userLevel }
        )

        // 2. 设置ViewPager2基本配置
        viewPager.adapter = pagerAdapter
        // With three pages, a limit of 3 keeps every page alive. adjustViewPagerHeight can then
        // measure any page, and the page fields stay set for theme refreshes after the user swipes
        // away.
        viewPager.offscreenPageLimit = 3  // 预加载全部3个页面，避免切换时等待
        viewPager.isUserInputEnabled = true

        // 监听ViewPager2布局完成，然后调整高度
        viewPager.post {
            // post waits for the pager's first layout, when viewPager.width is non-zero.
            // adjustViewPagerHeight uses that width as the exact measure width.
            adjustViewPagerHeight()
        }

        println("🎯 [ViewPager2初始化] offscreenPageLimit=${viewPager.offscreenPageLimit}, isUserInputEnabled=${viewPager.isUserInputEnabled}")

        // 3. 设置为维度Tab（position=0）
        viewPager.setCurrentItem(0, false)
        // The page is set without smooth scrolling, so no page-change animation plays on first
        // show.
        println("🎯 [setupTabLayout] 设置初始位置为维度Tab: 0")
    }

    /**
     * Adds two tab-selected listeners and two page callbacks. Inline ones handle colors, search
     * icons and logging, and the DashboardTabSelectedListener and TabPageChangeCallback instances
     * are also called for each event.
     */
    private fun setupTabLayout() {
        // The mediator is built now but only attached in the post below. Until then the TabLayout
        // has no tabs.
        val mediator = TabLayoutMediator(
            tabLayout,
            viewPager
        ) { tab, position ->
            setupCustomTab(tab, position)
        }

        // 等待ViewPager2布局完成后再关联TabLayout
        viewPager.post {
            // attach() calls setupCustomTab for each position, which draws every tab as
            // unselected. The updateTabColors call right after it puts the pill on the current
            // tab.
            mediator.attach()
            updateTabColors(tabLayout, viewPager.currentItem)
        }

        // 监听Tab选中事件
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab falls back to position 0.
                val position = tab?.position ?: 0
                val tabText = when (position) {
                    0 -> "维度"
                    1 -> "技能"
                    2 -> "任务"
                    else -> ""
                }
                println("🔧 [TabClick] Tab $position ($tabText) 被点击")

                // 立即更新自定义Tab的颜色
                updateTabColors(tabLayout, position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // In this inline listener only reselection and page changes show the search icon. A
            // plain selection only recolours the tabs.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                val position = tab?.position ?: 0

                // 只保留当前页面的搜索图标
                updateSearchIconVisibility(position)
            }
        })
        // Added after the inline listener. Both receive every tab event.
        tabLayout.addOnTabSelectedListener(DashboardTabSelectedListener(this))

        // 监听ViewPager2页面切换事件
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                val tabText = when (position) {
                    0 -> "维度"
                    1 -> "技能"
                    2 -> "任务"
                    else -> ""
                }
                println("🎯 [PageChange] 切换到 Tab $position ($tabText)")
                // Swiping changes pages without tapping a tab, so the search icon is moved here as
                // well.
                updateSearchIconVisibility(position)
            }
        })
        viewPager.registerOnPageChangeCallback(TabPageChangeCallback(this))

        // 确保维度Tab（第0个）显示选中状态
        viewPager.post {
            // Posts run in queue order, so this runs after the mediator attach above. It forces
            // the pill onto position 0 whatever the current item is.
            updateTabColors(tabLayout, 0)
            println("🎨 [TabLayout] 强制刷新维度Tab选中状态")
        }

        viewPager.post {
            // A second height adjustment after the tabs are attached, following the one queued in
            // setupViewPager.
            adjustViewPagerHeight()
        }
    }

    /**
     * 创建自定义Tab视图（文字、图标、搜索图标和背景容器）
     */
    internal fun setupCustomTab(tab: TabLayout.Tab, position: Int) {
        // TabLayoutMediator calls this for each position whenever it rebuilds the tabs, including
        // after recreateViewPagerAdapter. A position above 2 gets an empty title and keeps the
        // layout's default icon.
        val tabTitle = when (position) {
            0 -> "维度"
            1 -> "技能"
            2 -> "任务"
            else -> ""
        }
        // Inflated with a null parent, so the root's layout_ attributes are ignored. TabLayout
        // gives the view its own params when it is set as customView.
        val customView = LayoutInflater.from(requireContext()).inflate(R.layout.custom_tab_layout, null)
        val tabText = customView.findViewById<TextView>(R.id.tab_text)
        val tabIcon = customView.findViewById<ImageView>(R.id.tab_icon)
        val searchIcon = customView.findViewById<ImageView>(R.id.search_icon)
        val tabBackgroundContainer = customView.findViewById<LinearLayout>(R.id.tab_background_container)

        tabText.text = tabTitle
        when (position) {
            0 -> {
                tabIcon.setImageResource(R.drawable.ic_tab_attributes)
                tabIcon.visibility = View.VISIBLE
            }
            1 -> {
                tabIcon.setImageResource(R.drawable.ic_tab_skills)
                tabIcon.visibility = View.VISIBLE
            }
            2 -> {
                tabIcon.setImageResource(R.drawable.ic_tab_tasks)
                tabIcon.visibility = View.VISIBLE
            }
        }

        // 技能Tab需要2级，任务Tab需要3级，未解锁时显示灰色
        val isTabLocked = when (position) {
            // The thresholds match updateTabColors: level 1 locks both tabs, level 2 locks only
            // tasks, and level 3 and above lock neither.
            1 -> userLevel < 2
            2 -> userLevel < 3
            else -> false
        }
        // Every tab starts unselected or locked grey. The selected pill and white text come later
        // from updateTabColors.
        val textColor = if (isTabLocked) Color.parseColor("#999999") else getUnselectedTabColor()
        tabText.setTextColor(textColor)
        tabIcon.setColorFilter(textColor, PorterDuff.Mode.SRC_IN)
        tabBackgroundContainer?.background = null

        // Hidden until updateTabSearchIcons shows it on the selected tab.
        searchIcon.visibility = View.GONE
        // Kept so other code can look up a tab's custom view by its position.
        tabViews[position] = customView
        // This first listener is replaced right below by DashboardClickListener kind 0, which
        // shows or hides the tab's search box and chips.
        searchIcon.setOnClickListener {
            viewPager.setCurrentItem(position, true)
        }
        searchIcon.setOnClickListener(DashboardClickListener(searchIcon, position, this))

        // Assigning customView swaps TabLayout's default label for the inflated view.
        tab.customView = customView
    }

    /**
     * 更新Tab上搜索图标的显示状态（只在选中的Tab上显示）
     */
    private fun updateSearchIconVisibility(position: Int) {
        // Runs on lifecycleScope and always passes showSearch = true, so the icon appears on the
        // given position and is hidden on the others.
        lifecycleScope.launch {
            updateTabSearchIcons(tabLayout, position, true)
        }
    }

    /**
     * Shows the icon only at selectedPosition when showSearch is true; false hides it on every
     * tab. The icon takes the tab text's current color, so it is white when updateTabColors has
     * already run for that selection.
     */
    internal fun updateTabSearchIcons(tabLayout: TabLayout, selectedPosition: Int, showSearch: Boolean) {
        try {
            for (i in 0 until tabLayout.tabCount) {
                // Tabs without a custom view, such as before setupCustomTab has run, are skipped.
                val customView = tabLayout.getTabAt(i)?.customView ?: continue
                val searchIcon = customView.findViewById<ImageView>(R.id.search_icon)
                if (i == selectedPosition && showSearch) {
                    searchIcon.visibility = View.VISIBLE
                    // 搜索图标颜色与Tab文字一致
                    searchIcon.setColorFilter(
                        customView.findViewById<TextView>(R.id.tab_text).currentTextColor,
                        PorterDuff.Mode.SRC_IN
                    )
                } else {
                    searchIcon.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            println("更新TabLayout搜索图标失败: ${e.message}")
        }
    }

    /**
     * Every observer binds to viewLifecycleOwner. They stop at onDestroyView, and a recreated view
     * registers new ones without duplicates.
     */
    private fun observeViewModel() {
        // 观察属性数据
        viewModel.attributes.observe(viewLifecycleOwner) { attributes ->
            updateAttributesUI(attributes)
        }

        // 观察加载状态
        viewModel.isLoading.observe(viewLifecycleOwner) { }

        // 观察用户等级数据变化（包括称号系统）
        // Level, EXP bar, tab locks (skills at 2, tasks at 3) and titles: DashboardLevelObserver kind 0.
        userLevelRepository.getUserLevelLiveData().observe(viewLifecycleOwner, DashboardLevelObserver(this, 0))
    }


    /**
     * Builds the header strings from the level. For example, level 4 with 40 of 120 EXP shows
     * "Lv.4" and "40 / 120 EXP".
     */
    private fun updateUserLevelUI(level: UserLevel) {
        println("📊 [updateUserLevelUI] 更新UI: Level=${level.currentLevel}, EXP=${level.currentLevelExp}/${level.expToNextLevel}")
        userLevelText?.text = "Lv.${level.currentLevel}"
        expValueText?.text = "${level.currentLevelExp} / ${level.expToNextLevel} EXP"
        // The bar animates from currentLevelExp to ten points past it over 10000 ms, for
        // example 40 → 50. ProgressBar clamps values beyond its max, so near the top the animation
        // stops at the max.
        animateExpProgress(
            level.currentLevelExp,
            level.currentLevelExp + 10,
            10 * 1000L
        )
        println("✅ [updateUserLevelUI] UI更新完成")
    }

    /**
     * Creates a new ObjectAnimator on each call. It drives ProgressBar.setProgress through the
     * "progress" property, and DecelerateInterpolator puts most of the movement at the start.
     */
    internal fun animateExpProgress(from: Int, to: Int, duration: Long ) {
        ObjectAnimator.ofInt(expProgressBar, "progress", from, to).apply {
            this.duration = duration
            interpolator = DecelerateInterpolator()
            start()
        }
        println("🎬 [DashboardFragment] 进度条动画: $from → $to (${duration}ms)")
    }

    /**
     * 更新每日语录文本
     */
    internal fun updateDailyQuoteText() {
        // Does nothing when the view is gone. It looks up tv_daily_quote on every call instead of
        // holding a field, and the whole body is wrapped so a failure only logs.
        try {
            val textView = view?.findViewById<TextView>(R.id.tv_daily_quote)
            if (textView != null) {
                val quote = DailyQuoteManager.getTodayQuote()

                // 提取纯文本
                val quoteText = quote.text

                // 格式化为："语录" — 作者名
                val displayText = "\"$quoteText\" — ${quote.author}"
                textView.text = displayText

                println("📜 [DailyQuote] 更新首页语录文本: $quoteText")

                // 文本布局完成后启用跑马灯滚动
                textView.post {
                    if (isAdded) {
                        textView.isSelected = true
                    }
                }
            }
        } catch (e: Exception) {
            println("❌ [DailyQuote] 更新首页语录文本失败: ${e.message}")
        }
    }

    companion object {
        /** The dashboard whose view is up, for dialogs that change skills or tasks. */
        internal var current: WeakReference<DashboardFragment>? = null

        /** Reloads the skill and task counts of the dashboard on screen, if there is one. */
        fun refreshDashboardIfNeeded() {
            // The chain stops at the first null: no dashboard registered, the instance collected,
            // or its view destroyed.
            current?.get()?.takeIf { it.view != null }?.loadSkillAndTaskCounts()
        }
    }

    /**
     * Multiplies each RGB channel, truncates, clamps to 0..255 and returns an opaque color. For
     * example, 0.85 applied to (200, 100, 40) gives (170, 85, 34), and 1.3 applied to a channel of
     * 220 goes past 255 and is clamped to 255.
     */
    private fun scaleColor(prins: Float, color: Int): Int{

        val red = (Color.red(color) * prins).toInt().coerceIn(0, 255)
        val green = (Color.green(color) * prins).toInt().coerceIn(0, 255)
        val blue = (Color.blue(color) * prins).toInt().coerceIn(0, 255)
        return Color.rgb(red, green, blue)
    }

    /**
     * 刷新首页数据
     */
    fun refreshData() {
        println("🔄 [DashboardFragment] refreshData() 被调用, skipFragmentRefresh: false")
        // Skipped while the fragment is not added or is detached. When the view is null,
        // view?.postDelayed does nothing, so only loadData runs.
        if (isAdded && !isDetached) {
            viewModel.loadData()
            view?.postDelayed({
                refreshAttributesData()
            }, 100)
            return
        }
        println("🔄 [DashboardFragment] Fragment状态异常，跳过刷新")
    }

    /**
     * 更新ViewPager高度的核心方法
     * 根据当前Tab的实际内容高度调整ViewPager高度
     */
    internal fun adjustViewPagerHeight() {
        // Measures the current page at the pager's exact width with unbounded height, then sets
        // the pager's height to the result. A missing page, a page with no view, or a zero height
        // leaves the height unchanged, and any position above 2 has no page.
        try {
            val currentPosition = viewPager.currentItem

            // 当前Tab对应的Fragment
            val fragment = when (currentPosition) {
                0 -> {
                    attributesTabFragment
                }

                1 -> skillsTabFragment
                2 -> tasksTabFragment
                else -> null
            }

            // 获取Fragment的实际内容高度并调整ViewPager
            fragment?.view?.let { fragmentView ->
                // 强制测量Fragment内容
                fragmentView.measure(
                    View.MeasureSpec.makeMeasureSpec(viewPager.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )

                val contentHeight = fragmentView.measuredHeight

                // A zero measurement, for example before the page has content or when the pager's
                // width is still 0, is ignored so the pager keeps its last height.
                if (contentHeight > 0) {
                    // 设置ViewPager高度为Fragment内容高度
                    val layoutParams = viewPager.layoutParams
                    layoutParams.height = contentHeight
                    // Reassigning layoutParams triggers a new layout pass with the new height.
                    viewPager.layoutParams = layoutParams

                    println("✅ 调整ViewPager高度: Tab=${viewPager.currentItem}, 内容高度=${contentHeight}px, 目标高度=${contentHeight}px")
                }
            }

        } catch (e: Exception) {
            println("调整ViewPager高度失败: ${e.message}")
        }
    }

    /**
     * The attributes page gets the list sorted by AttributeType's enum order, while
     * checkDimensionCount gets the list reordered by the saved order. These two orders can differ.
     */
    private fun updateAttributesUI(attributes: List<UserAttribute>) {
        // 直接使用传入的属性列表，不要依赖 viewModel.attributes.value
        // 因为此方法可能在 _attributesData.value 更新之前被调用
        val sortedAttributes = attributes.sortedBy { it.attributeType }

        // 按保存的维度顺序刷新维度图标
        checkDimensionCount(sortAttributes(sortedAttributes))

        // 将数据传递给维度Fragment
        attributesTabFragment?.updateAttributes(sortedAttributes)

        // 在维度Tab上时调整ViewPager2高度以适配内容
        if (viewPager.currentItem == 0 && attributesTabFragment != null) {
            // The height is measured after the page has bound the new data, and only while the
            // attributes page is showing.
            viewPager.post {
                adjustViewPagerHeight()
            }
        }

        // Made visible on every delivery, including an empty list.
        viewPager.visibility = View.VISIBLE
        viewPager.requestLayout()
    }

    /**
     * Only logs and changes no view. Its list usually comes from sortAttributes, so attributes
     * whose type is missing from the saved order lower the count.
     */
    internal fun checkDimensionCount(sortedAttributes: MutableList<UserAttribute>) {
        if (sortedAttributes.size < 5) {
            println("⚠️ [DashboardFragment] 维度数量不足5个: ${sortedAttributes.size}")
            return
        }

        // 跳过旧布局的视图更新
        println("✅ 使用新布局，跳过旧布局视图更新")
    }

    /**
     * 处理维度顺序变化（立即触发）
     */
    fun onAttributeOrderChanged(newOrder: List<AttributeType>) {
        println("📋 [DashboardFragment] 维度顺序已变化: ${newOrder.joinToString(" → ") { it.name }}")

        // 重新排序属性列表
        val attributes = viewModel.attributes.value ?: return
        // newOrder is only logged. sortAttributes reads the order again from
        // attributeOrderManager, so the new order has to be saved before this call for it to
        // apply, and a null attribute list returns early.
        val sortedAttributes = sortAttributes(attributes)

        // 直接更新维度图标，无延迟，无重试
        checkDimensionCount(sortedAttributes)
        println("✅ [DashboardFragment] 已立即刷新上方5个维度图标")
    }

    /**
     * 根据保存的顺序排序属性列表
     */
    internal fun sortAttributes(attributes: List<UserAttribute>): MutableList<UserAttribute> {
        // The result follows the saved order. An attribute whose type is not in it is dropped, and
        // a saved type with no attribute is skipped. For example, saved [Y, X] with attributes [X,
        // Y, Z] gives [Y, X].
        val savedOrder = attributeOrderManager.loadOrder()

        // 添加日志显示保存的顺序
        println("📋 [DashboardFragment] 读取保存的维度顺序: ${savedOrder.joinToString(" → ") { it.name }}")

        // 创建属性类型到属性的映射
        val attributeMap = attributes.associateBy { it.attributeType }

        // 按照保存的顺序重新排列
        val sortedList = mutableListOf<UserAttribute>()
        // associateBy keeps the last attribute for a repeated type, and a type listed twice in
        // savedOrder adds its attribute twice.
        savedOrder.forEach { type ->
            attributeMap[type]?.let { sortedList.add(it) }
        }

        // 添加日志显示排序后的顺序
        println("📋 [DashboardFragment] 排序后的维度顺序: ${sortedList.joinToString(" → ") { it.attributeType.name }}")
        return sortedList
    }

    /**
     * 重新创建ViewPager适配器（用于更新维度顺序）
     */
    internal fun recreateViewPagerAdapter() {
        // Clears the page references and tab views, installs a new adapter and attaches a new
        // mediator so setupCustomTab rebuilds each tab. The listeners added in setupTabLayout stay
        // registered on tabLayout and viewPager.
        try {
            // 1. 读取当前选中的Tab位置
            val currentPosition = viewPager.currentItem

            // 2. 清除Fragment引用
            attributesTabFragment = null
            // The old page fragments are forgotten here. The new adapter's TabFragmentRegistrar
            // refills these fields as it creates pages.
            skillsTabFragment = null
            tasksTabFragment = null
            tabViews.clear()

            // 3. 创建新的适配器
            pagerAdapter = DashboardPagerAdapter(
                activity = requireActivity(),
                onFragmentCreated = TabFragmentRegistrar(this, 0),
                tabCountProvider = { userLevel }
            )

            // 4. 设置新适配器
            viewPager.adapter = pagerAdapter

            // 5. 重新附加TabLayout
            val mediator = TabLayoutMediator(
                tabLayout,
                viewPager
            ) { tab, position ->
                setupCustomTab(tab, position)
            }
            // attach() repopulates the tabs from the new adapter, using userLevel as the count.
            mediator.attach()

        } catch (e: Exception) {
            println("重新创建ViewPager适配器失败: ${e.message}")
        }
    }

    /**
     * 刷新维度Fragment数据
     */
    internal fun refreshAttributesData() {

        // A null or empty list triggers loadData and returns. Otherwise sorted data goes to the
        // attributes page, DashboardDelayedTask 9 is posted to the pager, the counts are reloaded,
        // and the dimension count is checked again 150 ms later. All errors are logged and
        // swallowed.
        try {
            // 统一流程：只使用ViewModel数据，确保数据源唯一
            val viewModelData = viewModel.attributes.value

            if (viewModelData.isNullOrEmpty()) {
                viewModel.loadData()
                println("重新加载维度数据")
                return
            }

            // 按照维度类型排序（保持一致性）
            val sortedAttributes = viewModelData.sortedBy { it.attributeType }

            // 通知AttributesTabFragment刷新Tab页面
            attributesTabFragment?.updateAttributes(sortedAttributes)
            println("刷新维度Fragment数据: ${sortedAttributes.size}个维度")
            viewPager.post(DashboardDelayedTask(9, this))

            // 数据刷新后重新加载技能和任务数量
            loadSkillAndTaskCounts()

            // 更新维度图标显示（首页上方）
            view?.postDelayed({
                // Unlike updateAttributesUI, this passes the enum-sorted list, so the count
                // includes attributes that are missing from the saved order.
                checkDimensionCount(sortedAttributes.toMutableList())
            }, 150)

        } catch (e: Exception) {
            println("刷新维度数据失败: ${e.message}")
        }
    }

    /**
     * 加载技能和任务数量统计
     * - 使用协程进行异步加载
     */
    /**
     * Hands the per-attribute skill and task counts to the attribute cards; before the cards'
     * adapter exists they are kept in the tab's pending fields.
     */
    internal fun updateSkillAndTaskDataForPager(skillCounts: Map<String, Int>, taskCounts: Map<String, Int>) {
        // With no attributes page, nothing is stored, and the counts arrive again only on the next
        // load.
        attributesTabFragment?.let { attributesFragment ->
            // 更新技能数量
            println("🔄 [AttributesTabFragment] 收到技能数量更新请求")
            // Each map is replaced, not merged: clear followed by putAll, so a key missing from
            // the new map loses its old count.
            attributesFragment.attributesAdapter?.let { adapter ->
                adapter.skillCounts.clear()
                adapter.skillCounts.putAll(skillCounts)
                // notifyDataSetChanged runs once for skills and again for tasks, so every card is
                // rebound twice per update.
                adapter.notifyDataSetChanged()
                println("✅ [AttributesTabFragment] 已更新技能数量")
            } ?: run {
                println("⚠️ [AttributesTabFragment] 适配器未初始化，保存技能数量数据")
                // 保存待更新的数据
                attributesFragment.pendingSkillCounts = skillCounts
            }
            // 更新任务数量
            println("🔄 [AttributesTabFragment] 收到任务数量更新请求")
            attributesFragment.attributesAdapter?.let { adapter ->
                adapter.taskCounts.clear()
                adapter.taskCounts.putAll(taskCounts)
                adapter.notifyDataSetChanged()
                println("✅ [AttributesTabFragment] 已更新任务数量")
            } ?: run {
                println("⚠️ [AttributesTabFragment] 适配器未初始化，保存任务数量数据")
                // 保存待更新的数据
                attributesFragment.pendingTaskCounts = taskCounts
            }
            // The rebound cards can change height (each '参' button's ring takes the button's laid-out size)
            viewPager.post(DashboardDelayedTask(13, this))
        }
        // Logged even when there was no attributes page to update.
        println("向维度Fragment更新技能和任务数量")
    }

    /**
     * Called by refreshDashboardIfNeeded, refreshAttributesData and onViewCreated. The coroutine
     * is on lifecycleScope, so it is cancelled when the fragment is destroyed, not when only its
     * view is.
     */
    fun loadSkillAndTaskCounts() {
        lifecycleScope.launch {
            loadSkillAndTaskCountsCoroutine()
        }
    }

    /**
     * 应用主题色到新首页布局的所有区域
     */
    internal fun applyTheme() {
        // Reads the primary color and the night flag once and passes both to updateNewLayoutTheme.
        // It does nothing while the fragment is detached.
        println("🎨 [applyTheme] 开始应用主题")

        context?.let { ctx ->
            // 统一获取主题色和夜间模式状态
            val primaryColor = ThemeUtils.getPrimaryColor(ctx)
            ThemeManager(ctx).getThemeColor()
            val isNightMode = ThemeUtils.isNightModeEnabled(ctx)
            println("🎨 [applyTheme] 获取到的主题色: ${String.format("#%06X", 0xFFFFFF and primaryColor)}, 夜间模式: $isNightMode")

            updateNewLayoutTheme(isNightMode, primaryColor)
        }
    }

    /**
     * 获取统一的未选中Tab颜色（灰色）
     */
    private fun getUnselectedTabColor(): Int {
        // Needs an attached context, because it calls requireContext.
        return if (ThemeUtils.isNightModeEnabled(requireContext())) {
            Color.GRAY
        } else {
            Color.parseColor("#757575")  // 中灰色
        }
    }

    /**
     * 根据用户等级更新Tab颜色和禁用状态
     */
    internal fun updateTabColors(tabLayout: TabLayout, selectedPosition: Int) {
        ThemeUtils.isNightModeEnabled(requireContext())
        // Works in two passes. The first clears every tab's background so an old pill disappears;
        // the second colours text and icons and puts a pill only on the selected tab.
        val unselectedColor = getUnselectedTabColor()

        println("🎨 [updateTabColors] 调用: isSticky=false, selectedPosition=$selectedPosition, tabCount=${tabLayout.tabCount}")

        // 移除背景
        for (i in 0 until tabLayout.tabCount) {
            val tab = tabLayout.getTabAt(i)
            val customView = tab?.customView
            val tabBackgroundContainer = customView?.findViewById<LinearLayout>(R.id.tab_background_container)
            tabBackgroundContainer?.background = null
        }

        // 设置文字、图标和背景
        for (i in 0 until tabLayout.tabCount) {
            val tab = tabLayout.getTabAt(i)
            val customView = tab?.customView

            val tabText = customView?.findViewById<TextView>(R.id.tab_text)
            val tabIcon = customView?.findViewById<ImageView>(R.id.tab_icon)
            val tabBackgroundContainer = customView?.findViewById<LinearLayout>(R.id.tab_background_container)

            // A tab whose custom view lacks the text or background container is logged and left as
            // it is.
            if (tabText != null && tabBackgroundContainer != null) {
                // 确定是否可用（根据Tab位置和用户等级）
                val isTabAvailable = when (i) {
                    1 -> userLevel >= 2  // 技能Tab:需要2级
                    2 -> userLevel >= 3  // 任务Tab:需要3级
                    else -> true  // 维度Tab:始终可用
                }

                // 获取 Tab 标题用于日志
                val tabTitle = when (i) {
                    0 -> "维度"
                    1 -> "技能"
                    2 -> "任务"
                    else -> ""
                }

                val isSelected = i == selectedPosition
                // Selection wins over locking. For example, at level 1 with position 1 selected,
                // tab 0 is grey, tab 1 is white on the pill even though locked, and tab 2 is
                // #999999.
                val textColor = when {
                    isSelected -> Color.WHITE
                    !isTabAvailable -> Color.parseColor("#999999")
                    else -> unselectedColor
                }
                tabText.setTextColor(textColor)
                tabIcon?.setColorFilter(textColor, PorterDuff.Mode.SRC_IN)

                if (isSelected) {
                    // 选中状态 - 胶囊背景
                    val cornerRadius = resources.displayMetrics.density * 20f
                    val pillBackground = GradientDrawable()
                    pillBackground.shape = GradientDrawable.RECTANGLE
                    pillBackground.cornerRadius = cornerRadius
                    // The pill uses ThemeUtils' primary color, read again here rather than passed
                    // in.
                    pillBackground.setColor(ThemeUtils.getPrimaryColor(requireContext()))
                    tabBackgroundContainer.background = pillBackground

                    println("🎨 [updateTabColors] Tab[$i]=$tabTitle: ✅ 设置胶囊背景（选中）")
                } else {
                    // 未选中状态 - 无背景
                    println("🎨 [updateTabColors] Tab[$i]=$tabTitle: ❌ 保持无背景（未选中）")
                }
            } else {
                println("❌ [updateTabColors] Tab[$i] customView或组件为null: tabText=${tabText != null}, tabBackgroundContainer=${tabBackgroundContainer != null}")
            }
        }
    }

    /**
     * 更新新首页布局的动态背景、用户等级区域、进度条和Tab栏
     */
    private fun updateNewLayoutTheme(isNightMode: Boolean, primaryColor: Int) {
        // Applies colors in a fixed order: scroll gradient, header, content panel, fixed header,
        // level card, texts, progress bar twice, tab bar, custom tabs, root background, then the
        // page adapters. Some lateinit views are checked with isInitialized, but the tab section
        // reads tabLayout and viewPager directly.
        println("🎨 [updateNewLayoutTheme] 开始更新主题，isNightMode=$isNightMode, primaryColor=${String.format("#%06X", 0xFFFFFF and primaryColor)}")

        // A null view skips the first block. Later steps still call requireContext, so this is
        // meant to be called while attached, as applyTheme ensures.
        val rootView = view

        // 1. 更新页面背景区域
        if (rootView != null) {
            // NestedScrollView 使用主题色渐变背景
            if (::nestedScrollView.isInitialized) {
                val themeStartColor = primaryColor
                // 稍微深一点的主题色
                val themeEndColor = Color.rgb(
                    (Color.red(themeStartColor) * 0.8f).toInt(),
                    (Color.green(themeStartColor) * 0.8f).toInt(),
                    (Color.blue(themeStartColor) * 0.8f).toInt()
                )
                println("🎨 [updateNewLayoutTheme] 深色调: ${String.format("#%06X", 0xFFFFFF and themeEndColor)}")

                // The same gradient as in onViewCreated. Night mode uses fixed greys, and day mode
                // goes from the theme color to its 0.8-scaled shade.
                val gradientBackground = GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    if (isNightMode) {
                        // 夜间模式：使用深灰色渐变，避免刺眼
                        intArrayOf(
                            Color.parseColor("#2A2A2A"),  // 深灰色
                            Color.parseColor("#1E1E1E")   // 更深的灰黑色
                        )
                    } else {
                        // 日间模式：使用主题色
                        intArrayOf(
                            themeStartColor,
                            themeEndColor
                        )
                    }
                )
                nestedScrollView.background = gradientBackground

                val startText = if (isNightMode) "#2A2A2A" else String.format("#%06X", 0xFFFFFF and themeStartColor)
                val endText = if (isNightMode) "#1E1E1E" else String.format("#%06X", 0xFFFFFF and themeEndColor)
                println("✅ NestedScrollView主题色渐变背景已设置！从 $startText 到 $endText")
            } else {
                println("❌ nestedScrollView 未初始化！")
            }

            // 头部区域（header_container）背景设置为透明
            headerContainer?.let {
                it.setBackgroundColor(Color.TRANSPARENT)
                println("✅ 顶部区域背景已设置为透明")
            }

            // 20%透明背景（下方内容区域）
            if (::contentContainer.isInitialized) {
                // The 0x33 alpha is 51 of 255, about 20%, for either the dark or the white tint.
                val contentBackground = GradientDrawable().apply {
                    setColor(
                        if (isNightMode) {
                            Color.parseColor("#33121212")  // 20%透明深色
                        } else {
                            Color.parseColor("#33FFFFFF")  // 20%透明白色
                        }
                    )
                }

                // 设置圆角（左上和右上）
                val cornerRadius = requireContext().resources.displayMetrics.density * 20f
                // cornerRadii takes eight values, an x/y pair for each corner clockwise from
                // top-left, so only the top two corners are rounded.
                contentBackground.cornerRadii = floatArrayOf(
                    cornerRadius, cornerRadius,  // 左上
                    cornerRadius, cornerRadius,  // 右上
                    0f, 0f,  // 右下
                    0f, 0f   // 左下
                )

                contentContainer.background = contentBackground
                println("✅ 下方内容区域20%透明白色背景已更新")
            }
        }

        // 2. 更新固定头部区域背景
        rootView?.findViewById<View>(R.id.fixed_header)?.let { fixedHeader ->
            fixedHeader.findViewById<View>(R.id.header_background)?.let { headerBg ->
                if (isNightMode) {
                    // 夜间模式：固定深灰色背景
                    headerBg.setBackgroundColor(Color.parseColor("#1E1E1E"))
                } else {
                    // 日间模式：使用主题色背景
                    headerBg.setBackgroundColor(primaryColor)
                }
            } ?: run {
                // 如果找不到 header_background，直接设置根背景
                fixedHeader.findViewById<RelativeLayout>(android.R.id.content)?.setBackgroundColor(
                    if (isNightMode) Color.parseColor("#1E1E1E") else primaryColor
                )
            }

            // 更新标题文字颜色为白色
            fixedHeader.findViewById<TextView>(R.id.tv_app_title)?.setTextColor(Color.WHITE)
        }

        // 3. 更新用户等级显示区域的背景和文字颜色
        println("🔍 [DashboardFragment] 准备设置用户等级区域背景，isNightMode=$isNightMode, primaryColor=${String.format("#%06X", 0xFFFFFF and primaryColor)}")
        try {
            println("🔍 [DashboardFragment] 开始设置用户等级区域背景...")
            println("🔍 [DashboardFragment] 主题色: ${String.format("#%06X", 0xFFFFFF and primaryColor)}")
            val userLevelCard = view?.findViewById<MaterialCardView>(R.id.user_level_card)
            println("🔍 [DashboardFragment] 用户等级卡片: ${userLevelCard != null}")
            // The card's own color, tint and stroke are cleared first. Its background is then
            // replaced by a rounded gradient running from top-left to bottom-right.
            if (userLevelCard != null) {
                println("🔍 [DashboardFragment] 找到用户等级卡片，开始设置背景...")

                // 设置透明背景
                userLevelCard.setCardBackgroundColor(Color.TRANSPARENT)
                userLevelCard.backgroundTintList = null
                userLevelCard.backgroundTintMode = null

                // 移除卡片边框
                userLevelCard.strokeWidth = 0
                userLevelCard.setStrokeColor(Color.TRANSPARENT)

                val density = resources.displayMetrics.density
                // 16 dp in pixels, for example 44 px at density 2.75.
                val cornerRadius = density * 16f  // 16dp圆角

                if (isNightMode) {
                    // 夜间模式：深色渐变背景
                    val gradientBackground = GradientDrawable()
                    gradientBackground.orientation = GradientDrawable.Orientation.TL_BR
                    // 从深灰色到黑色的渐变
                    gradientBackground.colors = intArrayOf(
                        Color.parseColor("#3A3A3A"),  // 深灰色
                        Color.parseColor("#1E1E1E")   // 近黑色
                    )
                    gradientBackground.cornerRadius = cornerRadius
                    gradientBackground.setStroke(0, Color.TRANSPARENT) // 移除描边
                    userLevelCard.background = gradientBackground

                    // 添加夜间模式的深色阴影效果
                    userLevelCard.cardElevation = 8 * density  // 8dp阴影
                    println("🎨 [DashboardFragment] 夜间模式：深色渐变背景（无边框）")
                } else {
                    // 日间模式：使用主题色创建更鲜艳的渐变效果
                    val lighterColor = scaleColor(1.15f, primaryColor)  // 主题色加亮
                    val darkerColor = scaleColor(0.85f, primaryColor) // 主题色变暗

                    val gradientBackground = GradientDrawable()
                    gradientBackground.orientation = GradientDrawable.Orientation.TL_BR
                    gradientBackground.colors = intArrayOf(
                        lighterColor,
                        darkerColor
                    )
                    gradientBackground.cornerRadius = cornerRadius
                    gradientBackground.setStroke(0, Color.TRANSPARENT) // 移除描边
                    userLevelCard.background = gradientBackground

                    // 添加柔和的阴影效果
                    userLevelCard.cardElevation = 6 * density  // 6dp阴影
                    println("🎨 [DashboardFragment] 日间模式：主题色炫彩渐变背景")
                }

                // 强制刷新背景
                userLevelCard.invalidate()
                userLevelCard.requestLayout()

                println("✅ [DashboardFragment] 用户等级区域背景已更新: ${if (isNightMode) "夜间模式深色" else "日间模式主题色"}")
            }
        } catch (e: Exception) {
            println("❌ [DashboardFragment] 更新用户等级区域背景失败: ${e.message}")
            e.printStackTrace()
        }

        // 统一设置用户等级和经验值的文字颜色
        val (userLevelColor, expValueColor, expHintColor) = if (isNightMode) {
            // 夜间模式：白色和灰色
            Triple(Color.WHITE, Color.parseColor("#CCCCCC"), Color.parseColor("#666666"))
        } else {
            // 日间模式：根据背景深浅选择颜色
            val r = Color.red(primaryColor)
            val g = Color.green(primaryColor)
            val b = Color.blue(primaryColor)
            // Uses BT.601 luma weights, giving 0..255. For example, (255, 235, 59) gives 220916 /
            // 1000 = 220, above 200, so dark text; (33, 150, 243) gives 125, so white text.
            val brightness = (r * 299 + g * 587 + b * 114) / 1000
            val textColor = if (brightness > 200) {
                Color.parseColor("#333333")  // 浅色背景用深色文字
            } else {
                Color.WHITE  // 深色背景用白色文字
            }
            // In day mode only the level color depends on brightness. The EXP text color is always
            // #F0F0F0.
            Triple(textColor, Color.parseColor("#F0F0F0"), Color.parseColor("#E0E0E0"))
        }

        // 更新用户等级文字 Lv.X
        userLevelText?.let {
            it.setTextColor(userLevelColor)
            println("🎨 [DashboardFragment] 用户等级文字颜色: ${String.format("#%06X", 0xFFFFFF and userLevelColor)}")
        }

        // 更新经验值标签文字
        view?.findViewById<TextView>(R.id.tv_exp_label)?.let {
            it.setTextColor(userLevelColor)
            println("🎨 [DashboardFragment] 经验值标签文字颜色: ${String.format("#%06X", 0xFFFFFF and userLevelColor)}")
        }

        // 更新经验值进度文字
        expValueText?.let {
            it.setTextColor(expValueColor)
            println("🎨 [DashboardFragment] 经验值文字颜色: ${String.format("#%06X", 0xFFFFFF and expValueColor)}")
        }

        // 更新进度条颜色
        try {
            // This block picks colors from ThemeUtils' night flag. The block further down builds
            // the drawable again from ThemeManager's flag and assigns it last, so the bar ends up
            // with the second block's colors.
            if (::expProgressBar.isInitialized) {
                val cornerRadius = requireContext().resources.displayMetrics.density * 4f  // 4dp圆角

                // 背景层 - 根据白天/黑夜模式区分
                val backgroundDrawable = GradientDrawable().apply {
                    this.cornerRadius = cornerRadius

                    if (isNightMode) {
                        // 夜间模式：主题色20%透明度
                        val alphaColor = Color.argb(51, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor))
                        setColor(alphaColor)
                    } else {
                        // 日间模式：半透明白色
                        val whiteAlpha = Color.argb(128, 255, 255, 255)
                        setColor(whiteAlpha)
                    }
                }

                // 进度层 - 根据白天/黑夜模式区分
                val progressDrawable = if (isNightMode) {
                    // 夜间模式：主题色渐变
                    val gradientColors = intArrayOf(
                        scaleColor(1.3f, primaryColor),  // 主题色明亮
                        primaryColor,                         // 主题色
                        scaleColor(0.8f, primaryColor)   // 主题色暗
                    )
                    GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradientColors).apply {
                        this.cornerRadius = cornerRadius
                    }
                } else {
                    // 日间模式：纯白色实心前景
                    GradientDrawable().apply {
                        this.cornerRadius = cornerRadius
                        setColor(Color.WHITE)
                    }
                }

                // ClipDrawable with START gravity and HORIZONTAL orientation reveals the progress
                // layer from the left in proportion to its level, which ProgressBar sets from
                // progress divided by max.
                val layers = arrayOf<Drawable>(
                    backgroundDrawable,
                    ClipDrawable(
                        progressDrawable,
                        Gravity.START,
                        ClipDrawable.HORIZONTAL
                    )
                )

                val layerDrawable = LayerDrawable(layers)
                // ProgressBar finds its layers by these ids. Without android.R.id.progress it
                // would not clip the progress layer.
                layerDrawable.setId(0, android.R.id.background)
                layerDrawable.setId(1, android.R.id.progress)

                expProgressBar.progressDrawable = layerDrawable
                println("✅ [DashboardFragment] 用户等级区域进度条已更新 (${if (isNightMode) "夜间" else "日间"}模式): 使用主题色渐变")
            }
        } catch (e: Exception) {
            println("❌ [DashboardFragment] 更新用户等级区域进度条颜色失败: ${e.message}")
        }

        // 更新称号文字为白色
        if (::tvCurrentTitleName.isInitialized) {
            tvCurrentTitleName.setTextColor(Color.WHITE)
        }

        // 更新经验值进度条颜色（按ThemeManager保存的夜间模式）
        if (::expProgressBar.isInitialized) {
            try {
                // Reads the night flag from ThemeManager instead of the isNightMode parameter.
                // This drawable replaces the one assigned above.
                val isNightModeForExp = ThemeManager(requireContext()).isNightMode()

                val cornerRadius = requireContext().resources.displayMetrics.density * 4f  // 4dp圆角

                // 背景层 - 根据白天/黑夜模式区分
                val backgroundDrawable = GradientDrawable().apply {
                    this.cornerRadius = cornerRadius

                    if (isNightModeForExp) {
                        // 夜间模式：主题色20%透明度
                        val alphaColor = Color.argb(51, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor))
                        setColor(alphaColor)
                    } else {
                        // 日间模式：半透明白色
                        val whiteAlpha = Color.argb(128, 255, 255, 255)
                        setColor(whiteAlpha)
                    }
                }

                // 进度层 - 根据白天/黑夜模式区分
                val progressDrawable = if (isNightModeForExp) {
                    // 夜间模式：主题色渐变
                    val gradientColors = intArrayOf(
                        scaleColor(1.3f, primaryColor),  // 主题色明亮
                        primaryColor,                         // 主题色
                        scaleColor(0.8f, primaryColor)   // 主题色暗
                    )
                    GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradientColors).apply {
                        this.cornerRadius = cornerRadius
                    }
                } else {
                    // 日间模式：纯白色实心前景
                    GradientDrawable().apply {
                        this.cornerRadius = cornerRadius
                        setColor(Color.WHITE)
                    }
                }

                val layers = arrayOf<Drawable>(
                    backgroundDrawable,
                    ClipDrawable(
                        progressDrawable,
                        Gravity.START,
                        ClipDrawable.HORIZONTAL
                    )
                )

                val layerDrawable = LayerDrawable(layers)
                layerDrawable.setId(0, android.R.id.background)
                layerDrawable.setId(1, android.R.id.progress)

                // Assigned after the first block, so this drawable is the one the bar keeps.
                expProgressBar.progressDrawable = layerDrawable
                if (isNightModeForExp) {
                    println("🎯 [DashboardFragment] 更新经验值进度条颜色 (夜间模式): 背景色=主题色20%透明, 进度色=主题色渐变")
                } else {
                    println("🎯 [DashboardFragment] 更新经验值进度条颜色 (日间模式): 背景色=白色40%透明, 进度色=纯白色")
                }
            } catch (e: Exception) {
                println("⚠️ [DashboardFragment] 更新进度条颜色失败: ${e.message}")
                e.printStackTrace()
            }
        }

        if (isNightMode) {
            ThemeUtils.isNightModeEnabled(requireContext())
        }

        // 更新 TabLayout 背景
        if (!isNightMode) {
            // 日间模式：主题色与浅灰混合的圆角背景
            val tabBackground = GradientDrawable().apply {
                // Each channel is 204 plus 20% of the theme channel. For example, red 200 gives
                // 204 + 40 = 244, and the maximum 255 gives 204 + 51 = 255, so the result stays in
                // range.
                setColor(
                    Color.rgb(
                        (204 + (Color.red(primaryColor) * 0.2f)).toInt(),
                        (204 + (Color.green(primaryColor) * 0.2f)).toInt(),
                        (204 + (Color.blue(primaryColor) * 0.2f)).toInt()
                    )
                )
            }
            val cornerRadius = resources.displayMetrics.density * 20f
            tabBackground.cornerRadius = cornerRadius
            tabLayout.background = tabBackground
        } else {
            // Night mode uses a fixed drawable resource instead of a color computed from the
            // theme.
            tabLayout.setBackgroundResource(R.drawable.tab_layout_rounded_background)
        }

        // 更新 Tab 指示器
        tabLayout.setSelectedTabIndicatorColor(0)  // 移除底部横线指示器
        // These colors apply only to TabLayout's default labels. Tabs with a custom view are
        // coloured in the loop below.
        tabLayout.setTabTextColors(
            if (isNightMode) Color.GRAY else Color.parseColor("#757575"),
            Color.WHITE
        )

        // 设置Tab栏容器（MaterialCardView）透明背景
        (tabLayout.parent as? MaterialCardView)?.let { card ->
            card.setCardBackgroundColor(Color.TRANSPARENT)
        }

        // 更新自定义Tab颜色（胶囊背景+白色文字+主题色背景）
        val tabContext = requireContext()
        // This pass draws a 16 dp pill from viewPager.currentItem, while updateTabColors draws a
        // 20 dp one. The pill's radius depends on which of them ran last.
        val selectedColor = ThemeUtils.getPrimaryColor(tabContext)
        ThemeUtils.isNightModeEnabled(tabContext)
        val unselectedColor = getUnselectedTabColor()
        // Uses the pager's page, not the TabLayout's selection. After mediator attach the two
        // match.
        val currentPosition = viewPager.currentItem

        for (i in 0 until tabLayout.tabCount) {
            val tab = tabLayout.getTabAt(i)
            val customView = tab?.customView

            customView?.let { view ->
                val tabText = view.findViewById<TextView>(R.id.tab_text)
                val tabIcon = view.findViewById<ImageView>(R.id.tab_icon)
                val tabBackgroundContainer = view.findViewById<LinearLayout>(R.id.tab_background_container)

                // The selected tab gets a gradient whose two stops are the same color, which is
                // effectively a solid pill.
                if (i == currentPosition) {
                    // 选中状态 - 统一使用主题色背景 + 白色文字
                    val gradientBackground = GradientDrawable(
                        GradientDrawable.Orientation.LEFT_RIGHT,
                        intArrayOf(selectedColor, selectedColor)
                    )
                    gradientBackground.cornerRadius = resources.displayMetrics.density * 16f
                    tabBackgroundContainer?.background = gradientBackground

                    // 选中文字始终为白色
                    tabText.setTextColor(Color.WHITE)

                    // 为图标着色为白色
                    tabIcon?.setColorFilter(Color.WHITE)
                } else {
                    // 未选中状态 - 清除背景，灰色文字
                    tabBackgroundContainer?.setBackgroundResource(android.R.color.transparent)
                    // Unlike setupCustomTab and updateTabColors, this pass gives a locked tab the
                    // plain unselected grey instead of #999999.
                    tabText.setTextColor(unselectedColor)

                    // 为图标着色
                    tabIcon?.setColorFilter(unselectedColor)
                }
            }
        }

        println("更新自定义标签颜色: 主标签栏选中色=WHITE (主题色背景), 未选中色=${String.format("#%06X", 0xFFFFFF and unselectedColor)}")

        // 4. 更新根视图背景
        view?.let { rv ->
            if (isNightMode) {
                // 夜间模式：深色背景
                rv.setBackgroundColor(Color.parseColor("#121212"))
            } else {
                // 日间模式：柔和的浅灰白色
                rv.setBackgroundColor(Color.parseColor("#F0F0F0"))
            }
        }

        // 5. 通知子Fragment刷新主题色显示
        attributesTabFragment?.let { fragment ->
            if (fragment.isAdded) {
                // 通知Fragment重新应用主题
                fragment.attributesAdapter?.notifyDataSetChanged()
                // Only a page that is currently added has its adapter rebound, so each row picks
                // up the new colors on bind.
                println("🎨 [DashboardFragment] 已通知AttributesTabFragment刷新主题")
            }
        }

        skillsTabFragment?.let { fragment ->
            // 通知SkillsTabFragment刷新主题
            if (fragment.isAdded) {
                // Rebinds every skill row. Only pages that are added are touched.
                fragment.skillsAdapter.notifyDataSetChanged()
                println("🎨 [AllSkillsAdapter] 已更新技能列表主题")
                println("🎨 [SkillsTabFragment] 已刷新技能页面主题")
                println("🎨 [DashboardFragment] 已通知SkillsTabFragment刷新主题")
            }
        }

        tasksTabFragment?.let { fragment ->
            // 通知TasksTabFragment刷新主题
            if (fragment.isAdded) {
                // 更新任务列表的主题
                fragment.tasksAdapter.notifyDataSetChanged()
                println("🎨 [TaskListAdapter] 已更新任务列表主题")
                println("🎨 [TasksTabFragment] 已刷新任务页面主题")
                println("🎨 [DashboardFragment] 已通知TasksTabFragment刷新主题")
            }
        }

    }

    /**
     * 设置状态栏颜色：主题色背景（夜间模式为深色） + 白色文字
     */
    internal fun updateStatusBar() {
        // Sets a white status bar first. For a MainActivity host it then overrides this with the
        // theme color, or #1E1E1E at night, and the false flag; other hosts keep the first style.
        val activity = activity ?: return
        try {
            StatusBarUtil.setStatusBarStyle(activity, activity.getColor(android.R.color.white), true)
            (activity as? MainActivity)?.let { mainActivity ->
                val themeManager = ThemeManager(mainActivity)
                val themeColor = themeManager.getThemeColor()
                val isNightMode = themeManager.isNightMode()
                // Color.parseColor throws IllegalArgumentException on a malformed string. The
                // catch below then leaves the style from the first call in place.
                val primaryColor = Color.parseColor(themeColor.primaryColor)
                StatusBarUtil.setStatusBarStyle(
                    mainActivity,
                    if (isNightMode) Color.parseColor("#1E1E1E") else primaryColor,
                    false
                )
                println("🔧 设置状态栏：主题色背景 + 白色文字")
            }
            println("📱 [DashboardFragment] 状态栏设置完成")
        } catch (e: Exception) {
            println("❌ [DashboardFragment] 设置状态栏失败: ${e.message}")
        }
    }

    /**
     * 延迟显示每日语录或欢迎引导
     * 首次打开显示欢迎引导，之后每日首次打开显示语录
     */
    internal fun showDailyQuoteOrGuide() {
        // 1. 检查是否同意了隐私协议，如果没同意则不显示任何内容
        val prefs = requireContext().getSharedPreferences("app_settings", Context.MODE_PRIVATE)
        // Nothing is shown until the privacy flag in "app_settings" is true, and it defaults to
        // false.
        val hasAgreed = prefs.getBoolean("privacy_agreement_accepted", false)

        if (!hasAgreed) {
            println("📜 [DailyQuote] 用户未接受隐私协议，不显示语录")
            return
        }

        // 更新首页语录文本（确保显示完整内容）
        updateDailyQuoteText()

        // 2. 检查是否从未完成过引导（持久化值），而非仅检查内存标记
        val isGuideCompleted = requireContext()
            .getSharedPreferences("interactive_guide_state", Context.MODE_PRIVATE)
            .getBoolean("guide_completed", false)

        // The completed flag is read from preferences on each call, so a guide finished elsewhere
        // is seen here.
        if (!isGuideCompleted) {
            // 从未完成过引导 → 显示欢迎引导
            if (welcomeGuideShowing) {
                println("🎯 [WelcomeGuide] 引导正在显示中，跳过重复调用")
                return
            }

            // Runs only when the guide is not completed and not already showing. Today is then
            // marked as shown, so the quote dialog is not also opened today.
            println("🎯 [WelcomeGuide] 检测到新用户，显示新手引导而非每日语录")

            // 显示新手引导
            showWelcomeGuide()

            // 标记今日已显示过（避免之后立即再触发语录）
            dailyQuoteManager.markShownToday()
        } else {
            // 已完成过引导 → 检查今日是否显示过语录
            if (dailyQuoteManager.shouldShowToday()) {
                println("📜 [DailyQuote] 今日首次打开，显示每日语录（打字机效果）")

                // The automatic daily showing uses the typewriter effect, and the mark below makes
                // it happen once per day as judged by DailyQuoteManager.
                showDailyQuoteDialog(useTypewriter = true)

                // 标记今日已显示
                dailyQuoteManager.markShownToday()
            } else {
                println("📜 [DailyQuote] 今日已显示过语录，跳过")
            }
        }
    }

    /**
     * 显示每日语录
     * @param useTypewriter 是否使用打字机效果
     */
    internal fun showDailyQuoteDialog(useTypewriter: Boolean) {
        // The quote, the author and the typewriter flag are passed as arguments under the keys
        // "quote", "author" and "use_typewriter", so they survive if the dialog is recreated.
        try {
            val quote = DailyQuoteManager.getTodayQuote()
            val quoteText = quote.text

            val dialog = DailyQuoteDialogFragment()

            // 传递语录内容和打字机效果参数
            val args = Bundle().apply {
                putString("quote", quoteText)
                putString("author", quote.author)
                putBoolean("use_typewriter", useTypewriter)
            }
            dialog.arguments = args

            // show() commits a fragment transaction. After the state has been saved it throws
            // IllegalStateException, which is caught and logged below.
            dialog.show(parentFragmentManager, "DailyQuoteDialog")
            println("📜 [DailyQuote] 显示语录: $quoteText, useTypewriter=$useTypewriter")
        } catch (e: Exception) {
            println("❌ [DailyQuote] 显示语录失败: ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * 显示欢迎引导（新用户首次使用）
     */
    internal fun showWelcomeGuide() {
        // 防止重复显示
        if (welcomeGuideShowing) {
            println("🎯 [WelcomeGuide] 引导已在显示，跳过重复调用")
            return
        }

        try {
            // 设置标志
            welcomeGuideShowing = true
            // The flag is set before show, so a second call arriving before the dialog appears
            // returns early.
            println("🎯 [WelcomeGuide] 设置引导显示标志为 true")

            val dialog = WelcomeGuideDialogFragment()

            // 引导关闭后开始交互式引导，引导结束时重置显示标志
            dialog.onGuideDismissed = DashboardDeferredAction(this, 1)

            // The dialog is shown on the parent fragment manager, so it is not tied to this
            // fragment's child manager.
            dialog.show(parentFragmentManager, "WelcomeGuideDialog")

            println("🎯 [WelcomeGuide] 显示欢迎对话框")

        } catch (e: Exception) {
            println("❌ [WelcomeGuide] 显示欢迎对话框失败: ${e.message}")
            e.printStackTrace()

            // 出错时重置标志并标记引导完成（避免每次都尝试）
            welcomeGuideShowing = false
            // On failure the flag is cleared and the guide is marked completed through
            // InteractiveGuideHelper, so it is not tried again every time.
            InteractiveGuideHelper.markGuideCompleted(requireContext())
        }
    }

    /**
     * 启动技能Tab呼吸动画
     */
    fun startSkillTabGuide() {
        // Position 1 is the skills tab. If the tabs are not attached yet, or the text view is
        // missing, nothing starts and the field keeps its previous value.
        val skillTab = tabLayout.getTabAt(1)
        val skillTabView = skillTab?.customView?.findViewById<TextView>(R.id.tab_text)

        skillTabView?.let {
            // The returned animator is stored so onDestroyView can cancel it. A second call
            // replaces the stored instance.
            skillTabAnimator = BreathingAnimationHelper.startBreathing(it)
            println("🫁 [TabGuide] 技能标签引导动画已启动")
        }
    }

    /**
     * 启动任务Tab呼吸动画
     */
    fun startTaskTabGuide() {
        // Position 2 is the tasks tab. It follows the same rules as startSkillTabGuide, and the
        // stored animator is cancelled in onDestroyView.
        val taskTab = tabLayout.getTabAt(2)
        val taskTabView = taskTab?.customView?.findViewById<TextView>(R.id.tab_text)

        taskTabView?.let {
            taskTabAnimator = BreathingAnimationHelper.startBreathing(it)
            println("🫁 [TabGuide] 任务标签引导动画已启动")
        }
    }

}
