/*
 * Shows a bottom-sheet dialog that lists the user's favourites in three tabs: favourite activities
 * for the dialog's attribute type, favourite quotes, and favourite daily quotes. onViewCreated
 * wires the views, adapters and search, and restores the tab last saved for this attribute type.
 * Each tab switch calls a show method that swaps the visible lists and starts observing that tab's
 * database query. The observers keep the adapters and the shared favorites list current, while the
 * inline search filters only the activity names. Clicks are routed through callback kinds and
 * helper actions for deletion, long-press toggling and the detail and deep-study dialogs.
 */
package com.obvetro.grownup.ui.record

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.TextInputEditText
import com.obvetro.grownup.R
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.FavoriteQuote
import com.obvetro.grownup.data.preferences.UserPreferences
import com.obvetro.grownup.data.repository.ActivityExampleRepository
import com.obvetro.grownup.data.repository.ActivityIconRepository
import com.obvetro.grownup.data.repository.FavoriteDailyQuoteRepository
import com.obvetro.grownup.data.repository.FavoriteQuoteRepository
import com.obvetro.grownup.service.DataSyncService
import com.obvetro.grownup.ui.games.FastScrollerView
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.DialogStyleUtils
import kotlinx.coroutines.launch

/**
 * Holds the view state shared by the show methods and the helper actions: the adapters, the cached
 * favourite names and the preferences. All of them are set in onViewCreated, so nothing here may
 * be touched before the view exists.
 */
class FavoritesDialogFragment : DialogFragment() {
    
    /**
     * Read from the "attribute_type" argument. The saved tab key, the activity titles, the
     * book-icon and detail dialogs and newly added favourites all use it, so a caller that omits
     * the argument leaves it unset and the first read throws.
     */
    lateinit var attributeType: AttributeType
    var activityIconRepository: ActivityIconRepository? = null
    lateinit var simpleExampleAdapter: SimpleExampleAdapter
    lateinit var favoriteQuotesAdapter: FavoriteQuotesAdapter
    lateinit var favoriteDailyQuotesAdapter: FavoriteQuotesAdapter
    /**
     * Bound to the activity list when the view is created and rebound whenever that tab is shown;
     * the two quote tabs hide it.
     */
    lateinit var fastScroller: FastScrollerView

    var profileState: RecordFragmentActionHandler? = null
    var profileQuotes: RecordSelectionCallback? = null
    
    /**
     * Backs the remembered tab; saveSelectedTab writes through it, so it must be opened before any
     * tab can change.
     */
    lateinit var sharedPreferences: SharedPreferences
    
    /**
     * Activity names from the latest emission of the activity query, empty until then.
     * filterExamples filters this list, and the provisional title counts it.
     */
    var favorites = listOf<String>()
    var tabRestored = false
    
    companion object {
        /**
         * Mixes two colours channel by channel: ratio 0 gives from and ratio 1 gives to. Alpha is
         * dropped because Color.rgb returns an opaque colour, and coerceIn stops ratios outside
         * 0..1 from pushing a channel out of range. Example: from (26,26,26) to (255,0,0) at 0.15
         * gives red 26*0.85+255*0.15 = 60.35, which toInt truncates to 60; green and blue come to
         * 22.1, truncated to 22.
         */
        fun blendColor(ratio: Float, from: Int, to: Int): Int {
            val inverseRatio = 1f - ratio
            val r = (Color.red(from) * inverseRatio + Color.red(to) * ratio).toInt()
            val g = (Color.green(from) * inverseRatio + Color.green(to) * ratio).toInt()
            val b = (Color.blue(from) * inverseRatio + Color.blue(to) * ratio).toInt()
            return Color.rgb(
                r.coerceIn(0, 255),
                g.coerceIn(0, 255),
                b.coerceIn(0, 255)
            )
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set before onCreateDialog builds the dialog, so it is applied here.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)
    }
    
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.apply {
            // Window features must be requested before the dialog gets its content, which
            // DialogFragment adds only after this method returns.
            requestFeature(Window.FEATURE_NO_TITLE)
            setWindowAnimations(R.style.DialogAnimation)
            setBackgroundDrawableResource(android.R.color.transparent)
            // Lets the window paint the system bar backgrounds itself and turns off translucent
            // navigation.
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
        return dialog
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_favorites, container, false)
    }
    
    override fun onStart() {
        super.onStart()
        
        // The dialog's window exists only once the dialog is started, so it is sized here. This
        // runs on every start, so the size and card background are reapplied after returning to
        // the app.
        dialog?.window?.let { window ->
            val displayMetrics = requireContext().resources.displayMetrics
            val screenHeight = displayMetrics.heightPixels
            
            // Full width and the full display height in pixels, anchored to the bottom edge, so
            // the sheet covers the screen.
            window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                screenHeight
            )
            
            window.setGravity(Gravity.BOTTOM)
            window.setBackgroundDrawableResource(android.R.color.transparent)
            
            System.out.println("✅ 我的收藏弹窗已设置为底部弹出样式，高度: $screenHeight")
        }
        view?.let { dialogView ->
            val isNightMode = ThemeUtils.isNightModeEnabled(requireContext())
            val primaryColor = ThemeUtils.getPrimaryColor(requireContext())
            
            val modalCard = dialogView.findViewById<LinearLayout>(R.id.dialog_root_favorites)
            
            if (isNightMode) {
                // The border is the primary colour at alpha 76 of 255, about 30% opaque, so it
                // shows only faintly against the dark card.
                val borderColor = Color.argb(
                    76,
                    Color.red(primaryColor),
                    Color.green(primaryColor),
                    Color.blue(primaryColor)
                )
                val cardBackground = DialogStyleUtils.createCardDrawable(
                    requireContext(), 
                    Color.parseColor("#121212"), 
                    20f, 
                    borderColor
                )
                modalCard?.background = cardBackground
            } else {
                val cardBackground = DialogStyleUtils.createCardDrawable(
                    requireContext(),
                    Color.WHITE,
                    20f,
                    null
                )
                modalCard?.background = cardBackground
            }
        }
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without arguments, attributeType stays unset, and the later reads of it in this method
        // then throw.
        arguments?.let {
            attributeType = it.getSerializable("attribute_type") as AttributeType
        }
        
        ActivityExampleRepository()
        activityIconRepository = ActivityIconRepository()
        
        // One preferences file holds the remembered tab for every attribute type, keyed by type
        // name in saveSelectedTab.
        sharedPreferences = requireContext().getSharedPreferences("examples_dialog_state", Context.MODE_PRIVATE)
        
        val titleTextView = view.findViewById<TextView>(R.id.tv_dialog_title)
        val searchInput = view.findViewById<TextInputEditText>(R.id.et_search_inline)
        val searchButton = view.findViewById<ImageButton>(R.id.btn_search)
        val closeButton = view.findViewById<ImageButton>(R.id.btn_close)
        val recyclerView = view.findViewById<RecyclerView>(R.id.rv_favorites)
        val titleHeader = view.findViewById<RelativeLayout>(R.id.title_header)
        
        val primaryColor = ThemeUtils.getPrimaryColor(requireContext())
        val primaryDarkColor = ThemeUtils.getPrimaryDarkColor(requireContext())
        
        // The night header starts from a dark base and mixes in only 15% and 10% of the theme
        // colours, which keeps the header dark.
        val headerGradient = if (ThemeUtils.isNightModeEnabled(requireContext())) {
            val bgColor = Color.parseColor("#1A1A1A")
            GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                intArrayOf(
                    blendColor(0.15f, bgColor, primaryColor),
                    blendColor(0.15f, bgColor, primaryColor),
                    blendColor(0.1f, bgColor, primaryDarkColor)
                )
            )
        } else {
            // Brightens each primary channel by 10% and clamps the result: a channel of 100
            // becomes 110, while 240 would become 264 and is cut to 255.
            val lightPrimary = Color.rgb(
                (Color.red(primaryColor) * 1.1f).toInt().coerceIn(0, 255),
                (Color.green(primaryColor) * 1.1f).toInt().coerceIn(0, 255),
                (Color.blue(primaryColor) * 1.1f).toInt().coerceIn(0, 255)
            )
            GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                intArrayOf(lightPrimary, primaryColor, primaryDarkColor)
            )
        }
        // Only the colour stops reach the final drawable. getColors may return null, and then the
        // primary colour alone is used.
        titleHeader.background = DialogStyleUtils.createGradientDrawable(requireContext(), headerGradient.colors ?: intArrayOf(primaryColor), 20f)
        
        // The button has three outcomes: an open, focused field is cleared and closed; an open but
        // unfocused field is refocused with the keyboard; a closed field is opened and focused in
        // place of the title.
        searchButton.setOnClickListener {
            val isSearchVisible = searchInput.visibility == View.VISIBLE
            val focusedView = view.findFocus()
            val hasFocus = searchInput.hasFocus() || (
                focusedView != null && 
                (focusedView === searchInput || focusedView.parent === searchInput)
            )
            
            if (isSearchVisible && hasFocus) {
                val inputMethodManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                val value = searchInput.text?.toString() ?: ""
                // Clearing fires the text watcher with an empty query, which restores the full
                // activity list and its count title before the field hides.
                if (value.isNotEmpty()) {
                    searchInput.text?.clear()
                }
                searchInput.clearFocus()
                inputMethodManager.hideSoftInputFromWindow(searchInput.windowToken, 0)
                searchInput.visibility = View.GONE
                titleTextView.visibility = View.VISIBLE
            } else if (isSearchVisible && !hasFocus) {
                searchInput.requestFocus()
                val inputMethodManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT)
            } else {
                // This branch focuses the field but does not ask for the keyboard; a second press
                // takes the middle branch, which does.
                titleTextView.visibility = View.GONE
                searchInput.visibility = View.VISIBLE
                searchInput.requestFocus()
            }
        }
        
        closeButton.setOnClickListener {
            if (searchInput.visibility == View.VISIBLE) {
                // The keyboard is hidden while the input still has a window token, before dismiss
                // tears the window down.
                val inputMethodManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(searchInput.windowToken, 0)
            }
            dismiss()
        }
        
        searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Each edit filters the activity list through filterExamples and rewrites the title,
            // whichever tab is showing.
            override fun afterTextChanged(s: Editable?) {
                val query = s?.toString() ?: ""
                filterExamples(query)
            }
        })
        
        // Starts empty; the activity observer in showFavoriteActivities fills it. The book icon
        // opens the deep-study dialog for that example under the dialog's own attribute type.
        simpleExampleAdapter = SimpleExampleAdapter(
            requireContext(),
            attributeType,
            emptyList(),
            onItemClick = { example ->
                showDetailExplanation(example)
            },
            onItemLongClick = { example ->
                lifecycleScope.launch {
                    // handleExampleLongPress suspends, so it runs in the view's lifecycle scope,
                    // and the lambda returns true at once to mark the long press handled.
                    handleExampleLongPress(example)
                }
                true
            },
            onBookIconClick = { example ->
                System.out.println("📚 [BookIcon-我的收藏] 点击书本图标，直接弹出「${attributeType.displayName}」筛选弹窗: $example")
                val deepStudyDialog = DeepStudyDialogFragment.newInstance(example, attributeType, "example_book", "")
                deepStudyDialog.show(parentFragmentManager, "DeepStudyDialog")
            }
        )
        // Kind 11: opened from the record page's examples, a tap fills the record and closes.
        simpleExampleAdapter.onItemClick = FavoritesDialogCallback(this, 11)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = simpleExampleAdapter
        
        // In both quote lists, deletion goes through showDeleteQuoteDialog, which asks for
        // confirmation before deleteQuote removes anything; edit stays a no-op.
        val quotesRecyclerView = view.findViewById<RecyclerView>(R.id.rv_favorite_quotes)
        // Both lambdas route clicks and chip taps to the same deep-study dialog; the kinds set after
        // each adapter replace the quote list's tap and chip and both lists' long press.
        favoriteQuotesAdapter = FavoriteQuotesAdapter(
            quotes = emptyList(),
            onItemClick = { quote -> openDeepStudyDialog(quote) },
            onChipClick = { quote -> openDeepStudyDialog(quote) },
            onDeleteClick = { quote -> showDeleteQuoteDialog(quote) },
            onEditClick = {},
            onItemLongClick = {}
        )
        // Kind 2 shows the quote full screen, kind 3 opens the chip's source, kind 4 copies it.
        favoriteQuotesAdapter.onItemClick = FavoritesDialogCallback(this, 2)
        favoriteQuotesAdapter.onChipClick = FavoritesDialogCallback(this, 3)
        favoriteQuotesAdapter.onItemLongClick = FavoritesDialogCallback(this, 4)
        quotesRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        quotesRecyclerView.adapter = favoriteQuotesAdapter
        
        val dailyQuotesRecyclerView = view.findViewById<RecyclerView>(R.id.rv_favorite_daily_quotes)
        // The daily list keeps openDeepStudyDialog for taps and chips; only its long press is
        // replaced below.
        favoriteDailyQuotesAdapter = FavoriteQuotesAdapter(
            quotes = emptyList(),
            onItemClick = { quote -> openDeepStudyDialog(quote) },
            onChipClick = { quote -> openDeepStudyDialog(quote) },
            onDeleteClick = { quote -> showDeleteQuoteDialog(quote) },
            onEditClick = {},
            onItemLongClick = {}
        )
        favoriteDailyQuotesAdapter.onItemLongClick = FavoritesDialogCallback(this, 9)
        dailyQuotesRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        dailyQuotesRecyclerView.adapter = favoriteDailyQuotesAdapter
        
        fastScroller = view.findViewById<FastScrollerView>(R.id.fast_scroller_favorites)
        // Only the activity list gets the fast scroller; the quote tabs hide it instead of
        // rebinding it.
        fastScroller.attachToRecyclerView(recyclerView)
        
        val chipGroupContentType = view.findViewById<ChipGroup>(R.id.chip_group_content_type)
        val chipArticles = view.findViewById<Chip>(R.id.chip_articles)
        val chipQuotes = view.findViewById<Chip>(R.id.chip_quotes)
        val chipDailyQuotes = view.findViewById<Chip>(R.id.chip_daily_quotes)
        
        // Each attribute type remembers its own tab, defaulting to the activity tab. A stored
        // value other than the three tab names checks no chip and loads no list.
        val lastSelectedTab = sharedPreferences.getString("last_selected_tab_${attributeType.name}", "articles") ?: "articles"
        // The chip is checked before the change listener exists, so restoring the tab neither
        // fires the listener nor saves the tab again.
        when (lastSelectedTab) {
            "articles" -> {
                chipArticles.isChecked = true
                showFavoriteActivities()
            }
            "quotes" -> {
                chipQuotes.isChecked = true
                showFavoriteQuotes()
            }
            "daily_quotes" -> {
                chipDailyQuotes.isChecked = true
                showFavoriteDailyQuotes()
            }
        }
        
        // With no chip checked, no branch matches, so the lists stay as they were and only the
        // styles are redrawn.
        chipGroupContentType.setOnCheckedStateChangeListener { _, checkedIds ->
            when {
                checkedIds.contains(R.id.chip_articles) -> {
                    showFavoriteActivities()
                    saveSelectedTab("articles")
                }
                checkedIds.contains(R.id.chip_quotes) -> {
                    showFavoriteQuotes()
                    saveSelectedTab("quotes")
                }
                checkedIds.contains(R.id.chip_daily_quotes) -> {
                    showFavoriteDailyQuotes()
                    saveSelectedTab("daily_quotes")
                }
            }
            // Chip colours follow each chip's checked state, so every change restyles all the
            // chips.
            applyChipStyles(view)
        }
        
        applyChipStyles(view)
        
        // The header is a coloured gradient in both themes, so the title and icons stay white
        // either way; only the search text and hint change with the theme.
        if (ThemeUtils.isNightModeEnabled(requireContext())) {
            view.findViewById<TextView>(R.id.tv_dialog_title)?.setTextColor(Color.WHITE)
            view.findViewById<TextInputEditText>(R.id.et_search_inline)?.let { editText ->
                editText.setTextColor(Color.WHITE)
                editText.setHintTextColor(Color.parseColor("#B3B3B3"))
            }
            view.findViewById<ImageButton>(R.id.btn_search)?.setColorFilter(Color.WHITE)
            view.findViewById<ImageButton>(R.id.btn_close)?.setColorFilter(Color.WHITE)
        } else {
            view.findViewById<TextView>(R.id.tv_dialog_title)?.setTextColor(Color.WHITE)
            view.findViewById<TextInputEditText>(R.id.et_search_inline)?.let { editText ->
                editText.setTextColor(Color.parseColor("#333333"))
                editText.setHintTextColor(Color.parseColor("#999999"))
            }
            view.findViewById<ImageButton>(R.id.btn_search)?.setColorFilter(Color.WHITE)
            view.findViewById<ImageButton>(R.id.btn_close)?.setColorFilter(Color.WHITE)
        }
    }
    
    // @细节: 将当前选中的标签保存到 SharedPreferences
    fun saveSelectedTab(tabName: String) {
        // apply writes in the background. The key carries the type name, so one type's saved tab
        // never overwrites another's.
        sharedPreferences.edit().putString("last_selected_tab_${attributeType.name}", tabName).apply()
        System.out.println("💾 [标签记忆] 保存选择: $tabName (${attributeType.displayName})")
    }
    
    fun applyChipStyles(view: View) {
        val chipGroup = view.findViewById<ChipGroup>(R.id.chip_group_content_type)
        val primaryColor = ThemeUtils.getPrimaryColor(requireContext())
        val isNightMode = ThemeUtils.isNightModeEnabled(requireContext())
        
        val uncheckedTextColor = Color.parseColor(if (isNightMode) "#E0E0E0" else "#333333")
        val uncheckedBgColor = Color.parseColor(if (isNightMode) "#2A2A2A" else "#F5F5F5")
        val uncheckedBorderColor = Color.parseColor(if (isNightMode) "#555555" else "#CCCCCC")
        
        // Every child of the chip group is cast to Chip, so any child that is not a chip would
        // throw a ClassCastException.
        for (i in 0 until chipGroup.childCount) {
            val chip = chipGroup.getChildAt(i) as Chip
            
            // The check mark is removed, so selection shows only through fill, stroke and text
            // colour.
            chip.isCheckedIconVisible = false
            chip.checkedIcon = null
            
            if (chip.isChecked) {
                chip.chipBackgroundColor = ColorStateList.valueOf(primaryColor)
                chip.chipStrokeColor = ColorStateList.valueOf(primaryColor)
                // Stroke widths are in pixels: 4 for the selected chip and 2 for the rest.
                chip.chipStrokeWidth = 4f
                chip.setTextColor(Color.WHITE)
            } else {
                chip.chipBackgroundColor = ColorStateList.valueOf(uncheckedBgColor)
                chip.chipStrokeColor = ColorStateList.valueOf(uncheckedBorderColor)
                chip.chipStrokeWidth = 2f
                chip.setTextColor(uncheckedTextColor)
            }
        }
    }
    
    fun showFavoriteActivities() {
        view?.findViewById<RecyclerView>(R.id.rv_favorites)?.visibility = View.VISIBLE
        view?.findViewById<RecyclerView>(R.id.rv_favorite_quotes)?.visibility = View.GONE
        view?.findViewById<RecyclerView>(R.id.rv_favorite_daily_quotes)?.visibility = View.GONE
        view?.findViewById<LinearLayout>(R.id.empty_state_quotes)?.visibility = View.GONE
        view?.findViewById<LinearLayout>(R.id.empty_state_daily_quotes)?.visibility = View.GONE
        
        view?.findViewById<RecyclerView>(R.id.rv_favorites)?.let { fastScroller.attachToRecyclerView(it) }
        
        // Shows a provisional count from the cached names until the query emits and the observer
        // writes the type-specific title.
        view?.findViewById<TextView>(R.id.tv_dialog_title)?.text = 
            "我的收藏 (${favorites.size})"
        
        lifecycleScope.launch {
            try {
                val database = AppDatabase.getDatabase(requireContext())
                // Each call registers another observer tied to the view's lifecycle, so observers
                // from earlier switches stay active. Each one keeps its adapter current, and the
                // chip guard below stops it from changing titles or empty states while another tab
                // is shown.
                database.favoriteActivityDao()
                    .getAllFavoriteActivities()
                    .observe(viewLifecycleOwner) { favoriteActivities ->
                        val activityNames = favoriteActivities.map { it.activityText }
                        // The names are cached before the tab guard, so search works on fresh data
                        // even when this tab is hidden.
                        favorites = activityNames
                        
                        // Each emission replaces whatever list a running search produced with the
                        // full list.
                        simpleExampleAdapter.updateExamples(activityNames)
                        
                        if (view?.findViewById<Chip>(R.id.chip_articles)?.isChecked != true) return@observe
                        
                        view?.findViewById<TextView>(R.id.tv_dialog_title)?.text = 
                            "我的${attributeType.displayName}收藏 (${activityNames.size})"
                        
                        if (activityNames.isEmpty()) {
                            // When there are no favourites, the list is swapped for the
                            // empty-state view; the other branch restores the list.
                            view?.findViewById<LinearLayout>(R.id.empty_state)?.visibility = View.VISIBLE
                            view?.findViewById<RecyclerView>(R.id.rv_favorites)?.visibility = View.GONE
                        } else {
                            view?.findViewById<LinearLayout>(R.id.empty_state)?.visibility = View.GONE
                            view?.findViewById<RecyclerView>(R.id.rv_favorites)?.visibility = View.VISIBLE
                        }
                        
                        System.out.println("📋 [FavoritesDialog] 加载收藏活动: ${activityNames.size}个")
                        // The last kind: the count title and each favourite's favourite time, newest first.
                        FavoritesDialogCallback(this@FavoritesDialogFragment, 15)(favoriteActivities)
                    }
            } catch (e: Exception) {
                // Only failures while setting up the query land here; exceptions inside the
                // observer happen later, on delivery, outside this try.
                System.out.println("❌ 加载收藏列表失败: ${e.message}")
                e.printStackTrace()
                Toast.makeText(requireContext(), "加载收藏列表失败", Toast.LENGTH_SHORT).show()
            }
        }
        
        System.out.println("📝 [内容筛选] 切换到收藏活动视图")
    }
    
    fun showFavoriteQuotes() {
        view?.findViewById<RecyclerView>(R.id.rv_favorites)?.visibility = View.GONE
        view?.findViewById<RecyclerView>(R.id.rv_favorite_quotes)?.visibility = View.VISIBLE
        view?.findViewById<RecyclerView>(R.id.rv_favorite_daily_quotes)?.visibility = View.GONE
        view?.findViewById<LinearLayout>(R.id.empty_state)?.visibility = View.GONE
        view?.findViewById<LinearLayout>(R.id.empty_state_daily_quotes)?.visibility = View.GONE
        
        // The quote tabs have no fast scroller, so it is hidden rather than rebound.
        fastScroller.visibility = View.GONE
        
        lifecycleScope.launch {
            try {
                val database = AppDatabase.getDatabase(requireContext())
                val userPreferences = UserPreferences(requireContext())
                val dataSyncService = DataSyncService(requireContext(), userPreferences)
                FavoriteQuoteRepository(database.favoriteQuoteDao(), dataSyncService)
                
                System.out.println("⭐ [金句加载] 开始查询所有维度的收藏金句, source IN ('deep_study', 'detail_explanation')")
                // This query is not filtered by attributeType, so the tab shows favourite quotes
                // from every dimension.
                database.favoriteQuoteDao().getQuotesByQuoteSource()
                    .observe(viewLifecycleOwner) { quotes ->
                        System.out.println("⭐ [金句加载] 从数据库获取 ${quotes.size} 条金句")
                        favoriteQuotesAdapter.updateQuotes(quotes)
                        
                        // As in the activity tab, a hidden tab's observer still updates its
                        // adapter but stops here.
                        if (view?.findViewById<Chip>(R.id.chip_quotes)?.isChecked != true) return@observe
                        
                        view?.findViewById<LinearLayout>(R.id.empty_state_quotes)?.visibility = 
                            if (quotes.isEmpty()) View.VISIBLE else View.GONE
                        
                        System.out.println("⭐ [内容筛选] 切换到收藏金句视图，显示 ${quotes.size} 条金句")
                        quotes.forEachIndexed { index, fq ->
                            System.out.println("⭐ [内容筛选] 金句 $index: ${fq.quote.take(20)}... (时间: ${fq.timestamp}, dimension: ${fq.attributeType})")
                        }
                        // Kind 14: the tab's title with its count.
                        FavoritesDialogCallback(this@FavoritesDialogFragment, 14)(quotes)
                    }
            } catch (e: Exception) {
                System.out.println("❌ [金句加载] 加载失败: ${e.message}")
                e.printStackTrace()
                Toast.makeText(requireContext(), "加载金句失败: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
        
        System.out.println("⭐ [内容筛选] 切换到收藏金句视图")
    }
    
    fun showFavoriteDailyQuotes() {
        view?.findViewById<RecyclerView>(R.id.rv_favorites)?.visibility = View.GONE
        view?.findViewById<RecyclerView>(R.id.rv_favorite_quotes)?.visibility = View.GONE
        view?.findViewById<RecyclerView>(R.id.rv_favorite_daily_quotes)?.visibility = View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.empty_state)?.visibility = View.GONE
        view?.findViewById<LinearLayout>(R.id.empty_state_quotes)?.visibility = View.GONE
        
        fastScroller.visibility = View.GONE
        
        lifecycleScope.launch {
            try {
                val database = AppDatabase.getDatabase(requireContext())
                val userPreferences = UserPreferences(requireContext())
                val dataSyncService = DataSyncService(requireContext(), userPreferences)
                val repository = FavoriteDailyQuoteRepository(
                    database.favoriteDailyQuoteDao(),
                    dataSyncService
                )
                
                System.out.println("📜 [每日语录] 开始查询独立收藏表")
                // Daily quotes come from their own table through the repository, not from a direct
                // DAO query.
                repository.getAllDailyQuotes()
                    .observe(viewLifecycleOwner) { dailyQuotes ->
                        System.out.println("📜 [每日语录] 从独立表获取 ${dailyQuotes.size} 条每日语录")
                        
                        // Each daily quote is wrapped as a FavoriteQuote. showDeleteQuoteDialog
                        // and deleteQuote branch on the "daily_quote" source, the id stays the
                        // daily table's row id, and the text doubles as activityName because
                        // openDeepStudyDialog reads that field.
                        val faves = dailyQuotes.map { dq ->
                            FavoriteQuote(
                                id = dq.id,
                                quote = dq.quote,
                                source = "daily_quote",
                                activityName = dq.quote,
                                attributeType = "INTELLIGENCE",
                                timestamp = dq.timestamp
                            )
                        }
                        
                        favoriteDailyQuotesAdapter.updateQuotes(faves)
                        
                        if (view?.findViewById<Chip>(R.id.chip_daily_quotes)?.isChecked != true) return@observe
                        
                        view?.findViewById<LinearLayout>(R.id.empty_state_daily_quotes)?.visibility = 
                            if (faves.isEmpty()) View.VISIBLE else View.GONE
                        
                        System.out.println("📜 [内容筛选] 切换到收藏每日语录视图，显示 ${faves.size} 条语录")
                        // Kind 13 receives the raw daily-quote rows, not the wrapped list the
                        // adapter shows.
                        FavoritesDialogCallback(this@FavoritesDialogFragment, 13)(dailyQuotes)
                    }
            } catch (e: Exception) {
                // Unlike the other tabs, a failure here is only logged, with no toast.
                System.out.println("❌ [每日语录] 加载失败: ${e.message}")
                e.printStackTrace()
            }
        }
        
        System.out.println("📜 [内容筛选] 切换到收藏每日语录视图")
    }
    
    fun showDeleteQuoteDialog(quote: FavoriteQuote) {
        // The title and message depend on the same source tag that deleteQuote uses to choose the
        // table.
        val title = if (quote.source == "daily_quote") "删除语录" else "删除金句"
        val message = if (quote.source == "daily_quote") "确定要删除这条语录吗？" else "确定要删除这条金句吗？"
        
        AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("删除") { _, _ ->
                lifecycleScope.launch {
                    // deleteQuote suspends, so it is launched in the lifecycle scope. Cancelling
                    // keeps the quote, because the negative button has no listener and only closes
                    // the alert.
                    deleteQuote(quote)
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }
    
    fun openDeepStudyDialog(quote: FavoriteQuote) {
        // Every quote, from either tab, opens deep study as INTELLIGENCE with the same fixed
        // source label, whatever the dialog's attribute type.
        val dialog = DeepStudyDialogFragment.newInstance(
            quote.activityName,
            AttributeType.INTELLIGENCE,
            "每日语录",
            ""
        )
        dialog.show(parentFragmentManager, "DeepStudyDialog")
        System.out.println("📜 [每日语录] 打开深度解读: ${quote.activityName}")
    }
    
    fun filterExamples(query: String) {
        // Search is a case-insensitive substring match over the cached activity names. Example:
        // with the favourites Reading and Running, the query RUN keeps only Running and the title
        // reports one result; an empty query restores all names and the count title.
        if (query.isEmpty()) {
            simpleExampleAdapter.updateExamples(favorites)
            view?.findViewById<TextView>(R.id.tv_dialog_title)?.text = 
                "我的${attributeType.displayName}收藏 (${favorites.size})"
        } else {
            val filtered = favorites.filter { 
                it.contains(query, ignoreCase = true) 
            }
            simpleExampleAdapter.updateExamples(filtered)
            
            val titleTextView = view?.findViewById<TextView>(R.id.tv_dialog_title)
            if (filtered.isNotEmpty()) {
                titleTextView?.text = "搜索结果: ${filtered.size} 条"
            } else {
                titleTextView?.text = "无搜索结果"
            }
        }
    }
    
    fun showDetailExplanation(exampleName: String) {
        // The currently visible names are copied into a new ArrayList, so later adapter updates
        // don't change what the detail dialog received; the value is null only if the adapter
        // hasn't been created yet.
        val nearbyExamples = if (::simpleExampleAdapter.isInitialized) {
            ArrayList(simpleExampleAdapter.visibleExamples.toList())
        } else {
            null
        }
        
        val detailDialog = DetailExplanationDialogFragment.newInstance(
            exampleName,
            attributeType,
            "",
            "",
            nearbyExamples
        )
        detailDialog.onDeepStudyDismissed = {
            lifecycleScope.launch {
                System.out.println("🔄 [收藏弹窗] [深度解读] 顶层弹窗关闭，刷新图标")
                view?.findViewById<RecyclerView>(R.id.rv_favorites)?.adapter?.notifyDataSetChanged()
            }
        }
        // Mode 1 also tells the record page (and so the profile and dashboard) about a record saved there.
        detailDialog.onDeepStudyDismissed = FavoritesRefreshTask(this, 1)
        // Favouriting inside the detail flow redraws every activity row on the main-thread scope,
        // so the icons reflect the change.
        detailDialog.deepStudyListener = {
            lifecycleScope.launch {
                System.out.println("🔄 [收藏弹窗] [深度解读] 收藏/取消收藏，回到刷新机制: 清理详情弹窗与图标")
                view?.findViewById<RecyclerView>(R.id.rv_favorites)?.adapter?.notifyDataSetChanged()
            }
        }
        // Shown through the parent fragment manager, like the deep-study dialogs, so it is not a
        // child of this dialog.
        detailDialog.show(parentFragmentManager, "DetailExplanationDialog")
    }
}
