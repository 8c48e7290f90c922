/*
 * Shows a bottom-anchored dialog of activity examples for one AttributeType, with categories and
 * subcategories on the left and matching examples on the right, all read from
 * ActivityExampleRepository. onViewCreated styles the header, wires the buttons and search field,
 * then loads categories. setupCategories builds both adapters and restores the last category and
 * subcategory from SharedPreferences, and loadExamples fills the right list. Search, the favorite
 * filter and attribute switching all replace the right list through
 * simpleExampleAdapter.updateExamples and then refresh the count in the title. currentCategory,
 * currentSubcategory, searchQuery and the per-attribute preference keys are the shared state, and
 * simpleExampleAdapter exists only after setupCategories, which is why several methods guard with
 * isInitialized.
 */
package com.obvetro.grownup.ui.record

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputEditText
import com.obvetro.grownup.R
import com.obvetro.grownup.data.dao.FavoriteActivityDao
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.ActivityExample
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.FavoriteActivity
import com.obvetro.grownup.data.preferences.UserPreferences
import com.obvetro.grownup.data.repository.ActivityExampleRepository
import com.obvetro.grownup.data.repository.ActivityIconRepository
import com.obvetro.grownup.data.repository.FavoriteActivityRepository
import com.obvetro.grownup.service.DataSyncService
import com.obvetro.grownup.ui.games.FastScrollerView
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.AttributeOrderManager
import com.obvetro.grownup.utils.DialogStyleUtils
import com.obvetro.grownup.utils.TouchAnimationHelper

import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Built through newInstance so that the attribute_type argument read in onViewCreated is present.
 */
class ExamplesDialogFragment : DialogFragment() {
    
    /**
     * Replaced in place by switchToAttribute, and every preference key this class reads or writes
     * ends with its name.
     */
    lateinit var attributeType: AttributeType
    lateinit var activityExampleRepository: ActivityExampleRepository
    lateinit var activityIconRepository: ActivityIconRepository
    lateinit var attributeOrderManager: AttributeOrderManager
    lateinit var examplesAdapter: ExamplesAdapter
    lateinit var categoryAdapter: CategoryAdapter  // 左侧分类适配器
    lateinit var simpleExampleAdapter: SimpleExampleAdapter  // 右侧样例适配器
    /**
     * Set by loadExamples or restored by setupCategories, and read again when search is cleared,
     * favorites are turned off, the selection is saved and the detail dialog opens.
     */
    var currentCategory: String? = null
    var currentSubcategory: String? = null
    var isFavoriteFilterActive: Boolean = false  // 是否只显示收藏的活动
    /**
     * Set only when loadCategories receives a non-empty list; while it is false,
     * onSearchQueryChanged filters examplesAdapter instead of searching the repository.
     */
    var categoriesLoaded: Boolean = false  // 分类是否已加载
    lateinit var sharedPreferences: SharedPreferences
    /**
     * A non-empty value sends category taps through loadExamplesWithSearch instead of
     * loadExamples.
     */
    var searchQuery: String = ""  // 当前搜索查询
    var isSearchMode = false  // 标题栏是否切换为内联搜索框
    /**
     * Captured on the first simple-mode search, so later queries, including an empty one, filter
     * the full list rather than the already filtered items.
     */
    private var simpleModeAllItems: List<ExampleItem>? = null  // 简单模式搜索前的完整列表
    
    companion object {
        /**
         * Stores the attribute under "attribute_type", and onViewCreated reads it back from the
         * same key.
         */
        fun newInstance(attributeType: AttributeType): ExamplesDialogFragment {
            val fragment = ExamplesDialogFragment()
            val args = Bundle()
            args.putSerializable("attribute_type", attributeType)
            fragment.arguments = args
            return fragment
        }
    }
    
    /**
     * Receives (category, subcategory) after a category tap, and ("", example) when the detail
     * dialog reports a changed example.
     */
    var onCategoryChanged: ((String, String) -> Unit)? = null  // 分类切换回调
    var onAttributeChanged: ((AttributeType) -> Unit)? = null  // 属性切换回调
    var categoryHelper: RecordSelectionCallback? = null  // 选中示例后回填描述和图标
    var exampleHelper: RecordFragmentActionHandler? = null  // 通过示例记录后通知记录页
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 设置为从底部弹出的样式
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)
    }
    
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        
        // requestFeature has to run before the window gets its content, so it is applied here to
        // the fresh dialog rather than later in onStart.
        dialog.window?.apply {
            requestFeature(Window.FEATURE_NO_TITLE)
            setWindowAnimations(R.style.DialogAnimation)
            setBackgroundDrawableResource(android.R.color.transparent)
            // 由窗口绘制系统栏背景，并取消半透明导航栏
            addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
        
        return dialog
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_examples, container, false)
    }
    
    override fun onResume() {
        super.onResume()
        
        // The adapter exists only after setupCategories, so a resume before categories load
        // refreshes nothing.
        if (::simpleExampleAdapter.isInitialized) {
            println("🔄 [ExamplesDialog] onResume强制刷新图标颜色")
            simpleExampleAdapter.notifyDataSetChanged()
            
            // 滚动到上次阅读的活动并高亮显示
            val lastReadExample = getLastReadExample()
            if (lastReadExample != null) {
                simpleExampleAdapter.setSelectedExample(lastReadExample)
                // The 200 ms delay lets the rebound list lay out before scrollToLastReadExample
                // looks up the row position.
                view?.findViewById<RecyclerView>(R.id.rv_category_examples)?.postDelayed({
                    scrollToLastReadExample(lastReadExample)
                }, 200)
            }
        }
    }
    
    override fun onStart() {
        super.onStart()
        // Runs on every start, so each time the dialog shows, its window is full width, as tall as
        // the screen height in pixels and anchored to the bottom.
        dialog?.window?.let { window ->
            val heightPixels = requireContext().resources.displayMetrics.heightPixels
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, heightPixels)
            window.setGravity(android.view.Gravity.BOTTOM)
            
            println("✅ 参考活动列表弹窗已设置为底部弹出样式，高度: $heightPixels")
        }
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        arguments?.let {
            attributeType = it.getSerializable("attribute_type") as AttributeType
        }
        
        // The preference file holds the last category, subcategory and read example, each keyed by
        // attribute name.
        activityExampleRepository = ActivityExampleRepository()
        activityIconRepository = ActivityIconRepository()
        attributeOrderManager = AttributeOrderManager(requireContext())
        sharedPreferences = requireContext().getSharedPreferences("examples_dialog_state", Context.MODE_PRIVATE)
        
        // The title has no count yet; updateTitle adds it once the right list is filled.
        view.findViewById<TextView>(R.id.tv_dialog_title).text = "${attributeType.displayName}活动参考"
        val searchInput = view.findViewById<TextInputEditText>(R.id.et_search_inline)
        val closeButton = view.findViewById<ImageButton>(R.id.btn_close)
        val searchButton = view.findViewById<ImageButton>(R.id.btn_search)

        val filterFavoriteButton = view.findViewById<ImageButton>(R.id.btn_filter_favorite)
        val examplesRecyclerView = view.findViewById<RecyclerView>(R.id.rv_examples)
        
        val titleHeader = view.findViewById<RelativeLayout>(R.id.title_header)
        
        // 用主题色生成标题栏的渐变背景
        val primaryColor = ThemeUtils.getPrimaryColor(requireContext())
        val primaryDarkColor = ThemeUtils.getPrimaryDarkColor(requireContext())
        
        // 夜间模式下在深灰色基础上叠加主题色
        val gradientBackground = if (ThemeUtils.isNightModeEnabled(requireContext())) {
            val darkBase = Color.parseColor("#1A1A1A")
            val darkStart = blendColor(0.15f, darkBase, primaryColor)
            val darkEnd = blendColor(0.1f, darkBase, primaryDarkColor)
            GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                intArrayOf(darkStart, darkStart, darkEnd)
            )
        } else {
            // Day mode brightens each channel by 10% and clamps it: a red of 200 becomes 220,
            // while 240 would give 264 and is clamped to 255.
            val startColor = Color.rgb(
                (Color.red(primaryColor) * 1.1f).toInt().coerceIn(0, 255),
                (Color.green(primaryColor) * 1.1f).toInt().coerceIn(0, 255),
                (Color.blue(primaryColor) * 1.1f).toInt().coerceIn(0, 255)
            )
            GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                intArrayOf(startColor, primaryColor, primaryDarkColor)
            )
        }
        // Only the color array of the temporary GradientDrawable is used; DialogStyleUtils builds
        // the real background with a 20f corner value, and the plain primary color is the fallback
        // if colors reads null.
        titleHeader.background = DialogStyleUtils.createGradientDrawable(requireContext(), gradientBackground.colors ?: intArrayOf(primaryColor), 20f)
        println("🎨 [ExamplesDialog] 设置顶部标题栏主题色背景")
        
        closeButton.setOnClickListener { dismiss() }
        
        // 点击搜索图标时切换到标题栏内的搜索框
        TouchAnimationHelper.bindTouchListener(searchButton, ExamplesDialogAction(this, 1))
        
        // 打开收藏列表
        TouchAnimationHelper.bindTouchListener(filterFavoriteButton, ExamplesDialogAction(this, 2))
        
        // Every edit, including clearing the field, goes straight to onSearchQueryChanged with no
        // delay, so each keystroke runs a full search.
        searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val query = s?.toString() ?: ""
                onSearchQueryChanged(query)
            }
        })
        
        // Starts empty; the simple-mode branch of onSearchQueryChanged filters its items in place.
        examplesAdapter = ExamplesAdapter(mutableListOf(), ExamplesDialogCallback(this, 4))
        
        examplesRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        examplesRecyclerView.adapter = examplesAdapter
        
        // 初始化属性切换器
        val prevAttributeButton = view.findViewById<ImageButton>(R.id.btn_prev_attribute)
        val nextAttributeButton = view.findViewById<ImageButton>(R.id.btn_next_attribute)
        val attributeTitle = view.findViewById<TextView>(R.id.tv_attribute_title)
        
        attributeTitle?.text = attributeType.displayName
        
        // Both arrows go through switchAttribute, which wraps around at either end of
        // AttributeType.values().
        prevAttributeButton?.let { button ->
            TouchAnimationHelper.bindTouchListener(button) {
                switchAttribute(false)
            }
        }
        
        nextAttributeButton?.let { button ->
            TouchAnimationHelper.bindTouchListener(button) {
                switchAttribute(true)
            }
        }
        
        val isNightMode = ThemeUtils.isNightModeEnabled(requireContext())
        ThemeUtils.getPrimaryColor(requireContext())
        // Rounds only the top corners of root_layout_examples, which matches the bottom-anchored
        // window.
        DialogStyleUtils.applyTopRoundStyle(view, R.id.root_layout_examples, requireContext(), isNightMode, true)
        
        // The title and header icons stay white in both modes because they sit on the gradient;
        // only the search text colors and, at night, the attribute switcher change.
        if (isNightMode) {
            view.findViewById<TextView>(R.id.tv_dialog_title)?.setTextColor(Color.WHITE)
            
            view.findViewById<TextInputEditText>(R.id.et_search_inline)?.let {
                it.setTextColor(Color.WHITE)
                it.setHintTextColor(Color.parseColor("#B3B3B3"))
            }
            
            view.findViewById<ImageButton>(R.id.btn_search)?.setColorFilter(Color.WHITE)
            view.findViewById<ImageButton>(R.id.btn_filter_favorite)?.setColorFilter(Color.WHITE)
            view.findViewById<ImageButton>(R.id.btn_close)?.setColorFilter(Color.WHITE)
            
            // 夜间模式下属性切换器改为浅色
            view.findViewById<TextView>(R.id.tv_attribute_title)?.setTextColor(Color.parseColor("#E0E0E0"))
            view.findViewById<ImageButton>(R.id.btn_prev_attribute)?.setColorFilter(Color.parseColor("#E0E0E0"))
            view.findViewById<ImageButton>(R.id.btn_next_attribute)?.setColorFilter(Color.parseColor("#E0E0E0"))
        } else {
            // 标题栏使用渐变背景，标题和图标保持白色
            view.findViewById<TextView>(R.id.tv_dialog_title)?.setTextColor(Color.WHITE)
            
            view.findViewById<TextInputEditText>(R.id.et_search_inline)?.let {
                it.setTextColor(Color.parseColor("#333333"))
                it.setHintTextColor(Color.parseColor("#999999"))
            }
            
            view.findViewById<ImageButton>(R.id.btn_search)?.setColorFilter(Color.WHITE)
            view.findViewById<ImageButton>(R.id.btn_filter_favorite)?.setColorFilter(Color.WHITE)
            view.findViewById<ImageButton>(R.id.btn_close)?.setColorFilter(Color.WHITE)
        }
        println("🎨 [ExamplesDialogFragment] 应用主题背景样式（只保留顶部圆角）")
        
        // A repository error here is shown as a toast and leaves categoriesLoaded false, so search
        // stays in simple mode.
        try {
            val categories = activityExampleRepository.getCategoriesByAttribute(attributeType)
            loadCategories(categories)

        } catch (e: Exception) {
            Toast.makeText(requireContext(), "加载样例失败: ${e.message}", Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }
    }
    
    fun loadCategories(categories: List<String>) {
        try {
            println("${attributeType.displayName} 加载到的分类: ${categories.size}个")
            
            // Only a non-empty list switches from rv_examples to the category view; an empty one
            // just shows a toast.
            if (categories.isNotEmpty()) {
                categoriesLoaded = true
                // 隐藏旧的样例列表
                view?.findViewById<RecyclerView>(R.id.rv_examples)?.visibility = View.GONE
                
                // 显示分类界面
                val categoryView = view?.findViewById<View>(R.id.category_view)
                categoryView?.visibility = View.VISIBLE
                
                setupCategories(categories)
            } else {
                Toast.makeText(requireContext(), "暂无分类数据", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Toast.makeText(requireContext(), "加载分类失败: ${e.message}", Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }
    }
    
    /**
     * Runs on first load and again from switchToAttribute, so each call replaces both adapters and
     * re-applies the saved selection for the current attributeType.
     */
    fun setupCategories(categories: List<String>) {
        val categoryRecyclerView = view?.findViewById<RecyclerView>(R.id.rv_categories)
        val simpleRecyclerView = view?.findViewById<RecyclerView>(R.id.rv_category_examples)
        
        // 初始化右侧样例适配器
        simpleExampleAdapter = SimpleExampleAdapter(
            requireContext(),
            attributeType,
            emptyList(),
            onItemClick = ExamplesDialogCallback(this, 1),
            onItemLongClick = ExamplesDialogCallback(this, 0),
            onBookIconClick = ExamplesDialogCallback(this, 2)
        )
        
        simpleRecyclerView?.layoutManager = LinearLayoutManager(requireContext())
        simpleRecyclerView?.adapter = simpleExampleAdapter

        val fastScroller = view?.findViewById<FastScrollerView>(R.id.fast_scroller_examples)
        // Uses !!, so the layout must contain both fast_scroller_examples and
        // rv_category_examples.
        fastScroller!!.attachToRecyclerView(simpleRecyclerView!!)
        println("活动参考：已设置快速滚动条")

        // 初始化左侧分类适配器
        val categoryItems = categories.map { category ->
            val subcategories = activityExampleRepository.getSubcategoriesByCategory(attributeType, category)
            // Each category triggers one getSubcategoriesByCategory call while the list is built.
            CategoryAdapter.CategoryItem(category, subcategories)
        }
        
        // In the category listener, onCategoryChanged reads currentSubcategory after the load, so
        // when loadExamples ran it carries the first subcategory it picked, and saveSelectionState
        // then stores that pair.
        categoryAdapter = CategoryAdapter(
            ArrayList(categoryItems),
            categoryListener = { category, _ ->
                // 未指定子分类时加载该分类的第一个子分类
                if (searchQuery.isNotEmpty()) {
                    loadExamplesWithSearch(category, null, searchQuery)
                } else {
                    loadExamples(category, null)
                }
                onCategoryChanged?.invoke(category, currentSubcategory ?: "")
                saveSelectionState()
            },
            subcategoryListener = { category, subcategoryOrNull ->
                val subcategory = subcategoryOrNull ?: ""
                if (searchQuery.isNotEmpty()) {
                    // A null subcategory becomes "", which is passed on as a real subcategory name
                    // and is not resolved to the first subcategory.
                    loadExamplesWithSearch(category, subcategory, searchQuery)
                } else {
                    loadExamples(category, subcategory)
                }
                onCategoryChanged?.invoke(category, subcategory)
                saveSelectionState()
            }
        )
        
        categoryRecyclerView?.layoutManager = LinearLayoutManager(requireContext())
        categoryRecyclerView?.adapter = categoryAdapter
        
        // 恢复上次的选中状态
        val lastCategoryKey = "last_category_${attributeType.name}"
        val lastSubcategoryKey = "last_subcategory_${attributeType.name}"
        // Because the keys are per attribute name, each attribute remembers its own selection.
        val lastCategory = sharedPreferences.getString(lastCategoryKey, null)
        val lastSubcategory = sharedPreferences.getString(lastSubcategoryKey, null)
        println("恢复分类状态: ${attributeType.name} -> category: $lastCategory, subcategory: $lastSubcategory")
        
        // With no categories, the method stops after building empty adapters, and nothing is
        // selected or loaded.
        if (categoryItems.isEmpty()) {
            return
        }
        
        // Resolution cases: if nothing is saved, use the first category and its first subcategory.
        // If the saved category is gone, use the first category with a null subcategory, which
        // loadExamples then resolves. If the saved subcategory is missing or not in the category,
        // use that category's first subcategory. Otherwise keep both saved values.
        var tempCategory = lastCategory
        var tempSubcategory = lastSubcategory
        val defaultCategory = categoryItems[0].name
        
        // 没有记忆的分类，或记忆的分类已不存在时，使用第一个分类
        if (tempCategory == null) {
            tempSubcategory = categoryItems[0].subcategories.firstOrNull()
            tempCategory = defaultCategory
        } else {
            val currentCategoryItem = categoryItems.find { it.name == tempCategory }
            if (currentCategoryItem == null) {
                tempSubcategory = null
                tempCategory = defaultCategory
            } else if (tempSubcategory == null || !currentCategoryItem.subcategories.contains(tempSubcategory)) {
                // 记忆的子分类不在该分类中时，使用第一个子分类
                tempSubcategory = currentCategoryItem.subcategories.firstOrNull()
            }
        }
        
        val finalCategory = tempCategory ?: defaultCategory
        val finalSubcategory = tempSubcategory
        
        if (categoryItems.isNotEmpty()) {
            currentCategory = finalCategory
            currentSubcategory = finalSubcategory
            
            // selectCategory marks the restored pair on the left, then loadExamples fills the
            // right list and the title.
            categoryAdapter.selectCategory(finalCategory, finalSubcategory)
            loadExamples(finalCategory, finalSubcategory)
        }
    }
    
    /**
     * Resolves a null subcategory to the category's first one; if the category has none,
     * currentSubcategory stays null and the list is emptied. No search filter is applied here, so
     * results always show the whole subcategory.
     */
    fun loadExamples(category: String, subcategory: String?) {
        currentCategory = category
        currentSubcategory = subcategory
        
        var resolvedSubcategory = subcategory
        if (resolvedSubcategory == null) {
            // 没有指定子分类时，使用第一个子分类
            val subcategories = activityExampleRepository.getSubcategoriesByCategory(attributeType, category)
            if (subcategories.isNotEmpty()) {
                currentSubcategory = subcategories[0]
                resolvedSubcategory = subcategories[0]
            }
        }
        
        val examples = if (resolvedSubcategory != null) {
            activityExampleRepository.getExamplesBySubcategory(attributeType, category, resolvedSubcategory)
        } else emptyList()
        
        simpleExampleAdapter.updateExamples(examples)
        updateTitle()
        
        // 分类切换后重新高亮上次阅读的活动
        val lastReadExample = getLastReadExample()
        if (lastReadExample != null) {
            simpleExampleAdapter.setSelectedExample(lastReadExample)
            // notifyItemChanged is posted to a later main-loop pass and runs only when the
            // last-read example is among visibleExamples (index >= 0).
            view?.findViewById<RecyclerView>(R.id.rv_category_examples)?.post {
                val position = simpleExampleAdapter.visibleExamples.indexOf(lastReadExample)
                if (position >= 0) {
                    simpleExampleAdapter.notifyItemChanged(position)
                }
            }
        }
        
        println("加载$category${resolvedSubcategory?.let { "/$it" } ?: ""}样例: ${examples.size}条, 上次阅读: $lastReadExample")
    }
    
    /**
     * 在指定分类中按搜索词过滤样例
     */
    fun loadExamplesWithSearch(category: String, subcategory: String?, query: String) {
        // Unlike loadExamples, this leaves currentCategory and currentSubcategory unchanged; a
        // null subcategory picks the first one only for fetching. Matching is a case-insensitive
        // substring test, so "run" keeps "Morning Run".
        try {
            var examples = if (subcategory != null) {
                activityExampleRepository.getExamplesBySubcategory(attributeType, category, subcategory)
            } else {
                val subcategories = activityExampleRepository.getSubcategoriesByCategory(attributeType, category)
                if (subcategories.isNotEmpty()) {
                    activityExampleRepository.getExamplesBySubcategory(attributeType, category, subcategories[0])
                } else emptyList()
            }
            
            if (query.isNotEmpty()) {
                examples = examples.filter { example ->
                    example.contains(query, ignoreCase = true)
                }
            }
            
            simpleExampleAdapter.updateExamples(examples)
            updateTitle()
            
            val lastReadExample = getLastReadExample()
            // The last-read highlight is restored only for an empty query; with a query, the
            // selection is cleared.
            if (lastReadExample != null && query.isEmpty()) {
                simpleExampleAdapter.setSelectedExample(lastReadExample)
                view?.findViewById<RecyclerView>(R.id.rv_category_examples)?.post {
                    val position = simpleExampleAdapter.visibleExamples.indexOf(lastReadExample)
                    if (position >= 0) {
                        simpleExampleAdapter.notifyItemChanged(position)
                    }
                }
            } else if (query.isNotEmpty()) {
                // 搜索时不高亮上次阅读的活动
                simpleExampleAdapter.setSelectedExample(null)
            }
            
            println("加载$category${subcategory?.let { "/$it" } ?: ""}搜索结果: ${examples.size}条, 上次阅读: $lastReadExample")
        } catch (e: Exception) {
            println("加载分类搜索结果失败: ${e.message}")
        }
    }
    
    /**
     * 切换是否只显示收藏的活动
     */
    fun filterFavorites() {
        // Turning the filter on narrows whatever is currently visible, including search results.
        // Turning it off reloads the current category through loadExamples, without the search
        // query.
        isFavoriteFilterActive = !isFavoriteFilterActive
        if (!::simpleExampleAdapter.isInitialized) {
            return
        }
        
        if (isFavoriteFilterActive) {
            val favoriteDao = AppDatabase.getDatabase(requireContext()).favoriteActivityDao()
            // isExampleFavorite blocks for each item, so n visible examples mean n
            // getAllFavoriteActivitiesDirect calls on this thread.
            val favorites = simpleExampleAdapter.visibleExamples.filter { isExampleFavorite(favoriteDao, it) }
            simpleExampleAdapter.updateExamples(favorites)
            updateTitle()
        } else {
            // With no current category there is nothing to reload, and the list stays as filtered.
            val category = currentCategory ?: return
            loadExamples(category, currentSubcategory)
        }
    }
    
    /**
     * 处理搜索查询变化
     */
    fun onSearchQueryChanged(query: String) {
        // Works in two modes. Before categories load, it filters examplesAdapter in place.
        // Afterwards, an empty query restores the previous selection and a non-empty one searches
        // every category of the attribute.
        searchQuery = query
        
        if (!categoriesLoaded) {
            // 简单模式下的搜索
            if (::examplesAdapter.isInitialized) {
                val adapter = examplesAdapter
                val allItems = adapter.items
                // The first call copies the full items, for example 30 entries; a later query
                // filters those 30 again, not the shrunken list.
                val sourceItems = simpleModeAllItems ?: allItems.toList().also { simpleModeAllItems = it }
                var filteredItems: List<ActivityExample> = sourceItems.map { it.example }
                
                // With isNotBlank, a query of only spaces shows every item here, while the
                // category mode below treats the same query as non-empty and searches for it.
                if (query.isNotBlank()) {
                    filteredItems = filteredItems.filter { item ->
                        item.description.contains(query, ignoreCase = true)
                    }
                }
                
                // The adapter's own list is cleared and refilled, then notifyDataSetChanged
                // redraws every row.
                allItems.clear()
                allItems.addAll(filteredItems.map { ExampleItem(it) })
                adapter.notifyDataSetChanged()
            }
            return
        }
        
        if (query.isEmpty()) {
            // 搜索框清空时，恢复左侧分类并重新选中之前的分类
            if (::categoryAdapter.isInitialized) {
                val catAdapter = categoryAdapter
                catAdapter.filterByResults(emptyMap())
                
                if (currentCategory != null) {
                    catAdapter.selectCategory(currentCategory!!, currentSubcategory)
                    println("🔄 [ExamplesDialog] 搜索清空,恢复左侧分类选中: $currentCategory / $currentSubcategory")
                }
            }
            
            // Reloading through loadExamples also brings back the title count and the last-read
            // highlight.
            if (currentCategory != null) {
                loadExamples(currentCategory!!, currentSubcategory)
            }
        } else {
            // 有搜索词时进行全局搜索
            try {
                // searchResults maps each category to its subcategories that have matches, so its
                // size is the number of categories found.
                val searchResults = activityExampleRepository.searchExamples(attributeType, query)
                
                // 左侧只显示有匹配项的分类和子分类
                if (::categoryAdapter.isInitialized) {
                    categoryAdapter.filterByResults(searchResults)
                }
                
                // Results are collected category by category in map order, and each subcategory is
                // fetched again and filtered with the same case-insensitive contains; the same
                // text in two subcategories appears twice.
                val searchResultsList = mutableListOf<String>()
                searchResults.forEach { (category, subcategories) ->
                    subcategories.forEach { subcategory ->
                        val examples = activityExampleRepository.getExamplesBySubcategory(attributeType, category, subcategory)
                        val matchingExamples = examples.filter { example ->
                            example.contains(query, ignoreCase = true)
                        }
                        searchResultsList.addAll(matchingExamples)
                    }
                }
                
                if (::simpleExampleAdapter.isInitialized) {
                    simpleExampleAdapter.updateExamples(searchResultsList)
                }
                // Posted to a later main-loop pass after the adapter has the new list; an empty
                // result leaves the scroll position where it was.
                view?.post {
                    updateTitle()
                    if (searchResultsList.isNotEmpty()) {
                        scrollExamplesToTop()
                    }
                }
                
                println("全局搜索 '$query': 找到 ${searchResultsList.size} 条结果，涉及 ${searchResults.size} 个分类")
            } catch (e: Exception) {
                println("搜索失败: ${e.message}")
            }
        }
    }
    
    /**
     * 保存当前选中的分类和子分类状态
     */
    fun saveSelectionState() {
        // A null current value leaves its stored key untouched instead of removing it, so an old
        // subcategory can remain; setupCategories checks it against the category's subcategories
        // on restore.
        val lastCategoryKey = "last_category_${attributeType.name}"
        val lastSubcategoryKey = "last_subcategory_${attributeType.name}"
        
        val editor = sharedPreferences.edit()
        
        currentCategory?.let { 
            editor.putString(lastCategoryKey, it)
            println("保存分类状态: ${attributeType.name} -> $it")
        }
        
        currentSubcategory?.let { 
            editor.putString(lastSubcategoryKey, it)
            println("保存子分类状态: ${attributeType.name} -> $it")
        }
        
        // apply writes to disk in the background, but getString in this process sees the new value
        // at once.
        editor.apply()
    }
    
    fun updateTitle() {
        val titleTextView = view?.findViewById<TextView>(R.id.tv_dialog_title)
        if (::simpleExampleAdapter.isInitialized) {
            // Counts visibleExamples, so the title reflects search and favorite filtering; 12
            // visible rows give the suffix " (12)".
            val count = simpleExampleAdapter.visibleExamples.toList().size
            titleTextView?.text = "${attributeType.displayName}活动参考 ($count)"
        } else {
            titleTextView?.text = "${attributeType.displayName}活动参考"
        }
    }
    
    fun scrollExamplesToTop() {
        view?.findViewById<RecyclerView>(R.id.rv_category_examples)?.scrollToPosition(0)
        println("右侧列表已滚到顶部")
    }
    
    /**
     * Stores the example as last read before anything else, so getLastReadExample finds it in the
     * dismiss callback and in onResume.
     */
    fun showDetailDialog(example: String) {
        // 保存上次阅读的活动
        val lastReadKey = "last_read_example_${attributeType.name}"
        sharedPreferences.edit().putString(lastReadKey, example).apply()
        println("💾 [ExamplesDialog] 保存上次阅读活动: $example")
        
        // After 400 ms the list behind the detail dialog scrolls to this example; this is skipped
        // if the adapter is not set up.
        view?.postDelayed({
            if (::simpleExampleAdapter.isInitialized) {
                scrollToLastReadExample(example)
            }
        }, 400)
        
        // 当前右侧列表的样例，传给详情对话框
        val availableExamples = if (::simpleExampleAdapter.isInitialized) {
            ArrayList(simpleExampleAdapter.visibleExamples.toList())
        } else null
        
        // A null category or subcategory is passed as an empty string.
        val detailFragment = DetailExplanationDialogFragment.newInstance(
            example, 
            attributeType,
            currentCategory ?: "",
            currentSubcategory ?: "",
            availableExamples
        )
        
        // 详情对话框关闭后，重新高亮上次阅读的活动
        detailFragment.onDeepStudyDismissed = {
            val lastReadExample = getLastReadExample()
            if (lastReadExample != null && ::simpleExampleAdapter.isInitialized) {
                simpleExampleAdapter.setSelectedExample(lastReadExample)
                scrollToLastReadExample(lastReadExample)
            }
        }
        // Kind 0 also tells the record page (and so the profile and dashboard) about a record saved
        // in the explanation; joined after the re-highlight above, which it lacks.
        val highlightLastRead = detailFragment.onDeepStudyDismissed
        // The earlier lambda is captured before reassigning, so the re-highlight still runs first;
        // assigning the new lambda without capturing would drop it.
        detailFragment.onDeepStudyDismissed = { highlightLastRead?.invoke(); ExamplesDialogAction(this, 0)() }
        
        detailFragment.onExampleChanged = { newExample ->
            onCategoryChanged?.invoke("", newExample)
        }
        
        // Shown on parentFragmentManager, so the detail dialog is a sibling of this one, not its
        // child.
        detailFragment.show(parentFragmentManager, "DetailExplanationDialog")
    }
    
    /**
     * 获取上次阅读的活动
     */
    fun getLastReadExample(): String? {
        // Uses the same key that showDetailDialog writes, and returns null when nothing has been
        // read for this attribute.
        val lastReadKey = "last_read_example_${attributeType.name}"
        val lastExample = sharedPreferences.getString(lastReadKey, null)
        println("📖 [ExamplesDialog] 获取上次阅读活动: $lastExample")
        return lastExample
    }
    
    /**
     * 滚动到上次阅读的活动
     */
    fun scrollToLastReadExample(lastExample: String) {
        // Needs simpleExampleAdapter to be initialized, and each caller in this class checks
        // isInitialized first.
        val position = simpleExampleAdapter.visibleExamples.indexOf(lastExample)
        val listSize = simpleExampleAdapter.visibleExamples.size
        println("🔍 [ExamplesDialog] 查找活动位置: example=${lastExample}, position=${position}, 列表大小=${listSize}")
        
        if (position >= 0) {
            val rv = view?.findViewById<RecyclerView>(R.id.rv_category_examples)
            if (rv == null) {
                println("⚠️ [ExamplesDialog] RecyclerView为null")
                return
            }
            
            val layoutManager = rv.layoutManager as? LinearLayoutManager
            if (layoutManager == null) {
                println("⚠️ [ExamplesDialog] LayoutManager为null")
                return
            }
            
            rv.post {
                // Places the row 50 px below the top edge instead of flush with it, then rebinds
                // that row so its highlight shows.
                layoutManager.scrollToPositionWithOffset(position, 50)
                println("✅ 已滚动到上次阅读活动: $lastExample (位置: $position)")
                rv.adapter?.notifyItemChanged(position)
            }
        } else {
            println("⚠️ [ExamplesDialog] 上次阅读活动未在当前列表中找到: $lastExample")
        }
    }
    
    /**
     * 切换到上一个或下一个属性类型
     */
    fun switchAttribute(isNext: Boolean) {
        // Wraps around at both ends: with 5 values, next from index 4 gives (4 + 1) % 5 = 0, and
        // previous from index 0 gives 4.
        val allAttributes = AttributeType.values()
        val currentIndex = allAttributes.indexOf(attributeType)
        val newIndex = if (isNext) {
            (currentIndex + 1) % allAttributes.size
        } else {
            if (currentIndex == 0) allAttributes.size - 1 else currentIndex - 1
        }
        
        val newAttributeType = allAttributes[newIndex]
        
        // The listener hears about the new attribute before the dialog reloads its own lists.
        onAttributeChanged?.invoke(newAttributeType)
        
        switchToAttribute(newAttributeType)
    }
    
    /**
     * 切换属性类型，只重新加载分类和样例，不重建 Fragment
     */
    fun switchToAttribute(newAttributeType: AttributeType) {
        // The old selection is cleared so that no stale category remains if the new attribute has
        // none; setupCategories then restores from the new attribute's keys.
        attributeType = newAttributeType
        
        view?.findViewById<TextView>(R.id.tv_attribute_title)?.text = attributeType.displayName
        
        view?.findViewById<TextView>(R.id.tv_dialog_title)?.text = "${attributeType.displayName}活动参考"
        
        currentCategory = null
        currentSubcategory = null
        
        setupCategories(activityExampleRepository.getCategoriesByAttribute(attributeType))
        
        println("🔄 [ExamplesDialog] 切换到维度: ${attributeType.displayName}")
    }
    
    /**
     * 添加收藏到数据库
     */
    fun addFavoriteToDatabase(example: String) {
        // Runs in lifecycleScope, so the work is cancelled if the fragment's lifecycle is
        // destroyed first; a new repository and DataSyncService are built on every call.
        lifecycleScope.launch {
            try {
                val favoriteDao = AppDatabase.getDatabase(requireContext()).favoriteActivityDao()
                val preferences = UserPreferences(requireContext())
                val dataSyncService = DataSyncService(requireContext(), preferences)
                val favoriteRepository = FavoriteActivityRepository(
                    favoriteDao, 
                    dataSyncService
                )
                
                // expGained is fixed at 1, and the two timestamps come from separate
                // currentTimeMillis reads.
                val favoriteActivity = FavoriteActivity(
                    activityText = example,
                    attributeType = attributeType.name,
                    expGained = 1,
                    iconRes = attributeType.iconResId,
                    recordTimestamp = System.currentTimeMillis(),
                    favoriteTimestamp = System.currentTimeMillis()
                )
                
                favoriteRepository.insert(favoriteActivity)
                println("⭐ 添加收藏到数据库: $example (${attributeType.displayName})")
            } catch (e: Exception) {
                println("❌ 添加收藏失败: ${e.message}")
                e.printStackTrace()
            }
        }
    }

    
    /**
     * 检查活动示例是否已收藏
     */
    fun isExampleFavorite(favoriteDao: FavoriteActivityDao, example: String): Boolean {
        // runBlocking holds the calling thread until the DAO returns, and any exception gives
        // false.
        var isFavorited = false
        runBlocking {
            try {
                val allFavorites = favoriteDao.getAllFavoriteActivitiesDirect()
                // Matches on activityText alone, so a favorite with the same text saved under
                // another attribute counts too.
                isFavorited = allFavorites.any { it.activityText == example }
            } catch (e: Exception) {
                println("❌ [ExamplesDialog] 查询收藏状态失败: ${e.message}")
            }
        }
        return isFavorited
    }
    
    /**
     * 从数据库删除收藏
     */
    fun removeFavoriteFromDatabase(example: String) {
        lifecycleScope.launch {
            try {
                val favoriteDao = AppDatabase.getDatabase(requireContext()).favoriteActivityDao()
                val preferences = UserPreferences(requireContext())
                val dataSyncService = DataSyncService(requireContext(), preferences)
                val favoriteRepository = FavoriteActivityRepository(
                    favoriteDao, 
                    dataSyncService
                )
                
                // 按活动文本查找要删除的收藏记录
                val allFavorites = favoriteDao.getAllFavoriteActivitiesDirect()
                // Only the first favorite with this text is deleted, whatever its attribute, and
                // any duplicates remain.
                val itemToDelete = allFavorites.firstOrNull { it.activityText == example }
                
                if (itemToDelete != null) {
                    favoriteRepository.deleteById(itemToDelete.id)
                    println("⭐ 从数据库删除收藏: $example (ID: ${itemToDelete.id})")
                } else {
                    println("⚠️ 未找到要删除的收藏记录: $example")
                }
            } catch (e: Exception) {
                println("❌ 删除收藏失败: ${e.message}")
                e.printStackTrace()
            }
        }
    }
    
    /**
     * 按权重混合两个颜色
     */
    fun blendColor(weight: Float, color1: Int, color2: Int): Int {
        // Each channel is (1 − weight)·color1 + weight·color2, truncated to an int: with weight
        // 0.15, channels 20 and 200 give 17 + 30 = 47. Color.rgb makes the result fully opaque.
        val r = ((Color.red(color1) * (1 - weight)) + (Color.red(color2) * weight)).toInt()
        val g = ((Color.green(color1) * (1 - weight)) + (Color.green(color2) * weight)).toInt()
        val b = ((Color.blue(color1) * (1 - weight)) + (Color.blue(color2) * weight)).toInt()
        return Color.rgb(r.coerceIn(0, 255), g.coerceIn(0, 255), b.coerceIn(0, 255))
    }
}
