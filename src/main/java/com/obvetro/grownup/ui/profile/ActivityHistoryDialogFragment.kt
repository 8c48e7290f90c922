/*
 * Shows a full-height dialog that pages a user's activity records out of the view model ten at a
 * time, optionally limited to one attribute, and narrows the loaded rows by a description search.
 * Chip selection calls setAttributeFilter, which runs clearRecords and then loadMoreData, and
 * scrolling near the end calls loadMoreData for the next page. The state these share is page,
 * hasMore, isLoading and the loadGeneration token, which together keep a result that arrives late
 * from an old filter out of the list. Each page is enriched with skill, task and sub-task names by
 * repository lookups before it is added to the adapter, and applySearchFilter then recomputes what
 * is visible from everything loaded so far.
 */
package com.obvetro.grownup.ui.profile

import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.obvetro.grownup.R
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.ActivityRecord
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.preferences.UserPreferences
import com.obvetro.grownup.data.repository.SkillRepository
import com.obvetro.grownup.data.repository.TaskRepository
import com.obvetro.grownup.service.DataSyncService
import com.obvetro.grownup.ui.statistics.ActivityRecordWithAssociations
import com.obvetro.grownup.ui.statistics.ActivityRecordsAdapter
import com.obvetro.grownup.ui.statistics.StatisticsViewModel
import com.obvetro.grownup.ui.theme.ThemeManager
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.DialogStyleUtils
import kotlinx.coroutines.launch

/**
 * 历史活动记录弹窗Fragment
 * 显示用户的所有历史活动记录，支持按属性筛选和分页加载
 *
 */
class ActivityHistoryDialogFragment : DialogFragment() {
    
    /**
     * Lazily created, so the first access happens inside loadMoreData's coroutine, after the view
     * has been built.
     */
    private val viewModel: StatisticsViewModel by viewModels {
        HistoryFactoryCallback(this, 0)() as ViewModelProvider.Factory
    }
    
    // 仓库实例
    private lateinit var skillRepository: SkillRepository
    /**
     * Both repositories are lateinit and assigned in onViewCreated, so they must be set before
     * loadMoreData runs convertToRecordsWithAssociations, or the access throws.
     */
    private lateinit var taskRepository: TaskRepository
    
    // UI组件
    internal lateinit var tvDialogTitle: TextView
    private lateinit var btnClose: ImageButton
    /**
     * Typing here filters only rows already held by the adapter and does not query the database
     * again.
     */
    internal lateinit var etSearchInline: EditText
    internal lateinit var filterChipsContainer: View
    private lateinit var chipGroup: ChipGroup
    private lateinit var recyclerView: RecyclerView
    /**
     * Shown while a page request is in flight and hidden only by the request whose generation
     * still matches.
     */
    private lateinit var loadingLayout: View
    /**
     * Hidden or shown together with recyclerView, so exactly one of the two is visible after
     * updateEmptyStateVisibility runs.
     */
    private lateinit var emptyStateView: View
    
    // 适配器
    private lateinit var activityAdapter: ActivityRecordsAdapter
    
    // 数据相关
    private var selectedAttribute: AttributeType? = null // 初始为null，显示全部
    private var searchQuery: String = "" // 搜索查询字符串
    /**
     * Zero-based index of the next page to request, advanced only after a non-empty page has been
     * added.
     */
    private var page = 0
    /**
     * A page shorter than this size marks the end of the data; the scroll listener also uses this
     * same number as its minimum item count.
     */
    private val pageSize = 10
    /**
     * Guard against overlapping requests: set when a load starts, cleared in its finally block or
     * by clearRecords.
     */
    private var isLoading = false
    /**
     * Becomes false once a short page arrives and stays false until clearRecords resets it for a
     * new filter.
     */
    private var hasMore = true
    /**
     * Each reset increments this token, and a coroutine started under an older value drops its
     * result and leaves isLoading alone.
     */
    private var loadGeneration = 0
    
    companion object {
        /**
         * Arguments are attached only for a non-null attribute, so passing null leaves arguments
         * null and the let block in onCreate does nothing.
         */
        fun newInstance(selectedAttribute: AttributeType?): ActivityHistoryDialogFragment {
            val fragment = ActivityHistoryDialogFragment()
            if (selectedAttribute != null) {
                val args = Bundle()
                args.putSerializable("selected_attribute", selectedAttribute)
                fragment.arguments = args
            }
            return fragment
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run before the dialog is built in onCreateDialog, which is why it sits in
        // onCreate.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)
        
        // 确保每次创建都是全部记录
        selectedAttribute = null
        
        // 获取传递过来的选中属性，但只记录不使用
        arguments?.let { args ->
            val currentSelectedAttribute = args.getSerializable("selected_attribute") as? AttributeType
            if (currentSelectedAttribute != null) {
                println("记录页面当前维度: ${currentSelectedAttribute.displayName}，但历史弹窗默认显示全部")
            }
        }
    }
    
    /**
     * The transparent window background lets the rounded card drawn in onViewCreated show its
     * corners instead of a rectangular window frame.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // 使用默认的Dialog，不使用BottomSheetDialog
        val dialog = super.onCreateDialog(savedInstanceState)
        
        // 设置对话框样式
        dialog.window?.apply {
            // 设置窗口动画，从底部滑入
            setWindowAnimations(R.style.DialogAnimation)
            
            // 设置背景透明
            setBackgroundDrawableResource(android.R.color.transparent)
        }
        
        return dialog
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_activity_history, container, false)
    }
    
    override fun onStart() {
        super.onStart()
        
        // 设置对话框窗口
        dialog?.window?.let { window ->
            // 设置对话框尺寸
            val screenHeight = resources.displayMetrics.heightPixels
            // The width fills the screen and the height is the full display height in pixels, so
            // together with bottom gravity the dialog covers the screen from the bottom edge up.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight)
            
            // 设置对话框位置
            window.setGravity(android.view.Gravity.BOTTOM)
            
            // 设置背景透明
            window.setBackgroundDrawableResource(android.R.color.transparent)
            
            println("✅ 历史活动记录弹窗已设置为底部弹出样式，高度: $screenHeight")
        }
        
        // 设置整体背景为透明，以显示内部卡片的圆角
        view?.setBackgroundColor(android.graphics.Color.TRANSPARENT)
    }
    
    /**
     * The order matters here: repositories first, then views, then the adapter, and only then
     * clearRecords and loadMoreData, because each later step reads lateinit fields set by earlier
     * ones.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 初始化仓库实例
        val database = AppDatabase.getDatabase(requireContext())
        val preferencesManager = UserPreferences(requireContext())
        // A fresh sync service and fresh repositories are built every time the view is created;
        // they are not shared with other screens through this fragment.
        val dataSyncService = DataSyncService(requireContext(), preferencesManager)
        skillRepository = SkillRepository(database.skillDao(), dataSyncService)
        taskRepository = TaskRepository(database.taskDao(), database.subTaskDao(), dataSyncService)
        
        // 初始化视图
        btnClose = view.findViewById(R.id.btn_close)
        val searchBtn: ImageButton = view.findViewById(R.id.btn_search)
        
        // 设置点击事件
        btnClose.setOnClickListener { dismiss() }
        searchBtn.setOnClickListener {
            // 搜索按钮点击事件，可以在这里添加搜索功能
        }
        tvDialogTitle = view.findViewById(R.id.tv_dialog_title)
        etSearchInline = view.findViewById(R.id.et_search_inline)
        filterChipsContainer = view.findViewById(R.id.filter_chips_container)
        chipGroup = view.findViewById(R.id.chip_group_attributes)
        recyclerView = view.findViewById(R.id.recycler_activity_history)
        loadingLayout = view.findViewById(R.id.loading_layout)
        emptyStateView = view.findViewById(R.id.tv_empty_state)
        
        // 夜间模式配色方案
        val themeManager = ThemeManager(requireContext())
        // The night flag is read once here for the container, title bar and list colors, while
        // applyThemeToChip reads it again through ThemeUtils for every chip.
        val isDarkMode = themeManager.isNightMode()
        
        // 获取当前主题色
        val primaryColor = ThemeUtils.getPrimaryColor(requireContext())
        val primaryDarkColor = ThemeUtils.getPrimaryDarkColor(requireContext())
        
        // 设置主容器背景色（使用DialogStyleUtils统一管理圆角样式）
        // 使用统一的圆角样式应用方法（顶部圆角，底部无圆角）
        view.findViewById<LinearLayout?>(R.id.main_container)?.let { mainContainer ->
            val backgroundColor = if (isDarkMode) {
                android.graphics.Color.parseColor("#121212") // reference_bg 夜间
            } else {
                android.graphics.Color.parseColor("#F5F5F5") // reference_bg 日间
            }
            
            // 使用统一的圆角样式，只设置顶部圆角
            mainContainer.background = DialogStyleUtils.createCardDrawable(
                context = requireContext(),
                fillColor = backgroundColor,
                cornerRadius = 24f
            )
            println("✅ [ActivityHistory] main_container 背景已设置为reference_bg色，圆角=24dp（仅顶部），夜间模式=$isDarkMode")
        }
        
        // 设置空状态容器背景色
        view.findViewById<ViewGroup?>(R.id.tv_empty_state)?.let { emptyStateContainer ->
            if (isDarkMode) {
                emptyStateContainer.setBackgroundColor(android.graphics.Color.parseColor("#121212")) // reference_bg 夜间
                // 更新文字颜色
                val titleText = emptyStateContainer.getChildAt(1) as? android.widget.TextView
                // Assumes the text views sit at child positions 1 and 2 of the empty-state
                // container; the safe casts turn any other layout into null, and the color update
                // is then skipped.
                val descText = emptyStateContainer.getChildAt(2) as? android.widget.TextView
                titleText?.setTextColor(android.graphics.Color.WHITE) // text_primary 夜间
                descText?.setTextColor(android.graphics.Color.parseColor("#CCCCCC")) // text_secondary 夜间
            } else {
                emptyStateContainer.setBackgroundColor(android.graphics.Color.parseColor("#F5F5F5")) // reference_bg 日间
            }
        }
        
        // 设置RecyclerView背景色
        view.findViewById<RecyclerView?>(R.id.recycler_activity_history)?.let { recyclerView ->
            if (isDarkMode) {
                recyclerView.setBackgroundColor(android.graphics.Color.parseColor("#121212")) // reference_bg 夜间
            } else {
                recyclerView.setBackgroundColor(android.graphics.Color.parseColor("#F5F5F5")) // reference_bg 日间
            }
        }
        
        
        // 设置标题栏背景
        val titleBar = view.findViewById<FrameLayout?>(R.id.title_bar)
        // Dark mode blends a dark base 15% and 10% toward the theme colors, while light mode runs
        // from a lightened primary through primary to primary dark; both use only top rounded
        // corners.
        titleBar?.let { title ->
            if (isDarkMode) {
                // 夜间模式：深色与主题色混合的渐变
                val startColor = android.graphics.Color.parseColor("#1A1A1A")
                val gradient = android.graphics.drawable.GradientDrawable(
                    android.graphics.drawable.GradientDrawable.Orientation.TL_BR,
                    intArrayOf(
                        blendColors(0.15f, startColor, primaryColor),
                        blendColors(0.15f, startColor, primaryColor),
                        blendColors(0.10f, startColor, primaryDarkColor)
                    )
                )
                
                // 安全检查colors数组，确保不为空
                val colorsArray = gradient.colors ?: intArrayOf(primaryColor)
                
                // 使用统一的圆角样式，只设置顶部圆角
                title.background = DialogStyleUtils.createGradientDrawable(
                    context = requireContext(),
                    colors = colorsArray,
                    cornerRadius = 24f
                )
            } else {
                // 日间模式：主题色渐变
                val gradient = android.graphics.drawable.GradientDrawable(
                    android.graphics.drawable.GradientDrawable.Orientation.TL_BR,
                    intArrayOf(
                        lightenColorSimple(primaryColor, 0.1f),
                        primaryColor,
                        primaryDarkColor
                    )
                )
                
                // 安全检查colors数组，确保不为空
                val colorsArray = gradient.colors ?: intArrayOf(primaryColor)
                
                // 使用统一的圆角样式，只设置顶部圆角
                title.background = DialogStyleUtils.createGradientDrawable(
                    context = requireContext(),
                    colors = colorsArray,
                    cornerRadius = 24f
                )
            }
            
            // 按背景轮廓裁剪标题栏
            title.clipToOutline = true
            // Clipping to the background outline keeps child views inside the rounded top corners
            // of the gradient.
            title.outlineProvider = android.view.ViewOutlineProvider.BACKGROUND
        }
        
        println("🌙 [ActivityHistoryDialogFragment] 已应用${if (isDarkMode) "夜间" else "日间"}模式主题")
        
        // 设置搜索功能
        etSearchInline.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            
            override fun afterTextChanged(s: Editable?) {
                // A null Editable becomes an empty query, which applySearchFilter treats as show
                // everything.
                searchQuery = s?.toString() ?: ""
                applySearchFilter()
            }
        })
        
        
        // 设置ChipGroup的点击事件，确保单选行为
        
        // 添加"全部"选项
        val allChip = Chip(requireContext())
        allChip.text = "全部"
        allChip.isCheckable = true
        // isChecked is set before the listener is attached, so the initial state does not call
        // setAttributeFilter or trigger a load.
        allChip.isChecked = selectedAttribute == null
        // Only the checked transition acts; the unchecked callback raised when another chip takes
        // over is ignored.
        allChip.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // 取消其他选中项
                uncheckOtherChips(allChip)
                setAttributeFilter(null)
                println("切换到全部维度")
            }
        }
        applyThemeToChip(allChip)
        chipGroup.addView(allChip)
        
        // 添加各个属性选项
        AttributeType.values().forEach { attributeType ->
            val chip = Chip(requireContext())
            chip.text = attributeType.displayName
            chip.isCheckable = true
            // Because onCreate resets selectedAttribute to null, no attribute chip starts checked
            // and only the all chip does.
            chip.isChecked = selectedAttribute == attributeType
        chip.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // 取消其他所有选中状态
                uncheckOtherChips(chip)
                setAttributeFilter(attributeType)
                println("切换到${attributeType.displayName}维度")
            }
        }
            applyThemeToChip(chip)
            chipGroup.addView(chip)
        }
        
        
        // 设置RecyclerView
        activityAdapter = ActivityRecordsAdapter { activityWithAssociations ->
            // 点击事件无需额外处理
        }
        // Type 0 opens the record's detail, whose delete reloads this list.
        activityAdapter.onItemClick = RecordOrDayHandler(this, 0)
        // The scroll listener below casts the layout manager to LinearLayoutManager, so this
        // manager type must stay.
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = activityAdapter
        
        
        // 设置滚动监听
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val visibleItemCount = layoutManager.childCount
                val totalItemCount = layoutManager.itemCount
                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                
                // Skips the check while a request is running or after the last page, so fast
                // scrolling cannot queue duplicate page loads.
                if (!isLoading && hasMore) {
                    // Fires when the last visible position reaches the end; for example, with 12
                    // items, first visible 6 and 6 visible children, 6 + 6 = 12 ≥ 12 triggers a
                    // load. Lists under 10 items never page by scrolling.
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                        && firstVisibleItemPosition >= 0
                        && totalItemCount >= 10) {
                        loadMoreData()
                    }
                }
            }
        })
        
        // 开始加载数据
        clearRecords()
        // clearRecords runs first so the first page starts from page 0 with a new generation and
        // an empty adapter.
        loadMoreData()
    }
    
    /**
     * Fetches the page at index page for the current filter, resolves names, and appends the
     * result if its generation is still current. With 23 matching records, pages 0 and 1 give 10
     * each and page 2 gives 3, which sets hasMore false. With exactly 20, page 2 comes back empty
     * and only clears hasMore.
     */
    internal fun loadMoreData() {
        // A call made while busy or at the end is dropped silently; callers that change the filter
        // must call clearRecords first to lift both guards.
        if (isLoading || !hasMore) return
        
        isLoading = true
        loadingLayout.visibility = View.VISIBLE
        // The token is captured before the suspend calls, so a filter switch while the query and
        // lookups are running can be detected afterwards.
        val generation = loadGeneration
        
        lifecycleScope.launch {
            try {
                val records: List<ActivityRecord>
                
                if (selectedAttribute != null) {
                    // 根据选择的属性加载分页数据
                    records = viewModel.getPaginatedActivityRecordsByAttribute(selectedAttribute!!, page, pageSize)
                } else {
                    // 默认加载所有活动记录
                    records = viewModel.getPaginatedActivityRecords(page, pageSize)
                }
                
                // 转换为包含关联信息的活动记录
                val recordsWithAssociations = convertToRecordsWithAssociations(records)
                
                // 筛选已切换时丢弃旧请求的结果
                if (generation != loadGeneration) return@launch
                
                // A short page, including an empty one, ends paging for this filter.
                if (records.size < pageSize) {
                    hasMore = false
                }
                
                // An empty later page leaves the list as is; only an empty first page switches to
                // the empty state.
                if (records.isNotEmpty()) {
                    // 追加新记录到适配器
                    activityAdapter.addRecords(recordsWithAssociations)
                    
                    // 应用搜索过滤
                    applySearchFilter()
                    
                    // Incremented after the append, so a failed or discarded request retries the
                    // same page on the next call.
                    page++
                } else if (page == 0) {
                    // 如果是第一页就没有数据，显示空状态
                    emptyStateView.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                }
                
            } catch (e: Exception) {
                android.util.Log.e("HistoryDialog", "加载历史活动数据失败", e)
            } finally {
                // A stale coroutine skips this reset, because clearRecords already cleared
                // isLoading and a newer request may now own the spinner and the flag.
                if (generation == loadGeneration) {
                    isLoading = false
                    loadingLayout.visibility = View.GONE
                }
            }
        }
    }
    
    /**
     * 设置属性筛选
     */
    fun setAttributeFilter(attributeType: AttributeType?) {
        // Selecting the filter that is already active does nothing, so it neither clears the list
        // nor reloads it.
        if (selectedAttribute != attributeType) {
            selectedAttribute = attributeType
            clearRecords()
            loadMoreData()
            println("切换到维度筛选: ${attributeType?.displayName ?: "全部"}")
        }
    }
    
    
    /**
     * 清空记录
     */
    internal fun clearRecords() {
        // Incremented before anything else, so any request still in flight sees a changed token
        // and throws its page away.
        loadGeneration++
        page = 0
        hasMore = true
        // Cleared here so that the loadMoreData call that follows is not blocked by an older
        // request that is still running.
        isLoading = false
        activityAdapter.clearRecords()
        updateEmptyStateVisibility(false)
    }
    
    
    /**
     * 应用搜索过滤
     */
    private fun applySearchFilter() {
        // Starts from all loaded records each time, so narrowing and then widening the query
        // brings earlier matches back without reloading.
        val currentList = activityAdapter.allRecords
        
        // Matches a case-insensitive substring of the description only; skill, task and sub-task
        // names are not searched.
        val filteredList = if (searchQuery.isNotEmpty()) {
            currentList.filter { item ->
                // 搜索记录描述
                item.record.description.contains(searchQuery, ignoreCase = true)
            }
        } else {
            // 如果没有搜索内容，显示所有记录
            currentList
        }
        
        activityAdapter.updateFilteredRecords(filteredList)
        // When this runs from loadMoreData, isLoading is still true, so a page whose rows all miss
        // the query does not show the empty state until the query changes.
        updateEmptyStateVisibility(filteredList.isEmpty() && !isLoading)
    }
    
    /**
     * 混合两个颜色
     */
    private fun blendColors(ratio: Float, color1: Int, color2: Int): Int {
        // Linear interpolation per channel including alpha: ratio 0 returns color1 and ratio 1
        // returns color2.
        val inverseRatio = 1f - ratio
        // For example, channels 40 and 240 at ratio 0.15 give 40 × 0.85 + 240 × 0.15 = 34 + 36 =
        // 70; toInt truncates any fraction.
        val r = (Color.red(color1) * inverseRatio + Color.red(color2) * ratio).toInt()
        val g = (Color.green(color1) * inverseRatio + Color.green(color2) * ratio).toInt()
        val b = (Color.blue(color1) * inverseRatio + Color.blue(color2) * ratio).toInt()
        val a = (Color.alpha(color1) * inverseRatio + Color.alpha(color2) * ratio).toInt()
        return Color.argb(a, r, g, b)
    }
    
    /**
     * 简单的颜色变浅方法：各通道按比例放大，上限255
     */
    private fun lightenColorSimple(color: Int, factor: Float): Int {
        // Each channel is scaled by 1 + factor and capped; with factor 0.1, a channel of 200
        // becomes 220 and 240 becomes 264, which is capped to 255.
        val newR = (Color.red(color) * (1 + factor)).coerceAtMost(255f).toInt()
        val newG = (Color.green(color) * (1 + factor)).coerceAtMost(255f).toInt()
        val newB = (Color.blue(color) * (1 + factor)).coerceAtMost(255f).toInt()
        
        // Color.rgb makes the result fully opaque, so the input alpha is dropped.
        return Color.rgb(newR, newG, newB)
    }
    
    /**
     * 应用主题色到Chip
     */
    private fun applyThemeToChip(chip: Chip) {
        // Colors are resolved again for every chip, once per call.
        val primaryColor = ThemeUtils.getPrimaryColor(requireContext())
        val isDarkMode = ThemeUtils.isNightModeEnabled(requireContext())
        
        // 设置背景色 - 未选中时使用中性色
        val backgroundColor = if (isDarkMode) {
            // 夜间模式：选中时使用较透明的主题色
            ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_checked),
                    intArrayOf()
                ),
                intArrayOf(
                    Color.argb(
                        (Color.alpha(primaryColor) * 0.3f).toInt(), // 降低主题色透明度
                        Color.red(primaryColor),
                        Color.green(primaryColor),
                        Color.blue(primaryColor)
                    ),
                    Color.parseColor("#2A2A2A") // reference_surface 夜间
                )
            )
        } else {
            // ColorStateList uses the first state set that matches, and the empty set matches
            // every state, so the checked entry must come before it. A fully opaque primary gets
            // alpha 255 × 0.15 = 38 here and 255 × 0.3 = 76 in dark mode.
            ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_checked),
                    intArrayOf()
                ),
                intArrayOf(
                    Color.argb(
                        (Color.alpha(primaryColor) * 0.15f).toInt(),
                        Color.red(primaryColor),
                        Color.green(primaryColor),
                        Color.blue(primaryColor)
                    ),
                    Color.parseColor("#F5F5F5") // reference_surface 日间
                )
            )
        }
        
        // 设置文字颜色 - 夜间模式使用中性色
        val textColor = if (isDarkMode) {
            ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_checked),
                    intArrayOf()
                ),
                intArrayOf(
                    Color.WHITE, // 选中时纯白色文字
                    Color.parseColor("#CCCCCC") // 未选中时浅灰色文字（夜间模式）
                )
            )
        } else {
            ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_checked),
                    intArrayOf()
                ),
                intArrayOf(
                    primaryColor,
                    Color.parseColor("#666666") // 未选中时灰色文字（日间模式）
                )
            )
        }
        
        // 设置边框颜色
        val strokeColor = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf()
            ),
            intArrayOf(
                primaryColor,
                Color.parseColor("#E0E0E0") // 未选中时浅灰色边框
            )
        )
        
        // Stroke width is set in pixels, so it is not scaled by display density.
        chip.apply {
            chipBackgroundColor = backgroundColor
            setTextColor(textColor)
            chipStrokeColor = strokeColor
            chipStrokeWidth = 2f
        }
        
        println("🎨 [ActivityHistoryDialogFragment] 应用主题色到Chip: ${chip.text}")
    }
    
    /**
     * 取消其他所有chip的选中状态
     */
    internal fun uncheckOtherChips(currentChip: Chip) {
        // Goes through every child of the group; the cast assumes the group holds only chips,
        // which holds because onViewCreated adds nothing else.
        for (i in 0 until chipGroup.childCount) {
            val chip = chipGroup.getChildAt(i) as Chip
            if (chip != currentChip && chip.isChecked) {
                // 临时移除监听器，避免触发回调
                chip.setOnCheckedChangeListener(null)
                chip.isChecked = false
                // 重新设置监听器
                chip.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        uncheckOtherChips(chip)
                    }
                }
                // Type 1 also filters by the chip when it is checked again.
                chip.setOnCheckedChangeListener(FilterChipListener(this, chip, 1))
            }
        }
    }
    
    /**
     * 转换为包含关联信息的活动记录
     */
    private suspend fun convertToRecordsWithAssociations(records: List<ActivityRecord>): List<ActivityRecordWithAssociations> {
        // Resolves names one record at a time with sequential suspend calls, so a page of 10
        // records can make up to 30 repository lookups; a null id or a missing row leaves that
        // name null.
        return records.map { record ->
            val skillName = record.skillId?.let { skillRepository.getSkillById(it.toLong())?.name }
            val taskName = record.taskId?.let { taskRepository.getTaskById(it.toLong())?.name }
            val subTaskName = record.subTaskId?.let { taskRepository.getSubTaskById(it.toLong())?.name }
            
            ActivityRecordWithAssociations(
                record = record,
                skillName = skillName,
                taskName = taskName,
                subTaskName = subTaskName
            )
        }
    }
    
    /**
     * 更新空状态显示
     */
    private fun updateEmptyStateVisibility(isEmpty: Boolean) {
        println("updateEmptyStateVisibility called with isEmpty=$isEmpty")
        // Toggles the two views as a pair: true hides the list and shows the empty state, false
        // does the reverse.
        if (isEmpty) {
            emptyStateView.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
            println("显示空状态提示 - emptyStateView.visibility = ${emptyStateView.visibility}")
        } else {
            emptyStateView.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            println("隐藏空状态提示")
        }
    }
}
