/*
 * Shows a full-height bottom dialog for browsing English word lists by level, with level 15 used
 * as a favorites view built from saved keys. onCreate parses the asset word files once into the
 * shared EnglishWordData maps and restores the last level. onViewCreated binds the views, restores
 * favorites, builds one chip per level plus a final favorites chip, and then fills the list
 * through loadLevel. Chip changes, search, the favorites button and the random button all work
 * through selectedLevel and loadLevel. Level choice, favorites, daily and total counts and the
 * last viewed word are all kept in one SharedPreferences file.
 */
package com.obvetro.grownup.ui.games

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.edit
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.TextInputEditText
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.DialogStyleUtils
import com.obvetro.grownup.utils.ExperienceManager
import com.obvetro.grownup.utils.ToolIconMapper
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlinx.coroutines.launch

/**
 * Every branch that checks selectedLevel treats 15 as the favorites view, and the favorites chip
 * is found as the last child of chipGroupLevel by index, so it must stay the last chip added.
 */
class EnglishWordDialogFragment : DialogFragment() {

    // 控件
    lateinit var tvTitle: TextView
    private lateinit var tvTodayCount: TextView
    private lateinit var tvTotalCount: TextView
    lateinit var chipGroupLevel: ChipGroup
    private lateinit var scrollViewLevel: HorizontalScrollView
    lateinit var recyclerView: RecyclerView
    private lateinit var fastScroller: FastScrollerView
    private lateinit var btnRandom: MaterialButton
    private lateinit var btnSearch: ImageButton
    private lateinit var btnFavoriteQuick: ImageButton
    lateinit var etSearch: TextInputEditText
    
    // 数据
    lateinit var adapter: EnglishWordAdapter
    var isLoading = false

    // SharedPreferences 配置
    val PREF_NAME = "english_learning_records"
    private val KEY_TODAY_COUNT = "today_count"
    private val KEY_TOTAL_COUNT = "total_count"
    private val KEY_LAST_DATE = "last_date"
    private val KEY_SELECTED_LEVEL = "selected_level"
    /**
     * Holds favoriteIds joined with commas, for example "1_12,3_7", and is rewritten in full after
     * every change.
     */
    val KEY_FAVORITES = "favorites"
    /**
     * loadLevel reads this key and treats -1, the default, as nothing stored.
     */
    val KEY_LAST_VIEWED_WORD = "last_viewed_word_id"
    
    // 当前选中的级别（15=收藏）
    var selectedLevel = 1
    /**
     * Keys have the form "level_wordId", so the same wordId in two levels gives two separate
     * favorites, and adding a key twice keeps one entry.
     */
    val favoriteIds = mutableSetOf<String>()
    
    // 当前显示的单词列表
    var currentWords: List<EnglishWord> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 使用自定义样式
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)
        
        // 加载英语单词列表
        val context = requireContext()
        // The loaded flag sits on the shared EnglishWordData object, so the files are parsed once
        // per process and later dialogs reuse wordsByLevel.
        if (!EnglishWordData.loaded) {
            // One try covers every level, so a failing file stops the loop and leaves loaded
            // false. The next onCreate then parses all levels again and replaces any lists stored
            // before the failure.
            try {
                for ((level, fileName) in EnglishWordData.levelFileNames) {
                    val levelWords = mutableListOf<EnglishWord>()
                    val inputStream = context.assets.open("english/$fileName")
                    val reader = BufferedReader(InputStreamReader(inputStream, "UTF-8"))
                    
                    // 未写编号的行按顺序编号
                    var nextId = 1
                    // A line is "id|word" or just "word". nextId advances for every accepted line,
                    // even ones with their own id, so "5|apple" then "banana" gives ids 5 and 2. A
                    // non-numeric id part also falls back to nextId.
                    reader.forEachLine { line ->
                        val cleanLine = line.trim()
                        if (cleanLine.isNotEmpty() && !cleanLine.startsWith("#")) {
                            val parts = cleanLine.split("|")
                            if (parts.size >= 2) {
                                val id = parts[0].toIntOrNull() ?: nextId
                                val word = parts[1]
                                levelWords.add(EnglishWord(id, word, level))
                            } else if (parts.size == 1) {
                                levelWords.add(EnglishWord(nextId, parts[0], level))
                            }
                            nextId++
                        }
                    }
                    reader.close()
                    // Assigning replaces any earlier list for this level instead of appending to
                    // it.
                    EnglishWordData.wordsByLevel[level] = levelWords
                    println("英语单词加载：${EnglishWordData.getLevelName(level)} 共${levelWords.size}个单词")
                }
                EnglishWordData.loaded = true
                val totalWords = EnglishWordData.wordsByLevel.values.sumOf { it.size }
                println("英语单词数据加载完成，共${totalWords}个单词")
            } catch (e: Exception) {
                println("加载英语单词列表失败: ${e.message}")
                e.printStackTrace()
            }
        } else {
            println("英语单词数据已加载，跳过")
        }
        
        // 读取上次选择的级别
        val sp = requireContext().getSharedPreferences(PREF_NAME, android.content.Context.MODE_PRIVATE)
        // Defaults to level 1 when nothing is saved. A saved 15 reopens the favorites view.
        selectedLevel = sp.getInt(KEY_SELECTED_LEVEL, 1)
        println("英语学习：读取上次选择的级别=${selectedLevel}")
    }

    /**
     * The transparent window background lets the rounded drawable set on layout_main in onStart
     * show as the visible card, with the screen behind dimmed to 0.7.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            setDimAmount(0.7f)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_english_word, container, false)
    }

    /**
     * This runs on every start, so the window size and the background colors follow the current
     * screen height and night mode each time the dialog is shown again.
     */
    override fun onStart() {
        super.onStart()
        
        // 在 onStart() 中设置 Window 属性
        dialog?.window?.let { window ->
            val screenHeight = resources.displayMetrics.heightPixels
            val width = ViewGroup.LayoutParams.MATCH_PARENT
            val height = screenHeight  // 铺满全屏高度
            
            window.setLayout(width, height)
            window.setGravity(Gravity.BOTTOM)
            println("✅ 英语单词学习弹窗已设置为底部弹出样式，高度: $screenHeight")
        }
        
        // 设置卡片背景和圆角
        view?.let { v ->
            val context = requireContext()
            val isNightMode = ThemeUtils.isNightModeEnabled(context)
            val cardColor = if (isNightMode) Color.parseColor("#1E1E1E") else Color.WHITE
            
            // 设置根卡片铺满全屏
            v.findViewById<com.google.android.material.card.MaterialCardView>(R.id.card_root)?.apply {
                cardElevation = 0f
                strokeWidth = 0
                radius = 0f
                setCardBackgroundColor(Color.TRANSPARENT)
                layoutParams = (layoutParams as? android.view.ViewGroup.MarginLayoutParams)?.apply {
                    setMargins(0, 0, 0, 0)
                }
            }
            
            val mainLayout = v.findViewById<android.widget.LinearLayout>(R.id.layout_main)
            val topRadius = 24f
            val shapeDrawable = DialogStyleUtils.createCardDrawable(context, cardColor, topRadius)
            
            if (mainLayout != null) {
                mainLayout.background = shapeDrawable
                println("✅ EnglishWord - 已设置顶部圆角背景")
            } else {
                println("❌ EnglishWord - 未找到 layout_main 容器")
            }
        }
    }

    /**
     * The adapter is created before any chip listener or loadLevel call that uses it. Favorites
     * are read before the chips are built, so the favorites chip shows the right count.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 初始化控件
        tvTitle = view.findViewById(R.id.tv_title)
        tvTodayCount = view.findViewById(R.id.tv_today_count)
        tvTotalCount = view.findViewById(R.id.tv_total_count)
        chipGroupLevel = view.findViewById(R.id.chip_group_level)
        scrollViewLevel = view.findViewById(R.id.scroll_view_level)
        recyclerView = view.findViewById(R.id.recycler_word_list)
        fastScroller = view.findViewById(R.id.fast_scroller)
        btnRandom = view.findViewById(R.id.btn_random)
        btnSearch = view.findViewById(R.id.btn_search)
        btnFavoriteQuick = view.findViewById(R.id.btn_favorite_quick)
        etSearch = view.findViewById(R.id.et_search)

        // 初始化 RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        adapter = EnglishWordAdapter(object : EnglishWordAdapter.OnWordClickListener {
            override fun onWordClick(word: EnglishWord) {
                println("英语单词学习：点击了单词 ${word.word}")
            }

            // Only the set, the preferences and the favorites chip label change here. The list is
            // not reloaded, so a word unfavorited in the favorites view stays on screen until the
            // next loadLevel.
            override fun onFavoriteClick(word: EnglishWord) {
                // 切换收藏状态 - 收藏ID格式: "level_wordId"
                val favKey = "${word.level}_${word.wordId}"
                if (favoriteIds.contains(favKey)) {
                    favoriteIds.remove(favKey)
                    println("英语单词学习：取消收藏 ${word.word}")
                } else {
                    favoriteIds.add(favKey)
                    println("英语单词学习：添加收藏 ${word.word}")
                }
                requireContext().getSharedPreferences(PREF_NAME, android.content.Context.MODE_PRIVATE)
                    .edit { putString(KEY_FAVORITES, favoriteIds.joinToString(",")) }
                val favCount = favoriteIds.size
                // 收藏Chip位于最后
                (chipGroupLevel.getChildAt(chipGroupLevel.childCount - 1) as? Chip)?.text = "♥ 收藏 ($favCount)"
                updateFavoriteButton()
            }

            // Long press acts only in the favorites view, and it reloads the list so the removed
            // word disappears at once.
            override fun onFavoriteLongClick(word: EnglishWord) {
                // 长按取消收藏
                if (selectedLevel == 15) {
                    favoriteIds.remove("${word.level}_${word.wordId}")
                    requireContext().getSharedPreferences(PREF_NAME, android.content.Context.MODE_PRIVATE)
                        .edit { putString(KEY_FAVORITES, favoriteIds.joinToString(",")) }
                    val favCount = favoriteIds.size
                    (chipGroupLevel.getChildAt(chipGroupLevel.childCount - 1) as? Chip)?.text = "♥ 收藏 ($favCount)"
                    println("英语单词学习：取消收藏 ${word.word}")
                    loadLevel(selectedLevel)
                }
            }
        })
        recyclerView.adapter = adapter
        
        // 快速滚动条
        fastScroller.attachToRecyclerView(recyclerView)
        
        // 搜索功能
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            
            // Empty text returns to the full list through loadLevel, which also highlights the
            // last viewed word again. Other text keeps words containing it in any case, so "AP"
            // matches "apple" and "grape". The filtered list goes only to the adapter.
            override fun afterTextChanged(s: Editable?) {
                val searchText = s?.toString() ?: ""
                if (searchText.isEmpty()) {
                    // 恢复显示当前选中级别的单词
                    loadLevel(selectedLevel)
                } else {
                    // 根据输入的英文单词搜索
                    val filteredWords = if (selectedLevel == 15) {
                        // 收藏模式
                        getFavoriteWords().filter { it.word.contains(searchText, ignoreCase = true) }
                    } else {
                        // 当前级别的单词
                        val levelWords = EnglishWordData.getWordsForLevel(selectedLevel)
                        if (searchText.isEmpty()) levelWords else levelWords.filter { it.word.contains(searchText, ignoreCase = true) }
                    }
                    
                    adapter.words = filteredWords
                    adapter.notifyDataSetChanged()
                    println("英语单词搜索：关键词=\"$searchText\", 结果=${filteredWords.size}个")
                }
            }
        })
        
        // 关闭按钮
        view.findViewById<ImageButton>(R.id.btn_close)?.setOnClickListener {
            dismiss()
        }
        
        // 搜索按钮点击
        btnSearch.setOnClickListener {
            etSearch.requestFocus()
            var imm = requireContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
            imm.showSoftInput(etSearch, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT)
        }
        
        // 收藏按钮点击
        btnFavoriteQuick.setOnClickListener {
            // 切换"收藏"选项
            if (selectedLevel == 15) {
                // 已经在收藏模式，切回第一个级别
                (chipGroupLevel.getChildAt(0) as? Chip)?.isChecked = true
            } else {
                // 选择收藏（收藏Chip位于最后）
                (chipGroupLevel.getChildAt(chipGroupLevel.childCount - 1) as? Chip)?.isChecked = true
            }
        }
        
        // 随机按钮
        btnRandom.setOnClickListener {
            val availableWords = if (selectedLevel == 15) {
                // 如果是收藏模式，从所有级别的收藏单词中随机选择
                getFavoriteWords()
            } else {
                // 从当前选中级别的单词中随机选择
                EnglishWordData.getWordsForLevel(selectedLevel)
            }
            
            if (availableWords.isEmpty()) {
                Toast.makeText(requireContext(), "没有可用的单词可供随机选择", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            
            // 更新学习记录
            incrementLearningCount(availableWords)
            
            // 创建随机顺序的单词列表
            val shuffledWords = availableWords.shuffled()
            
            // 显示随机顺序学习弹窗
            val randomDialog = EnglishWordDetailDialogFragment.newInstance(shuffledWords, 0)
            randomDialog.show(parentFragmentManager, "english_word_random_study")
            
            // 关闭当前弹窗
            dismiss()
        }
        
        // 主题化处理 - 使用 ThemeUtils 统一设置颜色
        context?.let { ctx ->
            val primaryColor = com.obvetro.grownup.ui.theme.ThemeUtils.getPrimaryColor(ctx)
            val isNightMode = com.obvetro.grownup.ui.theme.ThemeUtils.isNightModeEnabled(ctx)
            // 文字颜色：夜间模式用 #E0E0E0，日间用 #333333
            val textColor = if (isNightMode) Color.parseColor("#E0E0E0") else Color.parseColor("#333333")
            
            tvTitle.setTextColor(textColor)
            tvTodayCount.setTextColor(primaryColor)
            tvTotalCount.setTextColor(primaryColor)
            btnRandom.setBackgroundColor(primaryColor)
            view.findViewById<ImageButton>(R.id.btn_close)?.setColorFilter(textColor)
            view.findViewById<ImageButton>(R.id.btn_search)?.setColorFilter(textColor)
            updateFavoriteButton()
            // 更新被选中项的样式
            refreshChipStyles()
            
            // 统计区域背景
            val statsLayout = view.findViewById<android.widget.LinearLayout>(R.id.layout_stats)
            statsLayout?.setBackgroundColor(if (isNightMode) Color.parseColor("#2A2A2A") else Color.parseColor("#F5F5F5"))
        }
        
        // 刷新学习统计
        refreshStats()
        
        // 加载收藏
        val favSp = requireContext().getSharedPreferences(PREF_NAME, android.content.Context.MODE_PRIVATE)
        val saved = favSp.getString(KEY_FAVORITES, "") ?: ""
        if (saved.isNotEmpty()) {
            favoriteIds.addAll(saved.split(","))
        }
        println("英语学习：加载收藏，共${favoriteIds.size}个")
        
        // 动态创建Chip标签
        EnglishWordData.levelFileNames.keys.sorted().forEach { level ->
            val levelName = EnglishWordData.getLevelName(level)
            val count = EnglishWordData.wordsByLevel[level]?.size ?: 0
            
            // isChecked is set before the listener is attached, so building the chips triggers no
            // loading. The loadLevel call at the end of this method fills the list instead.
            val chip = Chip(requireContext()).apply {
                text = "$levelName ($count)"
                isCheckable = true
                isChecked = (level == selectedLevel)
                
                // Unchecked events are ignored. That way uncheckOtherChips, which unchecks the
                // previous chip, does not start a second load.
                setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        selectedLevel = level
                        saveSelectedLevel(level)
                        loadLevel(level)
                        uncheckOtherChips(this)
                        refreshChipStyles()
                        // 滚动到被选中的Chip，确保选中项可见
                        scrollChipIntoView(this)
                    }
                }
            }
            chipGroupLevel.addView(chip)
        }
        // 收藏Chip
        val favCount = favoriteIds.size
        val favoriteChip = Chip(requireContext()).apply {
            text = "♥ 收藏 ($favCount)"
            isCheckable = true
            isChecked = (selectedLevel == 15)
            
            setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    selectedLevel = 15
                    saveSelectedLevel(15)
                    loadLevel(15)
                    uncheckOtherChips(this)
                    refreshChipStyles()
                    scrollChipIntoView(this)
                }
            }
        }
        chipGroupLevel.addView(favoriteChip)
        
        // 重新应用Chip样式到所有子项，确保选中项样式正确
        refreshChipStyles()
        
        // 延迟滚动到初始选中的Chip位置，确保布局已完成
        chipGroupLevel.post {
            val initialChip = chipGroupLevel.findViewById<Chip>(chipGroupLevel.checkedChipId)
            initialChip?.let { scrollChipIntoView(it) }
        }
        
        // 加载当前选中的级别
        loadLevel(selectedLevel)
    }

    /**
     * 刷新 Chip 样式 - 选中用主题色填充+白色文字，未选中用浅色背景+深色文字
     */
    fun refreshChipStyles() {
        // Every child is cast to Chip, so chipGroupLevel must hold only chips. The method returns
        // early when the fragment has no context.
        val ctx = context ?: return
        val primaryColor = com.obvetro.grownup.ui.theme.ThemeUtils.getPrimaryColor(ctx)
        val isNightMode = com.obvetro.grownup.ui.theme.ThemeUtils.isNightModeEnabled(ctx)
        val unselectedTextColor = if (isNightMode) Color.parseColor("#E0E0E0") else Color.parseColor("#333333")
        val unselectedBgColor = if (isNightMode) Color.parseColor("#2A2A2A") else Color.parseColor("#F5F5F5")
        
        for (i in 0 until chipGroupLevel.childCount) {
            val chip = chipGroupLevel.getChildAt(i) as Chip
            if (chip.isChecked) {
                // 选中：用 primary 作为描边+背景，让选中项从"灰底"中突出
                chip.chipBackgroundColor = android.content.res.ColorStateList.valueOf(primaryColor)
                chip.chipStrokeColor = android.content.res.ColorStateList.valueOf(primaryColor)
                chip.chipStrokeWidth = 4f
                chip.setTextColor(Color.WHITE)
            } else {
                // 未选中：浅色背景 + 无描边 + 深色文字
                chip.chipBackgroundColor = android.content.res.ColorStateList.valueOf(unselectedBgColor)
                chip.chipStrokeColor = android.content.res.ColorStateList.valueOf(Color.TRANSPARENT)
                chip.chipStrokeWidth = 0f
                chip.setTextColor(unselectedTextColor)
            }
        }
    }

    /**
     * 记录学习进度
     */
    fun incrementLearningCount(wordList: List<EnglishWord>) {
        val sp = requireContext().getSharedPreferences(PREF_NAME, android.content.Context.MODE_PRIVATE)
        // The date is compared as a "yyyy-MM-dd" string, the same format refreshStats writes, so
        // both methods agree on when a day changes.
        val today = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).format(java.util.Date())
        // Today's count starts again from 0 when the stored date is not today.
        val todayCount = (if (sp.getString(KEY_LAST_DATE, "") == today) sp.getInt(KEY_TODAY_COUNT, 0) else 0) + 1
        val totalCount = sp.getInt(KEY_TOTAL_COUNT, 0) + 1
        
        sp.edit {
            putInt(KEY_TODAY_COUNT, todayCount)
            putInt(KEY_TOTAL_COUNT, totalCount)
            putString(KEY_LAST_DATE, today)
        }
        println("英语学习：保存统计 - 今日$todayCount，总计$totalCount")
        
        // 增加经验值（在 Activity 的作用域中，随机学习后本弹窗随即关闭也不会取消）
        val activity = requireActivity()
        activity.lifecycleScope.launch {
            val count = wordList.size
            val wordName = wordList.firstOrNull()?.word ?: ""
            val toolName = "英语单词学习 - ${wordName}等${count}个单词"
            ExperienceManager.addExperience(
                activity, AttributeType.INTELLIGENCE, toolName, 1, ToolIconMapper.getToolIcon(toolName))
            Toast.makeText(activity, "完成学习！智力 +1", Toast.LENGTH_SHORT).show()
        }
        
        // The stats are refreshed at once after the write, so the counts on screen update before
        // the dialog is dismissed.
        refreshStats()
    }
    
    /** 详情弹窗中切换收藏（收藏键 "level_wordId"） */
    fun toggleFavorite(wordId: Int, level: Int) {
        val key = "${level}_$wordId"
        if (!favoriteIds.remove(key)) favoriteIds.add(key)
        requireContext().getSharedPreferences(PREF_NAME, android.content.Context.MODE_PRIVATE)
            .edit { putString(KEY_FAVORITES, favoriteIds.joinToString(",")) }
    }

    /**
     * Setting isChecked to false calls each chip's listener with false, which those listeners
     * ignore.
     */
    fun uncheckOtherChips(currentChip: Chip) {
        for (i in 0 until chipGroupLevel.childCount) {
            val chip = chipGroupLevel.getChildAt(i) as Chip
            if (chip != currentChip && chip.isChecked) {
                chip.isChecked = false
            }
        }
    }
    
    /**
     * The filled heart shows only in the favorites view. Every other level shows the outline,
     * tinted with the current night-mode text color.
     */
    private fun updateFavoriteButton() {
        val ctx = context ?: return
        val isNightMode = com.obvetro.grownup.ui.theme.ThemeUtils.isNightModeEnabled(ctx)
        // 按钮颜色：夜间模式 #E0E0E0，日间模式 #333333
        val iconColor = if (isNightMode) Color.parseColor("#E0E0E0") else Color.parseColor("#333333")
        
        if (selectedLevel == 15) {
            btnFavoriteQuick.setImageResource(R.drawable.ic_favorite_filled)
        } else {
            btnFavoriteQuick.setImageResource(R.drawable.ic_favorite_border)
        }
        // 设置按钮图标颜色
        btnFavoriteQuick.setColorFilter(iconColor)
    }

    
    /**
     * A key that does not split into exactly two numbers, or whose level or word is no longer
     * loaded, is skipped without error. The order follows the set, which keeps insertion order.
     */
    fun getFavoriteWords(): ArrayList<EnglishWord> {
        val words = arrayListOf<EnglishWord>()
        favoriteIds.forEach { key ->
            val parts = key.split("_")
            if (parts.size == 2) {
                val level = parts[0].toIntOrNull()
                val wordId = parts[1].toIntOrNull()
                if (level != null && wordId != null) {
                    EnglishWordData.wordsByLevel[level]?.find { it.wordId == wordId }?.let {
                        words.add(it)
                    }
                }
            }
        }
        return words
    }
    
    /**
     * Only the level number is stored. The name is looked up again only for logging, with 15 shown
     * as favorites.
     */
    fun saveSelectedLevel(level: Int) {
        val sp = requireContext().getSharedPreferences(PREF_NAME, android.content.Context.MODE_PRIVATE)
        sp.edit { putInt(KEY_SELECTED_LEVEL, level) }
        val levelName = if (level == 15) "收藏" else EnglishWordData.getLevelName(level)
        println("英语学习：保存选择的级别=$level ($levelName)")
    }
    
    /**
     * 刷新"今日"和"总计"统计显示
     */
    private fun refreshStats() {
        val ctx = requireContext()
        val sp = ctx.getSharedPreferences(PREF_NAME, android.content.Context.MODE_PRIVATE)
        val today = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).format(java.util.Date())
        val lastDate = sp.getString(KEY_LAST_DATE, "")
        
        // 如果日期变了，重置今日计数
        val todayCount: Int
        if (lastDate != today) {
            todayCount = 0
            sp.edit { putInt(KEY_TODAY_COUNT, 0); putString(KEY_LAST_DATE, today) }
        } else {
            todayCount = sp.getInt(KEY_TODAY_COUNT, 0)
        }
        val totalCount = sp.getInt(KEY_TOTAL_COUNT, 0)
        
        tvTodayCount.text = todayCount.toString()
        tvTotalCount.text = totalCount.toString()
    }
    
    /**
     * currentWords and the adapter get the same list, so scrollToWord positions match the rows on
     * screen until a search replaces the adapter list.
     */
    fun loadLevel(level: Int) {
        val words = if (level == 15) {
            getFavoriteWords()
        } else {
            EnglishWordData.getWordsForLevel(level)
        }
        
        currentWords = words  // 更新当前单词列表
        adapter.words = words  // 设置adapter的words列表
        adapter.notifyDataSetChanged()
        
        val levelName = if (level == 15) "收藏" else EnglishWordData.getLevelName(level)
        println("英语学习：加载${levelName}，共${words.size}个单词")
        
        updateFavoriteButton()
        
        // 自动定位到上次查看的单词位置
        val sp = requireContext().getSharedPreferences(PREF_NAME, android.content.Context.MODE_PRIVATE)
        val lastWordId = sp.getInt(KEY_LAST_VIEWED_WORD, -1)
        
        // The last viewed word is matched by wordId only. In the favorites view, which mixes
        // levels, the first word with that id is highlighted and scrolled to.
        if (lastWordId != -1) {
            // 如果找到上次查看的单词，则滚动到该位置
            val lastWord = words.find { it.wordId == lastWordId }
            if (lastWord != null) {
                // 查找该单词在列表中的索引
                val targetIndex = words.indexOfFirst { it.wordId == lastWordId }
                
                // 高亮显示该单词
                adapter.highlightWord(lastWordId, lastWord.level)
                
                // 延迟滚动，确保 RecyclerView 已经初始化
                recyclerView.post {
                    // 将目标单词滚动到列表中部
                    (recyclerView.layoutManager as? LinearLayoutManager)
                        ?.scrollToPositionWithOffset(targetIndex, recyclerView.height / 2)
                }
            }
        }
    }
    
    /**
     * 确保选中的 Chip 在 HorizontalScrollView 可视区域内
     */
    fun scrollChipIntoView(chip: Chip) {
        // Centers the chip. For left 600, width 200 and a view width of 1000, scrollX is 600 − 400
        // = 200. Negative values are clamped to 0, and HorizontalScrollView itself limits
        // scrolling past the right end.
        scrollViewLevel.post {
            val scrollX = chip.left - (scrollViewLevel.width - chip.width) / 2
            scrollViewLevel.smoothScrollTo(maxOf(0, scrollX), 0)
        }
    }
    
    /**
     * 滚动到指定单词所在位置
     * @param wordId 目标单词ID
     * @param level 目标单词级别
     */
    fun scrollToWord(wordId: Int, level: Int) {
        // 通过 wordId 和 level 在当前列表中找到对应的单词索引
        val targetIndex = currentWords.indexOfFirst { it.wordId == wordId && it.level == level }
        if (targetIndex != -1) {
            // 使用 post 确保在布局完成后执行滚动
            recyclerView.post {
                // 将目标单词滚动到列表中部
                (recyclerView.layoutManager as? LinearLayoutManager)
                    ?.scrollToPositionWithOffset(targetIndex, recyclerView.height / 2)
            }
        }
    }

    companion object

}
