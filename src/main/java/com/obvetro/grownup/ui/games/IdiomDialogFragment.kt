/*
 * Shows a full-height, bottom-anchored dialog that lists idioms and lets the user browse all of
 * them or only favorites, search every idiom by substring, pick random ones, mark idioms learned
 * and toggle favorites. The idiom list is read once from a text asset into the shared IdiomData
 * holder, and the IDs given there are the keys used for favorites and the last viewed idiom. The
 * chosen mode, favorite IDs, last viewed ID and the daily and total learning counts are saved in
 * one private SharedPreferences file. onCreate loads the data and the saved mode, and
 * onViewCreated binds views, builds the adapter and chips, then calls updateStats and
 * loadIdiomsByMode. Adapter callbacks feed back into saveLastViewedId, completeLearning and the
 * favorites set, while onStart restyles the window and the root card each time the dialog starts.
 */
package com.obvetro.grownup.ui.games

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.edit
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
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
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.launch

class IdiomDialogFragment : DialogFragment() {
    
    lateinit var tvTitle: TextView
    private lateinit var tvTodayCount: TextView
    private lateinit var tvTotalCount: TextView
    lateinit var chipGroupMode: ChipGroup
    lateinit var recyclerView: RecyclerView
    private lateinit var fastScroller: FastScrollerView
    private lateinit var btnRandom: MaterialButton
    lateinit var btnSearch: ImageButton
    lateinit var etSearch: TextInputEditText
    
    lateinit var adapter: IdiomAdapter
    var dataReady = false
    var selectedMode = 0  // 0=全部, 1=收藏
    
    /**
     * Every preference read and write in this class uses this file name, so all the keys below
     * share one store.
     */
    val prefsName = "idiom_learning_records"
    private val keyTodayCount = "today_count"
    private val keyTotalCount = "total_count"
    private val keyLastDate = "last_date"
    val keySelectedMode = "selected_mode"
    val keyFavorites = "favorites"
    private val keyLastViewedId = "last_viewed_idiom_id"  // 上次查看的成语ID
    
    // 收藏的成语ID集合
    val favoriteIds = LinkedHashSet<Int>()
    
    // 当前显示的成语列表
    var currentList: List<Idiom> = emptyList()
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)
        
        // 加载成语数据（只加载一次）
        if (IdiomData.isLoaded) {
            println("成语数据已加载，跳过")
        } else {
            // IDs count up from 1 and are given only to lines that are not blank after trimming,
            // so blank lines use no ID. For example, the lines "A", "" and "B" get IDs 1 and 2.
            // Saved favorites and the last viewed ID refer to these numbers, so reordering the
            // asset changes which idioms they point to.
            try {
                val list = ArrayList<Idiom>()
                val inputStream = requireContext().assets.open("IdiomList.txt")
                val reader = BufferedReader(InputStreamReader(inputStream, "UTF-8"))
                var id = 1
                reader.forEachLine { line ->
                    val text = line.trim()
                    if (text.isNotEmpty()) {
                        list.add(Idiom(id++, text))
                    }
                }
                reader.close()
                // The list is stored before the flag is set. If reading fails, the flag stays
                // false and the next onCreate tries the load again.
                IdiomData.items = list
                IdiomData.isLoaded = true
                println("成语数据加载完成，共${list.size}个成语")
            } catch (e: Exception) {
                println("加载成语列表失败: ${e.message}")
                e.printStackTrace()
            }
        }
        
        // 从SharedPreferences读取上次选择的模式：0=全部, 1=收藏
        selectedMode = requireContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            .getInt(keySelectedMode, 0)
        // The mode is read before any view exists so that the chips built in onViewCreated can
        // start checked on it.
        println("成语学习：读取上次选择的模式=$selectedMode")
    }
    
    /**
     * The transparent window background leaves only the layout's own rounded background visible,
     * and the screen behind is dimmed to 70 percent.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // 弹窗背景透明，只显示内容
        dialog.window?.let { window ->
            window.setBackgroundDrawableResource(android.R.color.transparent)
            window.setDimAmount(0.7f)
            // Drawing the system bar backgrounds while clearing translucent navigation makes the
            // window paint the navigation bar area itself instead of letting content show through
            // it.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
        return dialog
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_idiom, container, false)
    }
    
    /**
     * Runs on every start, after onViewCreated, so the window size and card styling are applied
     * again whenever the dialog returns to the foreground.
     */
    override fun onStart() {
        super.onStart()
        
        // 宽度铺满，高度为屏幕高度，底部对齐
        dialog?.window?.let { window ->
            val screenHeight = requireContext().resources.displayMetrics.heightPixels
            // The height is the full display height in pixels, and bottom gravity anchors the
            // window to the bottom edge.
            window.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                screenHeight
            )
            window.setGravity(Gravity.BOTTOM)
            println("✅ 成语学习弹窗已设置为底部弹出样式，高度: $screenHeight")
        }
        
        // Without a view, only the window settings above are applied.
        val root = view ?: return
        val isNightMode = ThemeUtils.isNightModeEnabled(requireContext())
        
        // 去掉外层卡片的阴影、边框、圆角、背景和外边距
        val cardRoot = root.findViewById<MaterialCardView>(R.id.card_root)
        // Flattening the outer card leaves the inner layout_main background as the only visible
        // surface.
        if (cardRoot != null) {
            cardRoot.cardElevation = 0f
            cardRoot.strokeWidth = 0
            cardRoot.radius = 0f
            cardRoot.setCardBackgroundColor(Color.TRANSPARENT)
            val params = cardRoot.layoutParams as? ViewGroup.MarginLayoutParams
            params?.setMargins(0, 0, 0, 0)
            cardRoot.layoutParams = params
        }
        
        val layout = root.findViewById<LinearLayout>(R.id.layout_main)
        
        val foundLayout = layout != null
        println("🔍 成语学习弹窗 - 找到 layout_main: $foundLayout")
        
        layout?.let {
            // The background is dark grey in night mode and white otherwise, with a 24 corner
            // radius passed to the drawable helper.
            val bgColor = if (isNightMode) 0xFF1E1E1E.toInt() else Color.WHITE
            // 顶部圆角背景
            it.background = DialogStyleUtils.createCardDrawable(requireContext(), bgColor, 24f)
            println("✅ 成语学习弹窗 - 已设置顶部圆角背景")
        } ?: println("❌ 成语学习弹窗 - 未找到 layout_main 容器")
    }
    
    /**
     * Favorites must be loaded before the chips are built and before loadIdiomsByMode, because
     * both the favorites chip count and the favorites filter read favoriteIds.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 初始化视图
        tvTitle = view.findViewById(R.id.tv_title)
        tvTodayCount = view.findViewById(R.id.tv_today_count)
        tvTotalCount = view.findViewById(R.id.tv_total_count)
        chipGroupMode = view.findViewById(R.id.chip_group_level)
        recyclerView = view.findViewById(R.id.recycler_idiom_list)
        fastScroller = view.findViewById(R.id.fast_scroller_idiom)
        btnRandom = view.findViewById(R.id.btn_random)
        btnSearch = view.findViewById(R.id.btn_search)
        etSearch = view.findViewById(R.id.et_search)
        
        // 设置RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        adapter = IdiomAdapter(object : IdiomAdapter.OnItemClickListener {

            // Saving the ID here lets the next loadIdiomsByMode scroll back to and highlight this
            // idiom.
            override fun onItemClick(idiom: Idiom) {
                // 点击卡片高亮显示
                adapter.highlightIdiom(idiom.idiomId)

                // 打开成语详情（AI释义）并定位到所点成语
                IdiomDialogCallback(this@IdiomDialogFragment, 0)(idiom)

                // 保存最后查看的成语ID
                saveLastViewedId(idiom.idiomId)
            }
    
            // Each learn click sends a list of one idiom, so it adds one to both counters.
            override fun onLearnClick(idiom: Idiom) {
                completeLearning(listOf(idiom))
            }
    
            // The new state is decided from membership before the set changes. The whole set is
            // written back as decimal strings on every toggle, and only the affected row is
            // refreshed.
            override fun onFavoriteClick(idiom: Idiom) {
                val isNowFavorite = !favoriteIds.contains(idiom.idiomId)

                if (isNowFavorite) {
                    favoriteIds.add(idiom.idiomId)
                    Toast.makeText(requireContext(), "已添加到收藏", Toast.LENGTH_SHORT).show()
                } else {
                    favoriteIds.remove(idiom.idiomId)
                    Toast.makeText(requireContext(), "已取消收藏", Toast.LENGTH_SHORT).show()
                }

                // 保存收藏列表
                val prefs = requireContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                prefs.edit {
                    putStringSet(keyFavorites, favoriteIds.map { it.toString() }.toSet())
                }

                // 只更新该项的收藏状态
                adapter.updateFavoriteState(idiom.idiomId, isNowFavorite)

                // 更新收藏Chip的数量，不重新创建Chip
                val favChip = chipGroupMode.getChildAt(1) as? Chip
                favChip?.text = "♥ 收藏：${favoriteIds.size}"

                println("成语学习：收藏处理完成，当前收藏总数=${favoriteIds.size}")
            }
        })
        
        recyclerView.adapter = adapter
        fastScroller.attachToRecyclerView(recyclerView)
        
        // 设置搜索监听器
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // An empty keyword restores the current mode through loadIdiomsByMode, which also
            // scrolls back to the last viewed idiom. Any other keyword filters all idioms
            // regardless of mode with a case-sensitive substring match, and currentList is left
            // unchanged.
            override fun afterTextChanged(s: Editable?) {
                val keyword = s?.toString() ?: ""
                if (keyword.isEmpty()) {
                    // 搜索词为空，恢复当前模式的完整列表
                    loadIdiomsByMode(selectedMode)
                } else {
                    // 搜索词不为空，在全部成语中搜索
                    val filtered = if (keyword.isEmpty()) {
                        IdiomData.items
                    } else {
                        IdiomData.items.filter { idiom ->
                            idiom.idiomText.contains(keyword)
                        }
                    }
                    adapter.items = filtered
                    adapter.notifyDataSetChanged()
                    println("成语搜索：关键词=\"$keyword\", 结果=${filtered.size}个")
                }
            }
        })
        
        // 从SharedPreferences中读取收藏列表
        run {
            // Each stored string must parse as an integer, as written by onFavoriteClick, because
            // toInt throws on anything else. The set is cleared first so that reopening the view
            // does not merge old contents.
            val prefs = requireContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            val saved = prefs.getStringSet(keyFavorites, emptySet()) ?: emptySet()
            favoriteIds.clear()
            favoriteIds.addAll(saved.map { it.toInt() })
            println("成语学习：加载收藏，共${favoriteIds.size}个")
        }
        
        // 关闭按钮
        view.findViewById<View>(R.id.btn_close)?.setOnClickListener {
            dismiss()
        }
        
        // 随机按钮：随机抽取10个未掌握的成语
        btnRandom.setOnClickListener {
            val unlearned = IdiomData.items.filter { it.learnMarkCount == 0L }
            if (unlearned.isNotEmpty()) {
                val randomItems = unlearned.shuffled().take(10)
                adapter.items = randomItems
                adapter.notifyDataSetChanged()
                println("成语学习：随机抽取${randomItems.size}个未掌握成语")
            } else {
                Toast.makeText(requireContext(), "所有成语均已掌握！", Toast.LENGTH_SHORT).show()
            }
        }
        // The button keeps the fuller listener: kind 1 opens ten idioms in the detail to learn.
        btnRandom.setOnClickListener(IdiomDialogClickListener(this, 1))
        
        // 搜索按钮：切换搜索框与按钮区的显示
        btnSearch.setOnClickListener {
            // The search box's current visibility decides the direction. The text input layout
            // always follows the box, and the button container does the opposite.
            val searchBox = view?.findViewById<View>(R.id.search_box)
            val searchButtonsContainer = view?.findViewById<View>(R.id.search_buttons_container)
            val searchTextInputLayout = view?.findViewById<View>(R.id.search_text_input_layout)
            
            if (searchBox?.isVisible == true) {
                // 隐藏搜索框，显示按钮
                searchBox.isGone = true
                searchButtonsContainer?.isVisible = true
                searchTextInputLayout?.isGone = true
            } else {
                // 显示搜索框，隐藏按钮
                searchBox?.isVisible = true
                searchButtonsContainer?.isGone = true
                searchTextInputLayout?.isVisible = true
            }
        }
        
        // 模式Chip：全部和收藏，显示数量
        val total = IdiomData.items.size
        val fav = favoriteIds.size
        val levels = listOf(
            0 to "\uD83D\uDCDA 全部 ($total)",
            1 to "♥ 收藏 ($fav)"
        )
        
        // 动态添加Chip
        levels.forEach { (mode, labelText) ->
            val chip = Chip(requireContext()).apply {
                text = labelText
                isCheckable = true
                // The checked state is set before any listener is attached, so the initial check
                // does not save or reload anything. The list is loaded explicitly at the end of
                // onViewCreated.
                isChecked = (mode == selectedMode)  // 使用保存的模式
                setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) {
                        // 更新选中模式
                        selectedMode = mode
                        
                        // 保存到SharedPreferences
                        val prefs = requireContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                        prefs.edit { putInt(keySelectedMode, mode) }
                        
                        updateChipColors()
                        loadIdiomsByMode(mode)
                        
                        println("成语学习模式：切换至 mode=$mode, selectedMode=$selectedMode")
                    }
                }
                setOnCheckedChangeListener(ChipCheckListener(this@IdiomDialogFragment, this, mode, 1))
            }
            // Insertion order fixes the indices: 0 is all and 1 is favorites.
            chipGroupMode.addView(chip)
        }
        
        // 按主题设置颜色
        context?.let { ctx ->
            val themeColor = ThemeUtils.getPrimaryColor(ctx)
            val isNightMode = ThemeUtils.isNightModeEnabled(ctx)

            // 暗黑模式下文字为浅色
            val textColor = if (isNightMode) Color.parseColor("#E0E0E0") else Color.parseColor("#333333")
            tvTitle.setTextColor(textColor)
            tvTodayCount.setTextColor(themeColor)
            tvTotalCount.setTextColor(themeColor)
            btnRandom.setBackgroundColor(themeColor)

            // Chip样式：选中时用主题色
            updateChipColors()

            // 搜索按钮和关闭按钮图标颜色
            view.findViewById<ImageButton>(R.id.btn_close)?.setColorFilter(textColor)
            view.findViewById<ImageButton>(R.id.btn_search)?.setColorFilter(textColor)

            // 统计栏背景适配暗黑模式
            val statsLayout = view.findViewById<LinearLayout>(R.id.layout_stats)
            statsLayout?.setBackgroundColor(if (isNightMode) Color.parseColor("#2A2A2A") else Color.parseColor("#F5F5F5"))
        }
        
        // 更新统计显示
        updateStats()
        
        // 加载当前模式的成语列表
        loadIdiomsByMode(selectedMode)
    }
    
    /**
     * 更新学习统计，新的一天重置今日计数
     */
    private fun updateStats() {
        // The date string uses the default locale in the yyyy-MM-dd pattern. Any mismatch with the
        // stored date, including the empty default on first run, zeroes today's count and stores
        // the new date, so the daily count rolls over only when this method or completeLearning
        // runs.
        val prefs = requireContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        
        // 检查是否新的一天，重置今日学习数
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        val lastDate = prefs.getString(keyLastDate, "")
        if (today != lastDate) {
            prefs.edit {
                putInt(keyTodayCount, 0)
                putString(keyLastDate, today)
            }
        }
        
        // edit writes through apply, so these reads already see the reset made just above.
        val todayCount = prefs.getInt(keyTodayCount, 0)
        val totalCount = prefs.getInt(keyTotalCount, 0)
        
        tvTodayCount.text = todayCount.toString()
        tvTotalCount.text = totalCount.toString()
        
        println("成语学习统计：今日=$todayCount, 总计=$totalCount")
    }
    
    // 按选中状态和主题更新Chip颜色
    fun updateChipColors() {
        // Every child is cast to Chip, so the group must contain only chips. Unchecked chips keep
        // their old stroke color, but a zero stroke width hides it.
        context?.let { ctx ->
            val themeColor = ThemeUtils.getPrimaryColor(ctx)
            val isNightMode = ThemeUtils.isNightModeEnabled(ctx)
            val textColor = if (isNightMode) Color.parseColor("#E0E0E0") else Color.parseColor("#333333")
            val unselectedBg = if (isNightMode) Color.parseColor("#2A2A2A") else Color.parseColor("#F5F5F5")

            for (i in 0 until chipGroupMode.childCount) {
                val chip = chipGroupMode.getChildAt(i) as Chip
                if (chip.isChecked) {
                    // 选中：白字，主题色背景和边框
                    chip.chipBackgroundColor = ColorStateList.valueOf(themeColor)
                    chip.chipStrokeColor = ColorStateList.valueOf(themeColor)
                    chip.chipStrokeWidth = 4f
                    chip.setTextColor(Color.WHITE)
                } else {
                    // 未选中：无边框
                    chip.chipBackgroundColor = ColorStateList.valueOf(unselectedBg)
                    chip.chipStrokeWidth = 0f
                    chip.setTextColor(textColor)
                }
            }
        }
    }
    
    /** 详情弹窗中切换收藏 */
    fun toggleFavorite(idiom: Idiom) = adapter.callback.onFavoriteClick(idiom)

    /**
     * 完成学习：更新计数并增加智力经验
     */
    fun completeLearning(items: List<Idiom>) {
        // Both counters rise by exactly one per call, whatever the list size. For example, ten
        // idioms add 1 to today's count and 1 to the total.
        val prefs = requireContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        
        val todayCount = prefs.getInt(keyTodayCount, 0)
        val totalCount = prefs.getInt(keyTotalCount, 0)
        
        prefs.edit().apply {
            // A stale stored date restarts today's count from zero before adding one. For example,
            // a stored count of 5 under an earlier date is written as 1, and the total still
            // becomes its old value plus 1.
            putInt(keyTodayCount, (if (prefs.getString(keyLastDate, "") == today) todayCount else 0) + 1)
            putInt(keyTotalCount, totalCount + 1)
            putString(keyLastDate, today)
            apply()
        }
        
        // 异步增加经验值
        lifecycleScope.launch {
            val count = items.size
            val firstItem = items.firstOrNull()
            val description = "成语学习 - ${firstItem?.idiomText ?: ""}等${count}个成语"
            
            ExperienceManager.addGameActivity(
                requireContext(),
                AttributeType.INTELLIGENCE,
                description,
                2,
                ToolIconMapper.getToolIcon(description)
            )
            Toast.makeText(requireContext(), "完成学习！智力 +2", Toast.LENGTH_SHORT).show()
        }
        
        // This rereads the counts just written, so the counters on screen reflect this call right
        // away.
        updateStats()
    }
    
    /**
     * 根据模式加载成语列表
     */
    fun loadIdiomsByMode(mode: Int) {
        // Favorites mode keeps the asset order, not the order in which favorites were added. Any
        // mode other than 0 or 1 falls back to the full list.
        val items = when (mode) {
            // 全部 - 显示所有成语
            0 -> IdiomData.items
            
            // 收藏 - 只显示已收藏的
            1 -> IdiomData.items.filter { it.idiomId in favoriteIds }
            
            else -> IdiomData.items
        }
        
        // 保存当前列表
        currentList = items
        // Replacing the list and calling notifyDataSetChanged rebinds every row.
        adapter.items = items
        adapter.notifyDataSetChanged()
        
        val modeText = when (mode) {
            0 -> "全部"
            1 -> "收藏"
            else -> "未知"
        }
        println("成语学习：加载${modeText}模式，共${items.size}个")
        
        // 滚动到上次查看的成语
        val prefs = requireContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        // -1 means no idiom has been viewed yet. The scroll and highlight happen only when that
        // idiom is in the list just loaded, so in favorites mode a last viewed idiom that is not a
        // favorite is neither scrolled to nor highlighted.
        val lastId = prefs.getInt(keyLastViewedId, -1)
        if (lastId != -1) {
            val lastIndex = items.indexOfFirst { it.idiomId == lastId }
            if (lastIndex != -1) {
                adapter.highlightIdiom(lastId)
                // Posting the scroll waits until the new data has been laid out. An offset of 0
                // puts the idiom's row at the top of the list.
                recyclerView.post {
                    (recyclerView.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(
                        lastIndex, 0
                    )
                }
            }
        }
    }
    
    /**
     * 保存最后查看的成语ID
     */
    fun saveLastViewedId(idiomId: Int) {
        // The ID is only stored here. It takes effect the next time loadIdiomsByMode runs.
        val prefs = requireContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        prefs.edit { putInt(keyLastViewedId, idiomId) }
        println("成语学习：保存最后查看的成语ID=$idiomId")
    }
    
    /**
     * 滚动到指定成语ID
     */
    fun scrollToIdiom(idiomId: Int) {
        // Positions are looked up in currentList, which only loadIdiomsByMode sets, so search or
        // random results on screen are not consulted. The row is not highlighted, and an ID that
        // is not in the list does nothing.
        val index = currentList.indexOfFirst { it.idiomId == idiomId }
        if (index != -1) {
            recyclerView.post {
                (recyclerView.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(
                    index, 0
                )
            }
            return
        }
    }
}
