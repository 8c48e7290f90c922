/*
 * Shows one reference page per attribute type in a ViewPager2, with a TabLayout header, arrow
 * buttons and a search bar. onViewCreated binds the views and loads the attribute order. It then
 * restores the last chosen attribute from SharedPreferences and wires the adapter, the tab
 * mediator, the tab listeners and the page callback. Each page change saves the attribute, updates
 * the title and indicator colour, and reruns an open search. search reaches the current page's
 * fragment through pagerAdapter.fragmentsByPosition and pushes filtered data into its adapters.
 * applyTheme runs at the end of onViewCreated and again on every onResume.
 */
package com.obvetro.grownup.ui.reference

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.card.MaterialCardView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.ui.theme.ThemeManager
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.AttributeOrderManager
import com.obvetro.grownup.utils.TouchAnimationHelper

/**
 * 参考Fragment
 * 使用ViewPager2和TabLayout实现滑动切换维度
 */
class ReferenceFragment : Fragment() {

    /**
     * Preference file and key for the last selected attribute; the stored value is the enum
     * constant's name, read back with AttributeType.valueOf.
     */
    companion object {
        private const val PREFS_NAME = "reference_prefs"
        private const val KEY_LAST_SELECTED_DIMENSION = "last_selected_dimension"
    }

    // UI组件
    lateinit var headerBackground: RelativeLayout
    lateinit var titleContainer: TextView
    lateinit var btnPreviousDimension: ImageButton
    lateinit var btnNextDimension: ImageButton
    lateinit var tabLayout: TabLayout
    lateinit var viewPager: ViewPager2
    lateinit var btnSearch: ImageButton
    lateinit var btnFilterFavorite: ImageButton
    lateinit var searchContainer: MaterialCardView
    lateinit var editSearch: EditText
    lateinit var btnCloseSearch: ImageButton

    // 数据
    lateinit var attributeOrderManager: AttributeOrderManager
    lateinit var pagerAdapter: ReferencePagerAdapter
    /**
     * Holds INTELLIGENCE until onViewCreated sets the restored attribute; afterwards only
     * onPageSelected changes it.
     */
    var selectedAttribute: AttributeType = AttributeType.INTELLIGENCE

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_reference, container, false)
    }

    /**
     * Reapplying here picks up a night-mode change made while this screen was away; it relies on
     * onViewCreated having already set headerBackground and tabLayout.
     */
    override fun onResume() {
        super.onResume()
        // 每次恢复时重新应用主题
        applyTheme()
    }

    /**
     * The order of steps matters: views are bound first, the adapter is set before the mediator
     * attaches, and the listeners are registered before the initial position is applied.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 初始化管理器
        attributeOrderManager = AttributeOrderManager(requireContext())
        
        // 初始化UI组件
        headerBackground = view.findViewById(R.id.header_background)
        titleContainer = view.findViewById(R.id.title_container)
        btnPreviousDimension = view.findViewById(R.id.btn_previous_dimension)
        btnNextDimension = view.findViewById(R.id.btn_next_dimension)
        tabLayout = view.findViewById(R.id.tab_layout_attributes)
        viewPager = view.findViewById(R.id.view_pager_reference)
        btnSearch = view.findViewById(R.id.btn_search)
        btnFilterFavorite = view.findViewById(R.id.btn_filter_favorite)
        searchContainer = view.findViewById(R.id.search_container)
        editSearch = view.findViewById(R.id.edit_search)
        btnCloseSearch = view.findViewById(R.id.btn_close_search)
        
        // 设置ViewPager2
        val orderedAttributes = attributeOrderManager.loadOrder()
        
        // 读取上次选择的维度
        val prefs = requireContext().getSharedPreferences(PREFS_NAME, android.content.Context.MODE_PRIVATE)
        // getString returns the default only when the key is absent; the elvis on the next lines
        // also covers a stored null.
        val savedDimensionName = prefs.getString(KEY_LAST_SELECTED_DIMENSION, AttributeType.INTELLIGENCE.name)
        // valueOf throws IllegalArgumentException when the stored name matches no current
        // constant, so an unknown name falls back to INTELLIGENCE.
        val savedDimension = try {
            AttributeType.valueOf(savedDimensionName ?: AttributeType.INTELLIGENCE.name)
        } catch (e: Exception) {
            AttributeType.INTELLIGENCE
        }
        // Example: a saved AGILITY at index 2 of the loaded order gives position 2; an attribute
        // missing from the order gives -1, which becomes 0.
        val initialPosition = orderedAttributes.indexOf(savedDimension).takeIf { it >= 0 } ?: 0
        
        // The adapter, the tab configurator and every listener share orderedAttributes, so page i,
        // tab i and orderedAttributes[i] are always the same attribute.
        pagerAdapter = ReferencePagerAdapter(requireActivity(), orderedAttributes)
        viewPager.adapter = pagerAdapter
        
        // 关联TabLayout和ViewPager2
        val tabLayoutMediator = AttributeTabConfigurator(this, orderedAttributes)
        // TabLayoutMediator.attach needs the ViewPager2 adapter already set, which is why this
        // follows the adapter assignment.
        TabLayoutMediator(tabLayout, viewPager, tabLayoutMediator).attach()
        
        // 延迟任务
        tabLayout.post(DelayedTaskRunnable(this, 1))
        
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Tabs without a custom view are skipped; the tab position indexes
                // orderedAttributes because the tabs were built from that list.
                val tabView = tab?.customView ?: return
                val index = tab.position
                val attribute = orderedAttributes[index]
                
                val iconView = tabView.findViewById<ImageView>(R.id.tab_icon)
                val textView = tabView.findViewById<TextView>(R.id.tab_text)
                
                // Styling is posted to the tab view's queue, so it runs after the current
                // selection and layout pass instead of inside the listener call.
                tabView.post(TabStyleRunnable(tabView, this@ReferenceFragment, iconView, textView, attribute, 1))
            }
            
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                val tabView = tab?.customView ?: return
                val index = tab.position
                val attribute = orderedAttributes[index]
                
                val iconView = tabView.findViewById<ImageView>(R.id.tab_icon)
                val textView = tabView.findViewById<TextView>(R.id.tab_text)
                
                // Unselection goes through the same runnable class as selection; only the last
                // argument differs.
                tabView.post(TabStyleRunnable(tabView, this@ReferenceFragment, iconView, textView, attribute, 2))
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })

        // 设置初始选中项
        tabLayout.post {
            // Posted so it runs after the mediator's tabs exist; if there is no tab at
            // initialPosition, nothing is selected.
            val tab = tabLayout.getTabAt(initialPosition) ?: return@post
            tab.select()
            val tabView = tab.customView ?: return@post
            // The init runnable gets the whole list and the index, rather than a single attribute
            // as in the selection listener.
            tabView.post(TabInitRunnable(tabView, this, tabView.findViewById(R.id.tab_icon), tabView.findViewById(R.id.tab_text), orderedAttributes, initialPosition))
        }

        // onPageSelected fires for swipes, tab taps and setCurrentItem calls alike, so all state
        // that follows the page is kept in step here.
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                selectedAttribute = orderedAttributes[position]
                
                // 保存选择的维度
                val prefs = requireContext().getSharedPreferences(PREFS_NAME, android.content.Context.MODE_PRIVATE)
                // apply() writes asynchronously; the value is read back the next time
                // onViewCreated runs.
                prefs.edit().putString(KEY_LAST_SELECTED_DIMENSION, selectedAttribute.name).apply()
                
                // 更新标题和下划线颜色
                updateTitle(selectedAttribute)
                updateIndicatorColor(orderedAttributes[position])
                
                // 如果搜索栏可见，重新过滤
                if (::editSearch.isInitialized && searchContainer.visibility == android.view.View.VISIBLE) {
                    // search always acts on viewPager.currentItem, so rerunning it here applies
                    // the same query to the page just selected.
                    search(editSearch.text.toString())
                }
                
                println("✅ [ReferenceFragment] 切换到维度: $selectedAttribute")
            }
        })
        
        // 设置初始标题和下划线颜色
        if (orderedAttributes.isNotEmpty()) {
            // This is set directly because setCurrentItem to the page already shown (for example
            // position 0) raises no onPageSelected. The isNotEmpty guard prevents an index error
            // on an empty order.
            selectedAttribute = orderedAttributes[initialPosition]
            updateTitle(selectedAttribute)
            updateIndicatorColor(orderedAttributes[initialPosition])
            // 确保ViewPager2跳转到初始位置
            viewPager.setCurrentItem(initialPosition, false)
        }
        
        println("✅ [ReferenceFragment] ViewPager设置完成，共${orderedAttributes.size}个维度，初始位置：$initialPosition")
        
        // 绑定事件
        TouchAnimationHelper.bindTouchListener(titleContainer, NavArrowAction(this, 0))
        TouchAnimationHelper.bindTouchListener(btnPreviousDimension, NavArrowAction(this, 1))
        TouchAnimationHelper.bindTouchListener(btnNextDimension, NavArrowAction(this, 2))
        
        // 设置工具栏按钮点击监听器
        btnSearch.setOnClickListener(ReferenceToolbarClickListener(this, 0))
        btnCloseSearch.setOnClickListener(ReferenceToolbarClickListener(this, 1))
        editSearch.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable?) {
                // Every text change reruns the filter; a null Editable counts as an empty query,
                // which restores the full data.
                val query = s?.toString() ?: ""
                search(query)
            }
        })
        btnFilterFavorite.setOnClickListener(ReferenceToolbarClickListener(this, 2))
        
        // 应用主题
        applyTheme()
        
        // 延迟任务
        this.view?.postDelayed(DelayedTaskRunnable(this, 0), 300)
    }

    fun updateTitle(attributeType: AttributeType) {
        // Only displayName is shown; the change arrives through onPageSelected or the initial
        // setup.
        titleContainer.text = attributeType.displayName
        println("🎨 [ReferenceFragment] 导航栏标题更新为: ${attributeType.displayName}")
    }

    fun updateIndicatorColor(attributeType: AttributeType) {
        // parseColor throws IllegalArgumentException unless primaryColor is a valid colour string
        // such as "#RRGGBB".
        val color = android.graphics.Color.parseColor(attributeType.primaryColor)
        tabLayout.setSelectedTabIndicatorColor(color)
        println("🎨 [ReferenceFragment] 下划线颜色更新为: ${attributeType.displayName} - ${attributeType.primaryColor}")
    }

    /**
     * Colours are read fresh on each call. The screen and the search card share one background,
     * and the header uses the theme's primary colour only in day mode.
     */
    fun applyTheme() {
        val isNight = ThemeManager(requireContext()).isNightMode()
        val primaryColor = ThemeUtils.getPrimaryColor(requireContext())
        
        // 设置主界面背景色
        view?.setBackgroundColor(if (isNight) android.graphics.Color.parseColor("#121212") else android.graphics.Color.parseColor("#F0F0F0"))
        
        // 设置搜索卡片背景颜色
        view?.findViewById<MaterialCardView>(R.id.search_container)?.setCardBackgroundColor(
            if (isNight) android.graphics.Color.parseColor("#121212") else android.graphics.Color.parseColor("#F0F0F0")
        )
        
        // 设置顶部背景色：夜间使用深灰色，白天使用主题色
        headerBackground.setBackgroundColor(if (isNight) android.graphics.Color.parseColor("#1E1E1E") else primaryColor)
        
        // 设置标签栏文字颜色
        tabLayout.setTabTextColors(
            android.graphics.Color.parseColor("#999999"), // 未选中文字颜色
            android.graphics.Color.WHITE                  // 选中文字颜色
        )
        
        println("🎨 [ReferenceFragment] 应用主题色 (夜间模式: $isNight)")
    }

    /**
     * Builds a new GradientDrawable on every call, so tabs never share one drawable's mutable
     * state. Selected tabs get a top-left-to-bottom-right gradient per attribute with a white icon
     * and text. Unselected tabs get a flat grey chosen by night mode. Both keep cornerRadius, so
     * the shape does not change between states.
     */
    fun applyTabStyle(
        container: View,
        iconView: ImageView,
        textView: TextView,
        attributeType: AttributeType,
        isSelected: Boolean,
        cornerRadius: Float
    ) {
        val isNight = ThemeManager(requireContext()).isNightMode()
        
        if (isSelected) {
            // 选中状态：渐变背景，白色文字
            val startColor: String
            val endColor: String
            
            // The two vals are assigned only inside this when, so it must cover every
            // AttributeType; a new enum constant needs a branch here before this compiles.
            when (attributeType) {
                AttributeType.INTELLIGENCE -> {
                    startColor = "#81C784"  // 智力 - 浅绿色渐变
                    endColor = "#4CAF50"    // 智力 - 深绿色渐变
                }
                AttributeType.PHYSIQUE -> {
                    startColor = "#64B5F6"  // 体力 - 浅蓝色渐变
                    endColor = "#2196F3"    // 体力 - 深蓝色渐变
                }
                AttributeType.AGILITY -> {
                    startColor = "#FFB74D"  // 敏捷 - 浅橙色渐变
                    endColor = "#FF9800"    // 敏捷 - 深橙色渐变
                }
                AttributeType.CHARISMA -> {
                    startColor = "#F06292"  // 魅力 - 浅粉色渐变
                    endColor = "#E91E63"    // 魅力 - 深粉色渐变
                }
                AttributeType.MENTALITY -> {
                    startColor = "#BA68C8"  // 意志 - 浅紫色渐变
                    endColor = "#9C27B0"    // 意志 - 深紫色渐变
                }
            }
            
            // 应用渐变背景
            val gradientDrawable = android.graphics.drawable.GradientDrawable(
                android.graphics.drawable.GradientDrawable.Orientation.TL_BR,
                intArrayOf(
                    android.graphics.Color.parseColor(startColor),
                    android.graphics.Color.parseColor(endColor)
                )
            ).apply {
                this.cornerRadius = cornerRadius
            }
            // Assigning the background replaces any drawable set by an earlier style call on the
            // same container.
            container.background = gradientDrawable
            
            // 选中状态：白色文字
            iconView.setColorFilter(android.graphics.Color.WHITE)
            textView.setTextColor(android.graphics.Color.WHITE)
        } else {
            // 未选中状态：根据主题设置不同颜色
            val backgroundColor: Int
            val textColor: Int
            
            if (isNight) {
                // 黑夜状态：深灰色背景，浅灰色文字
                backgroundColor = android.graphics.Color.parseColor("#3A3A3A")  // 深灰色背景
                textColor = android.graphics.Color.parseColor("#CCCCCC")         // 浅灰色文字
            } else {
                // 白天状态：浅灰色背景，深灰色文字
                backgroundColor = android.graphics.Color.parseColor("#E0E0E0")  // 浅灰色背景
                textColor = android.graphics.Color.parseColor("#333333")         // 深灰色文字
            }
            
            // 应用背景色（保持圆角）
            val drawable = android.graphics.drawable.GradientDrawable().apply {
                setColor(backgroundColor)
                this.cornerRadius = cornerRadius
            }
            container.background = drawable
            
            // 设置文字和图标颜色
            iconView.setColorFilter(textColor)
            textView.setTextColor(textColor)
        }
    }

    /**
     * 跳转到指定维度
     * @param attributeType 目标维度
     */
    fun navigateToDimension(attributeType: AttributeType) {
        // The position comes from a fresh loadOrder. It matches the pager's pages only while the
        // saved order equals the one the adapter was built with.
        try {
            val orderedAttributes = attributeOrderManager.loadOrder()
            val position = orderedAttributes.indexOf(attributeType)
            
            if (position != -1) {
                // Smooth scrolling still ends in onPageSelected, which saves the choice and
                // updates the title and colour.
                viewPager.setCurrentItem(position, true) // 使用平滑滚动
                println("✅ [ReferenceFragment] 导航到维度: ${attributeType.displayName} (位置: $position)")
            } else {
                println("❌ [ReferenceFragment] 未找到维度: ${attributeType.displayName}")
            }
        } catch (e: Exception) {
            // Failures are only logged; for example, calling this before onViewCreated has set
            // viewPager ends here instead of crashing.
            println("❌ [ReferenceFragment] 导航失败: ${e.message}")
        }
    }

    /**
     * 在当前页执行搜索
     * @param query 搜索关键词
     */
    fun search(query: String) {
        val currentPosition = viewPager.currentItem
        // The cast is to a nullable type, so a page not yet created gives null rather than an
        // exception.
        val fragment = pagerAdapter.fragmentsByPosition[currentPosition] as ReferencePageFragment?
        
        println("🔍 [ReferenceFragment] 尝试搜索: position=$currentPosition, query='$query'")
        
        if (fragment != null) {
            // The query is handed to the page first, then its adapters are refilled here directly.
            fragment.setSearchQuery(query)
            
            // An empty query restores the full category map. If the page has loaded, it also
            // restores all examples and scrolls back to the selected pair when both names are
            // non-empty.
            if (query.isEmpty()) {
                // 清空搜索，恢复所有数据
                fragment.categoryAdapter.updateCategories(fragment.subcategoriesByCategory)
                
                // 如果数据已加载，立即更新
                if (fragment.loaded) {
                    fragment.simpleExampleAdapter.updateExamples(fragment.allExamples)
                    fragment.loaded = true
                    
                    // 清空搜索时重新尝试定位
                    if (fragment.selectedCategory.isNotEmpty() && fragment.selectedSubcategory.isNotEmpty()) {
                        fragment.scrollToPair(fragment.selectedCategory, fragment.selectedSubcategory)
                    }
                }
                println("✅ [ReferencePageFragment] 清空搜索，恢复所有数据")
            } else {
                // 根据搜索关键词过滤
                // 1. 过滤子分类及其包含的活动
                val filteredCategories = mutableMapOf<String, List<String>>()
                val matchingExamples = mutableListOf<String>()
                
                // Example: with query "run", category A holds S1 = ["Running","Reading"] and S2 =
                // ["Swim"]. S1 is kept, "Running" is collected and S2 is dropped, so A maps to
                // [S1]. A category with no matching subcategory is left out.
                fragment.subcategoriesByCategory.forEach { (category, subcategories) ->
                    val matchingSubcategories = subcategories.mapNotNull { subcategory ->
                        // 查找该子分类下所有匹配的活动
                        val examples = fragment.examplesByPair[Pair(category, subcategory)] ?: emptyList()
                        // Matching is a case-insensitive substring test on each example's text.
                        val matchingExamplesInSub = examples.filter { it.contains(query, ignoreCase = true) }
                        
                        if (matchingExamplesInSub.isNotEmpty()) {
                            // Matches are collected in category order and then subcategory order;
                            // identical text under two pairs appears twice.
                            matchingExamples.addAll(matchingExamplesInSub)
                            subcategory
                        } else {
                            null
                        }
                    }
                    
                    if (matchingSubcategories.isNotEmpty()) {
                        filteredCategories[category] = matchingSubcategories
                    }
                }
                
                // 2. 更新UI
                fragment.categoryAdapter.updateCategories(filteredCategories)
                // Both adapters get the filtered data together, so the category list and the
                // example list show the same matches.
                fragment.simpleExampleAdapter.updateExamples(matchingExamples)
                println("🔍 [ReferencePageFragment] 搜索过滤: '$query', 找到 ${filteredCategories.size} 个分类，${matchingExamples.size} 个活动")
            }
            
            println("✅ [ReferenceFragment] 搜索成功: '$query'")
        } else {
            // This happens when the adapter has no fragment registered for the current position,
            // for example before that page is created.
            println("❌ [ReferenceFragment] 未找到Fragment at position $currentPosition")
        }
    }
}
