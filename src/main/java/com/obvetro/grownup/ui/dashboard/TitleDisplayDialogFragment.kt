/*
 * Shows a dialog with the user's current title and their progress toward the next one, read from
 * the local database. onCreateDialog clears the window background, and onStart sizes the window to
 * 90% of the screen width. onViewCreated builds both repositories, binds the views, wires the two
 * buttons to dismiss, applies theme colors and only then starts loading. loadData reads the level,
 * the current title and the next-title info in a coroutine. It then fills the current-title
 * section and either the next-title card with a progress bar or the max-title message.
 */
package com.obvetro.grownup.ui.dashboard

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.obvetro.grownup.R
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.Title
import com.obvetro.grownup.data.model.TitleType
import com.obvetro.grownup.data.repository.TitleRepository
import com.obvetro.grownup.data.repository.UserLevelRepository
import com.obvetro.grownup.ui.theme.ThemeUtils
import kotlinx.coroutines.launch

/**
 * 用户称号展示弹窗
 */
class TitleDisplayDialogFragment : DialogFragment() {
    
    /**
     * Both repositories are built in onViewCreated from the shared AppDatabase, so using them
     * before that point throws an uninitialized-property error.
     */
    private lateinit var titleRepository: TitleRepository
    private lateinit var userLevelRepository: UserLevelRepository
    
    // 界面控件
    private lateinit var tvCurrentTitleIcon: TextView
    private lateinit var tvCurrentTitleName: TextView
    private lateinit var tvCurrentTitleDescription: TextView
    private lateinit var tvCurrentTitleLevel: TextView
    
    /**
     * updateNextTitle shows either this card or tvMaxTitleReached, never both.
     */
    private lateinit var cardNextTitle: MaterialCardView
    private lateinit var tvNextTitleIcon: TextView
    private lateinit var tvNextTitleName: TextView
    private lateinit var tvNextTitleDescription: TextView
    private lateinit var tvNextTitleLevel: TextView
    private lateinit var tvLevelProgress: TextView
    private lateinit var progressTitle: ProgressBar
    private lateinit var tvProgressDescription: TextView
    
    private lateinit var tvMaxTitleReached: TextView
    
    private lateinit var btnCloseTop: ImageButton
    private lateinit var btnOk: MaterialButton
    
    override fun onCreateDialog(savedInstanceState: Bundle?): android.app.Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // 设置对话框背景为透明
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        return dialog
    }
    
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_title_display, container, false)
    }
    
    override fun onStart() {
        super.onStart()
        // 设置弹窗宽度为屏幕的90%
        dialog?.window?.let { window ->
            val metrics = resources.displayMetrics
            // For example, a 1080 px wide screen gives 972 px, and toInt truncates any fraction.
            val width = (metrics.widthPixels * 0.9).toInt()
            val height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.setLayout(width, height)
        }
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 初始化数据库
        val database = AppDatabase.getDatabase(requireContext())
        titleRepository = TitleRepository(database.titleDao())
        // The order below matters: initViews must fill the lateinit view fields before
        // setupClickListeners and applyTheme touch them.
        userLevelRepository = UserLevelRepository(database.userLevelDao())
        
        // 初始化控件
        initViews(view)
        
        // 设置点击事件
        setupClickListeners()
        
        // 应用主题（在数据加载之前）
        applyTheme()
        
        // 加载数据
        loadData()
    }
    
    private fun initViews(view: View) {
        // 当前称号相关控件
        tvCurrentTitleIcon = view.findViewById(R.id.tv_current_title_icon)
        tvCurrentTitleName = view.findViewById(R.id.tv_current_title_name)
        tvCurrentTitleDescription = view.findViewById(R.id.tv_current_title_description)
        tvCurrentTitleLevel = view.findViewById(R.id.tv_current_title_level)
        
        // 下一称号相关控件
        cardNextTitle = view.findViewById(R.id.card_next_title)
        tvNextTitleIcon = view.findViewById(R.id.tv_next_title_icon)
        tvNextTitleName = view.findViewById(R.id.tv_next_title_name)
        tvNextTitleDescription = view.findViewById(R.id.tv_next_title_description)
        tvNextTitleLevel = view.findViewById(R.id.tv_next_title_level)
        tvLevelProgress = view.findViewById(R.id.tv_level_progress)
        progressTitle = view.findViewById(R.id.progress_title)
        tvProgressDescription = view.findViewById(R.id.tv_progress_description)
        
        // 最高称号显示
        tvMaxTitleReached = view.findViewById(R.id.tv_max_title_reached)
        
        // 顶部取消按钮
        btnCloseTop = view.findViewById(R.id.btn_close_top)
        
        // 底部确定按钮
        btnOk = view.findViewById(R.id.btn_ok)
    }
    
    private fun setupClickListeners() {
        btnCloseTop.setOnClickListener {
            dismiss()
        }
        
        btnOk.setOnClickListener {
            dismiss()
        }
    }
    
    private fun applyTheme() {
        // Returns without styling anything if the fragment is no longer attached to a context.
        val context = context ?: return
        val primaryColor = ThemeUtils.getPrimaryColor(context)
        val isDarkMode = ThemeUtils.isNightModeEnabled(context)
        
        // 应用主题色到文字
        tvCurrentTitleName.setTextColor(primaryColor)
        tvCurrentTitleLevel.setTextColor(primaryColor)
        tvLevelProgress.setTextColor(primaryColor)
        tvMaxTitleReached.setTextColor(primaryColor)
        
        // 设置确定按钮背景色
        btnOk.backgroundTintList = android.content.res.ColorStateList.valueOf(primaryColor)
        
        // 设置进度条颜色
        val progressDrawable = progressTitle.progressDrawable
        // Only LayerDrawable progress drawables are recolored; any other drawable keeps its
        // default colors. The progress layer always takes the primary color.
        if (progressDrawable is android.graphics.drawable.LayerDrawable) {
            progressDrawable.findDrawableByLayerId(android.R.id.progress)?.setTint(primaryColor)
            
            // 如果是日间模式，设置进度条背景为主题色的10%透明度
            if (!isDarkMode) {
                // Alpha 25 out of 255 is about 10%, so the track becomes a faint wash of the
                // primary color in light mode only.
                progressDrawable.findDrawableByLayerId(android.R.id.background)?.setTint(
                    Color.argb(25, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor))
                )
            }
        }
        
        // 黑白灰文字颜色
        val primaryTextColor = if (isDarkMode) Color.WHITE else Color.BLACK
        // The secondary grey is light on dark backgrounds and mid-grey on light ones, for
        // description text.
        val secondaryTextColor = if (isDarkMode) Color.parseColor("#CCCCCC") else Color.parseColor("#666666")
        
        // 应用黑白灰文字颜色
        tvCurrentTitleDescription.setTextColor(secondaryTextColor)
        tvNextTitleName.setTextColor(primaryTextColor)
        tvNextTitleDescription.setTextColor(secondaryTextColor)
        tvProgressDescription.setTextColor(secondaryTextColor)
        
        // 夜间模式主题色边框效果
        if (isDarkMode) {
            // Any exception while building or setting the border is logged, and the dialog keeps
            // its layout background.
            try {
                val dialogView = requireView()
                // 为弹窗添加主题色边框（15%透明度）
                val drawable = android.graphics.drawable.GradientDrawable().apply {
                    shape = android.graphics.drawable.GradientDrawable.RECTANGLE
                    // Converts 24dp to pixels; at density 3.0 this is 72 px.
                    cornerRadius = 24f * resources.displayMetrics.density
                    setColor(Color.parseColor("#1E1E1E"))  // 背景色
                    
                    // 边框：2dp宽度，15%透明度的主题色
                    val borderWidth = (2 * resources.displayMetrics.density).toInt()
                    // Alpha 38 out of 255 is about 15% opacity of the primary color's RGB.
                    val borderColor = Color.argb(38, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor))
                    setStroke(borderWidth, borderColor)
                }
                // This replaces the root view's background from the layout, and it does so only in
                // night mode.
                dialogView.background = drawable
                println("🌙 [夜间模式] 为用户称号弹窗添加主题色边框(15%透明度)")
                println("🌙 边框颜色: ${String.format("#%08X", Color.argb(38, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor)))}")
                // Masking with 0xFFFFFF drops the alpha byte, so 0xFF2196F3 prints as #2196F3.
                println("🌙 主题色: ${String.format("#%06X", primaryColor and 0xFFFFFF)}")
            } catch (e: Exception) {
                println("❌ [用户称号弹窗] 设置边框失败: ${e.message}")
                e.printStackTrace()
            }
        }
        
        println("🎨 [TitleDisplayDialogFragment] 应用主题完成: 主题色=${String.format("#%06X", primaryColor and 0xFFFFFF)}, 夜间模式=$isDarkMode")
    }
    
    private fun loadData() {
        // The coroutine runs in the fragment's lifecycleScope, which is cancelled when the
        // fragment is destroyed and dispatches on the main thread, so the view updates below run
        // on the UI thread after the suspending reads.
        lifecycleScope.launch {
            try {
                // 获取当前等级
                val userLevel = userLevelRepository.getUserLevel()
                // A missing level record is treated as level 1.
                val currentLevel = userLevel?.currentLevel ?: 1
                
                // 获取当前称号
                val currentTitle = titleRepository.getCurrentTitle()
                
                // 获取下一称号信息
                val nextTitleInfo = titleRepository.getNextTitleInfo(currentLevel)
                
                // 更新UI
                updateCurrentTitle(currentTitle)
                // The current level is passed along because the progress bar is computed from it,
                // not from levelsNeeded.
                updateNextTitle(nextTitleInfo, currentLevel)
                
                println("称号页面数据加载完成: 当前等级$currentLevel, 当前称号${currentTitle?.name}")
            } catch (e: Exception) {
                // On any failure the views keep whatever the layout defines; no error is shown to
                // the user.
                println("加载称号数据失败: ${e.message}")
                e.printStackTrace()
            }
        }
    }
    
    private fun updateCurrentTitle(currentTitle: Title?) {
        // With no stored title, the BEGINNER entry of TitleType fills the same four views.
        if (currentTitle != null) {
            tvCurrentTitleIcon.text = currentTitle.icon
            tvCurrentTitleName.text = currentTitle.name
            tvCurrentTitleDescription.text = currentTitle.description
            tvCurrentTitleLevel.text = "${currentTitle.level}级"
        } else {
            // 如果没有获得称号，显示默认称号
            val defaultTitle = TitleType.BEGINNER
            tvCurrentTitleIcon.text = defaultTitle.icon
            tvCurrentTitleName.text = defaultTitle.titleName
            tvCurrentTitleDescription.text = defaultTitle.description
            tvCurrentTitleLevel.text = "${defaultTitle.level}级"
        }
    }
    
    private fun updateNextTitle(nextTitleInfo: Pair<TitleType?, Int>?, currentLevel: Int) {
        // A null pair or a null title type both mean no higher title exists, and lead to the
        // max-title branch.
        if (nextTitleInfo != null && nextTitleInfo.first != null) {
            val nextTitleType = nextTitleInfo.first!!
            val levelsNeeded = nextTitleInfo.second
            
            // 显示下一称号卡片
            cardNextTitle.visibility = View.VISIBLE
            tvMaxTitleReached.visibility = View.GONE
            
            // 更新下一称号信息
            tvNextTitleIcon.text = nextTitleType.icon
            tvNextTitleName.text = nextTitleType.titleName
            tvNextTitleDescription.text = nextTitleType.description
            tvNextTitleLevel.text = "${nextTitleType.level}级"
            
            // 计算进度
            val progressPercentage = (currentLevel.toFloat() / nextTitleType.level * 100).toInt()
            tvLevelProgress.text = "$currentLevel / ${nextTitleType.level}"
            progressTitle.progress = progressPercentage
            
            // 更新进度描述
            if (levelsNeeded > 0) {
                tvProgressDescription.text = "还需要${levelsNeeded}级可获得下一个称号"
            } else {
                tvProgressDescription.text = "已达到获得条件！"
            }
        } else {
            // 已达到最高称号
            cardNextTitle.visibility = View.GONE
            tvMaxTitleReached.visibility = View.VISIBLE
            tvLevelProgress.text = ""
            progressTitle.visibility = View.GONE
            tvProgressDescription.visibility = View.GONE
        }
    }
}
