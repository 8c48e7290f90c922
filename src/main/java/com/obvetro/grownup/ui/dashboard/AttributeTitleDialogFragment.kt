/*
 * Shows, as a dialog, the title a user holds for one attribute type and the next title they can
 * earn. The type comes from the fragment arguments in onCreate. onViewCreated builds both
 * repositories from the shared database, binds and colours the views in initViews, then starts
 * loadData. loadData reads the user's current level, asks the title repository for the current and
 * next title, and passes them to showCurrentTitle and showNextTitle. The next-title card and
 * progress block are shown together, or hidden in favour of the max-title notice.
 */
package com.obvetro.grownup.ui.dashboard

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.obvetro.grownup.R
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.AttributeTitleType
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.repository.AttributeTitleRepository
import com.obvetro.grownup.data.repository.UserAttributeRepository
import com.obvetro.grownup.ui.theme.ThemeUtils
import kotlinx.coroutines.launch

/**
 * 维度称号弹窗 - 显示维度的称号信息
 */
class AttributeTitleDialogFragment : DialogFragment() {

    /**
     * Both repositories are created in onViewCreated and used only inside the coroutine started by
     * loadData, so they are ready before any read.
     */
    private lateinit var attributeTitleRepository: AttributeTitleRepository
    private lateinit var userAttributeRepository: UserAttributeRepository
    /**
     * Set only from the arguments in onCreate and read by initViews, loadData and
     * showCurrentTitle, so every caller must pass it under the key "attribute_type".
     */
    private lateinit var attributeType: AttributeType

    // UI 组件
    // 顶部区域
    private lateinit var ivAttributeIcon: ImageView
    private lateinit var tvDialogTitle: TextView

    // 已获得称号区域
    private lateinit var tvCurrentTitleIcon: TextView
    private lateinit var tvCurrentTitleName: TextView
    private lateinit var tvCurrentTitleDescription: TextView
    private lateinit var tvCurrentTitleLevel: TextView

    // 下一级称号区域(包含进度)
    private lateinit var cardNextTitle: com.google.android.material.card.MaterialCardView
    private lateinit var tvNextTitleIcon: TextView
    private lateinit var tvNextTitleName: TextView
    private lateinit var tvNextTitleDescription: TextView
    private lateinit var tvNextTitleLevel: TextView
    private lateinit var layoutProgress: LinearLayout
    private lateinit var tvLevelProgress: TextView
    private lateinit var progressTitle: ProgressBar
    private lateinit var tvProgressDescription: TextView
    /**
     * Visible only when there is no next title; showNextTitle always sets it to the opposite state
     * of cardNextTitle and layoutProgress.
     */
    private lateinit var tvMaxTitleReached: TextView

    // 按钮
    private lateinit var btnCloseTop: ImageButton
    private lateinit var btnOk: com.google.android.material.button.MaterialButton

    companion object {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The cast fails if the value is missing or of another type; with no arguments bundle
            // at all the field stays unset, and the first read in initViews throws.
            attributeType = it.getSerializable("attribute_type") as AttributeType
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A transparent window background lets the layout's own background show through, including
        // the rounded night-mode drawable set in initViews.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_attribute_title, container, false)
    }

    override fun onStart() {
        super.onStart()
        // 设置弹窗大小: 宽度 90%
        dialog?.window?.apply {
            val displayMetrics = resources.displayMetrics
            val width = (displayMetrics.widthPixels * 0.9).toInt()
            // Width is 90% of the screen, so 1080 px gives 972; height follows the content.
            setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            // 设置半透明灰色遮罩层,透明度 0.7
            setDimAmount(0.7f)
        }
    }

    /**
     * initViews must run before loadData, because the show methods write into the views it binds,
     * and the repositories must exist before the coroutine starts.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 初始化仓库
        val database = AppDatabase.getDatabase(requireContext())
        attributeTitleRepository = AttributeTitleRepository(database.attributeTitleDao())
        userAttributeRepository =
            UserAttributeRepository(database.userAttributeDao())

        // 初始化视图
        initViews(view)

        // 加载数据
        loadData()
    }

    private fun initViews(view: View) {
        // 顶部区域
        ivAttributeIcon = view.findViewById(R.id.iv_attribute_icon)
        tvDialogTitle = view.findViewById(R.id.tv_dialog_title)

        // 已获得称号区域
        tvCurrentTitleIcon = view.findViewById(R.id.tv_current_title_icon)
        tvCurrentTitleName = view.findViewById(R.id.tv_current_title_name)
        tvCurrentTitleDescription = view.findViewById(R.id.tv_current_title_description)
        tvCurrentTitleLevel = view.findViewById(R.id.tv_current_title_level)

        // 下一级称号区域
        cardNextTitle = view.findViewById(R.id.card_next_title)
        tvNextTitleIcon = view.findViewById(R.id.tv_next_title_icon)
        tvNextTitleName = view.findViewById(R.id.tv_next_title_name)
        tvNextTitleDescription = view.findViewById(R.id.tv_next_title_description)
        tvNextTitleLevel = view.findViewById(R.id.tv_next_title_level)
        layoutProgress = view.findViewById(R.id.layout_progress)
        tvLevelProgress = view.findViewById(R.id.tv_level_progress)
        progressTitle = view.findViewById(R.id.progress_title)
        tvProgressDescription = view.findViewById(R.id.tv_progress_description)
        tvMaxTitleReached = view.findViewById(R.id.tv_max_title_reached)

        // 按钮
        btnCloseTop = view.findViewById(R.id.btn_close_top)
        btnOk = view.findViewById(R.id.btn_ok)

        // 关闭按钮事件
        btnCloseTop.setOnClickListener {
            dismiss()
        }

        // 确定按钮事件
        btnOk.setOnClickListener {
            dismiss()
        }

        // 设置图标
        ivAttributeIcon.setImageResource(attributeType.iconResId)
        // The icon and heading are set before the try block, so they stay in place even when the
        // colour string below fails to parse.
        tvDialogTitle.text = "${attributeType.displayName}称号"

        // 动态设置颜色
        try {
            // Color.parseColor throws on a malformed string; the catch below then skips the icon
            // circle, button tint and night styling, and the dialog shows with its layout
            // defaults.
            val color = Color.parseColor(attributeType.color)
            // 检测夜间模式
            val isNightMode = ThemeUtils.isNightModeEnabled(requireContext())

            // 设置图标背景颜色
            val drawable = android.graphics.drawable.GradientDrawable().apply {
                shape = android.graphics.drawable.GradientDrawable.OVAL
                setColor(color)
            }
            ivAttributeIcon.background = drawable
            // The attribute colour becomes the circle behind the icon, and the icon itself is
            // tinted white on top of it.
            ivAttributeIcon.setColorFilter(Color.WHITE) // 图标保持白色

            // 设置确定按钮颜色
            btnOk.backgroundTintList = android.content.res.ColorStateList.valueOf(color)
            btnOk.setTextColor(Color.WHITE)

            // 应用夜间模式样式
            if (isNightMode) {
                // 夜间模式：背景 #1E1E1E，边框为维度色（15% 透明度）
                this.view?.let {
                    // Same hue as the attribute colour with alpha 0.15 × 255 = 38.25, truncated to
                    // 38.
                    val borderColor = Color.argb(
                        (255 * 0.15).toInt(),
                        Color.red(color),
                        Color.green(color),
                        Color.blue(color)
                    )
                    val backgroundDrawable = android.graphics.drawable.GradientDrawable().apply {
                        shape = android.graphics.drawable.GradientDrawable.RECTANGLE
                        // Corner radius and stroke are in dp and converted with density; at
                        // density 3 this is 72 px corners and a 6 px stroke.
                        cornerRadius = 24f * resources.displayMetrics.density
                        setColor(Color.parseColor("#1E1E1E"))
                        setStroke((2 * resources.displayMetrics.density).toInt(), borderColor)
                    }
                    // This replaces the root view's background for the whole dialog. It only
                    // happens when night mode is on, so day mode keeps the layout's own
                    // background.
                    it.background = backgroundDrawable
                    println("🌙 [夜间模式] 为维度称号弹窗添加维度色边框(15%透明度)")
                }
            }
        } catch (e: Exception) {
            println("设置维度称号弹窗样式失败: ${e.message}")
        }
    }
    
    private fun loadData() {
        lifecycleScope.launch {
            try {
                // 获取维度当前等级（使用 UserAttribute 表）
                val currentLevel = userAttributeRepository.getAttributeByType(attributeType)?.currentLevel ?: 1

                // 获取当前称号
                val currentTitle = attributeTitleRepository.getCurrentTitleInfo(
                    attributeType,
                    currentLevel
                )

                // 获取下一个称号
                val nextTitleInfo = attributeTitleRepository.getNextTitleInfo(
                    attributeType,
                    currentLevel
                )

                // 显示当前称号
                showCurrentTitle(currentTitle, currentLevel)

                // 显示下一级称号和进度
                showNextTitle(nextTitleInfo, currentLevel)

                println("维度称号页面数据加载完成: ${attributeType.displayName} 当前等级${currentLevel}")
                
            } catch (e: Exception) {
                // On any failure the views keep whatever the layout defined, and the dialog stays
                // open with no error shown.
                println("加载维度称号数据失败: ${e.message}")
                e.printStackTrace()
            }
        }
    }
    
    /**
     * A null title means no title matches the level yet. In that case the placeholder texts are
     * used and the level shown is the user's own level rather than a title's level.
     */
    private fun showCurrentTitle(title: AttributeTitleType?, level: Int) {
        if (title != null) {
            // 有当前称号
            tvCurrentTitleName.text = title.titleName
            tvCurrentTitleDescription.text = title.description
            tvCurrentTitleLevel.text = "${title.level}级"
            tvCurrentTitleIcon.text = title.icon
        } else {
            // 无称号
            tvCurrentTitleName.text = "无称号"
            tvCurrentTitleDescription.text = "继续努力提升${attributeType.displayName}等级"
            tvCurrentTitleLevel.text = "${level}级"
            tvCurrentTitleIcon.text = "🎯"
        }
    }
    
    private fun showNextTitle(nextTitleInfo: Pair<AttributeTitleType?, Int>?, currentLevel: Int) {
        // A null pair and a pair with a null title both lead to the max-title branch. The levels
        // count is only read when a title exists.
        if (nextTitleInfo != null && nextTitleInfo.first != null) {
            val nextTitle = nextTitleInfo.first!!
            val levelsToNext = nextTitleInfo.second
            // 有下一级称号 - 显示整个 CardView (包含进度条)
            cardNextTitle.visibility = android.view.View.VISIBLE
            layoutProgress.visibility = android.view.View.VISIBLE
            tvMaxTitleReached.visibility = android.view.View.GONE

            tvNextTitleName.text = nextTitle.titleName
            tvNextTitleDescription.text = nextTitle.description
            tvNextTitleLevel.text = "${nextTitle.level}级"
            tvNextTitleIcon.text = nextTitle.icon

            // 计算进度
            val progressPercentage = if (nextTitle.level > 0) {
                (currentLevel.toFloat() / nextTitle.level.toFloat() * 100).toInt()
            } else {
                // A next-title level of zero or below would divide by zero, so the bar is shown as
                // full instead.
                100
            }

            tvLevelProgress.text = "$currentLevel / ${nextTitle.level}"
            // The percentage is current level over the next title's level, so level 3 toward a
            // level-5 title gives 3 / 5 × 100 = 60.
            progressTitle.progress = progressPercentage

            // The count comes from the repository's pair rather than from nextTitle.level minus
            // currentLevel. Zero or a negative count shows the "condition reached" text.
            if (levelsToNext > 0) {
                tvProgressDescription.text = "还需要${levelsToNext}级可获得下一个称号"
            } else {
                tvProgressDescription.text = "已达到获得条件！"
            }
        } else {
            // 没有下一级称号,隐藏卡片和进度,只显示"达到满级"提示
            cardNextTitle.visibility = android.view.View.GONE
            // The card and the progress block are hidden together, so only the max-title notice
            // remains visible.
            layoutProgress.visibility = android.view.View.GONE
            tvMaxTitleReached.visibility = android.view.View.VISIBLE
        }
    }
}
