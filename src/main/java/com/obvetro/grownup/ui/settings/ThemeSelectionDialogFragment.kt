/*
 * Builds a dialog that lets the user pick a theme color from a five-column grid and a display mode
 * (follow system, day or night), styling every part from ThemeManager's night-mode flag and the
 * current primary color. The grid adapter stores the tapped row index in selectedColor, passes it
 * to ThemeManager.setTempThemeColor, then restyles the radio buttons. Confirm, cancel and the
 * three radio buttons are each bound through TouchAnimationHelper to a TouchClickAction with its
 * own code from 0 to 4. onCreateDialog must run before anything else, because it assigns every
 * lateinit field.
 */
package com.obvetro.grownup.ui.settings

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.obvetro.grownup.R
import com.obvetro.grownup.ui.theme.ThemeManager
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.TouchAnimationHelper

/**
 * 主题选择对话框
 * 支持主题色选择、日夜模式切换、跟随系统设置
 */
class ThemeSelectionDialogFragment : DialogFragment() {
    
    companion object
    
    /**
     * Created in onCreateDialog and shared with the color adapter's click handler, which writes
     * the temporary color through it.
     */
    internal lateinit var themeManager: ThemeManager
    private lateinit var recyclerView: RecyclerView
    private lateinit var radioGroupDisplayMode: RadioGroup
    /**
     * These radio buttons are internal rather than private, so other classes in the module can
     * reach them; they are assigned only in onCreateDialog.
     */
    internal lateinit var rbFollowSystem: RadioButton
    internal lateinit var rbDayMode: RadioButton
    internal lateinit var rbNightMode: RadioButton
    
    // 临时存储用户选择的主题色
    var selectedColor: Int = 0
    
    /**
     * All setup happens here instead of in onCreateView. selectedColor is loaded from ThemeManager
     * before the adapter exists, and the adapter compares it with row positions, so it works as an
     * index into ThemeManager.themeColors.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // 创建布局
        val view = requireActivity().layoutInflater.inflate(R.layout.dialog_theme_selection, null)
        
        // 初始化ThemeManager
        themeManager = ThemeManager(requireContext())
        
        // 加载当前主题色
        selectedColor = themeManager.getThemeColorValue()
        
        // 初始化控件
        recyclerView = view.findViewById(R.id.recycler_theme_colors)
        radioGroupDisplayMode = view.findViewById(R.id.rg_display_mode)
        rbFollowSystem = view.findViewById(R.id.rb_follow_system)
        rbDayMode = view.findViewById(R.id.rb_day_mode)
        rbNightMode = view.findViewById(R.id.rb_night_mode)
        
        // 初始化颜色列表（5列网格）
        recyclerView.layoutManager = GridLayoutManager(context, 5)
        // The inner adapter reads selectedColor and themeManager from this fragment, so both are
        // set above before any row can bind.
        recyclerView.adapter = ThemeColorAdapter()
        
        // 设置当前显示模式
        val isFollowSystem = themeManager.isFollowSystem()
        val isDarkMode = themeManager.isNightMode()
        
        // Follow-system takes precedence over the stored night flag: with both on, only
        // rbFollowSystem is checked.
        when {
            isFollowSystem -> rbFollowSystem.isChecked = true
            isDarkMode -> rbNightMode.isChecked = true
            else -> rbDayMode.isChecked = true
        }
        
        // 为所有RadioButton添加圆角背景效果
        applyRadioBackground(rbFollowSystem, isDarkMode)
        applyRadioBackground(rbDayMode, isDarkMode)
        applyRadioBackground(rbNightMode, isDarkMode)
        
        // 设置单选按钮选择监听
        radioGroupDisplayMode.setOnCheckedChangeListener { _, _ ->
            // 模式切换在各单选按钮的触摸监听中处理
        }
        
        // 获取确认和取消按钮
        val btnConfirm = view.findViewById<MaterialButton>(R.id.btn_confirm)
        val btnCancel = view.findViewById<MaterialButton>(R.id.btn_cancel)
        
        // 绑定触摸监听器
        // 确认：有变化时弹出重启确认（TouchClickAction 0），取消 1
        TouchAnimationHelper.bindTouchListener(btnConfirm, TouchClickAction(this, 0))
        // One handler class serves all five controls, told apart only by the code: 0 confirm, 1
        // cancel, 2 day, 3 night, 4 follow system.
        TouchAnimationHelper.bindTouchListener(btnCancel, TouchClickAction(this, 1))
        
        // 为单选按钮绑定触摸监听器：只选中，确认时才比较并保存
        TouchAnimationHelper.bindTouchListener(rbDayMode, TouchClickAction(this, 2))
        TouchAnimationHelper.bindTouchListener(rbNightMode, TouchClickAction(this, 3))
        TouchAnimationHelper.bindTouchListener(rbFollowSystem, TouchClickAction(this, 4))
        
        // 应用主题色到按钮
        val currentPrimaryColor = ThemeUtils.getPrimaryColor(requireContext())
        
        // 获取当前实际的夜间模式状态
        val isNightMode = themeManager.isNightMode()
        
        // 设置统一的标准按钮尺寸
        val density = requireContext().resources.displayMetrics.density
        // Sizes are converted from dp to pixels with truncation; at a density of 2.75, 48dp gives
        // 132px and 24dp gives 66px.
        val standardButtonHeight = (48 * density).toInt() // 48dp标准按钮高度
        val standardCornerRadius = (24 * density).toInt() // 24dp标准圆角半径
        
        // 确认按钮 - 主色调样式
        btnConfirm.cornerRadius = standardCornerRadius // 设置统一圆角
        btnConfirm.backgroundTintList = android.content.res.ColorStateList.valueOf(currentPrimaryColor)
        btnConfirm.setTextColor(android.graphics.Color.WHITE) // 白色文字
        btnConfirm.strokeWidth = 0 // 去除描边
        btnConfirm.minimumHeight = standardButtonHeight // 设置最小高度
        
        // 计算按钮宽度 - 基于文字内容自适应宽度
        btnConfirm.measure(android.view.View.MeasureSpec.UNSPECIFIED, android.view.View.MeasureSpec.UNSPECIFIED)
        // Measuring with UNSPECIFIED specs gives the button's natural size from its text before
        // layout; if that comes out as 0, the width falls back to 120dp.
        val contentWidth = btnConfirm.measuredWidth
        // The width is 1.2 times the measured content, e.g. a measured 200px becomes 240px.
        val buttonWidth = if (contentWidth > 0) {
            (contentWidth * 1.2f).toInt() // 内容宽度 + 20% 内边距
        } else {
            (120 * density).toInt() // 兜底最小宽度
        }
        
        // 设置按钮宽度和高度
        val confirmLayoutParams = btnConfirm.layoutParams
        // If layoutParams is null, these safe calls do nothing, and null is assigned back, so the
        // button keeps the size its layout defines.
        confirmLayoutParams?.height = standardButtonHeight
        confirmLayoutParams?.width = buttonWidth
        btnConfirm.layoutParams = confirmLayoutParams
        
        // 去除内边距，确保圆角效果
        btnConfirm.setPadding(0, 0, 0, 0)
        // MaterialButton insets reserve vertical space outside the drawn background; setting them
        // to 0 lets the rounded shape fill the full 48dp height.
        btnConfirm.insetTop = 0
        btnConfirm.insetBottom = 0
        
        // 取消按钮 - 根据当前模式设置
        btnCancel.cornerRadius = standardCornerRadius // 设置统一圆角
        btnCancel.minimumHeight = standardButtonHeight // 设置最小高度
        
        // 计算取消按钮宽度
        btnCancel.measure(android.view.View.MeasureSpec.UNSPECIFIED, android.view.View.MeasureSpec.UNSPECIFIED)
        val cancelContentWidth = btnCancel.measuredWidth
        val cancelButtonWidth = if (cancelContentWidth > 0) {
            (cancelContentWidth * 1.2f).toInt() // 内容宽度 + 20% 内边距
        } else {
            (120 * density).toInt() // 兜底最小宽度
        }
        
        val cancelLayoutParams = btnCancel.layoutParams
        cancelLayoutParams?.height = standardButtonHeight
        cancelLayoutParams?.width = cancelButtonWidth
        btnCancel.layoutParams = cancelLayoutParams
        
        // 去除内边距，确保圆角效果
        btnCancel.setPadding(0, 0, 0, 0)
        btnCancel.insetTop = 0
        btnCancel.insetBottom = 0
        
        // The cancel button follows the current night-mode flag: a dark fill with no stroke at
        // night, and by day a light fill with a 1dp gray stroke and primary-colored text.
        if (isNightMode) {
            // 夜间模式 - 深色背景白色文字
            btnCancel.backgroundTintList = android.content.res.ColorStateList.valueOf(Color.parseColor("#424242"))
            btnCancel.setTextColor(android.graphics.Color.WHITE)
            btnCancel.strokeWidth = 0
        } else {
            // 日间模式 - 浅色背景 + 描边 + 主色调文字
            btnCancel.backgroundTintList = android.content.res.ColorStateList.valueOf(Color.parseColor("#F5F5F5"))
            btnCancel.setTextColor(currentPrimaryColor)
            // 添加描边效果
            val strokeWidth = (1 * density).toInt()
            btnCancel.strokeWidth = strokeWidth
            btnCancel.setStrokeColor(android.content.res.ColorStateList.valueOf(Color.parseColor("#E0E0E0")))
        }
        
        println("🎨 [ThemeSelectionDialog] 应用标准按钮样式完成")
        
        // 设置对话框背景
        val primaryColor = ThemeUtils.getPrimaryColor(requireContext())
        // The dialog root gets a 16dp rounded background whose fill depends on this flag and whose
        // 2dp border is the primary color at alpha 38 out of 255.
        val isDialogNightMode = themeManager.isNightMode()
        
        // 创建统一边框背景，根据当前模式设置背景颜色
        val backgroundDrawable = android.graphics.drawable.GradientDrawable().apply {
            // 根据日夜模式设置背景色
            if (isDialogNightMode) {
                setColor(Color.parseColor("#1E1E1E")) // 深色背景
            } else {
                setColor(Color.WHITE) // 浅色背景
            }
            cornerRadius = 16 * requireContext().resources.displayMetrics.density
            // 设置半透明主色调边框
            val strokeColor = Color.argb(38, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor)) // 0.15 * 255 ≈ 38 (85%透明度)
            val strokeWidth = (2 * requireContext().resources.displayMetrics.density).toInt()
            setStroke(strokeWidth, strokeColor)
        }
        // The rounded shape is set on the inflated root view, and the window background is made
        // transparent below, so only this shape shows.
        view.background = backgroundDrawable
        
        // 在夜间模式下修改文字颜色
        if (isDialogNightMode) {
            val titleColor = Color.parseColor("#FFFFFF") // 白色
            val labelColor = Color.parseColor("#CCCCCC") // 浅灰色
            
            // 存在标题时，根布局的第一个子视图若为文本则设为标题色
            if (view.findViewById<TextView>(R.id.tv_title) != null) {
                // The root is cast to ViewGroup without a check, while a first child that is not a
                // TextView is simply skipped by the safe cast.
                val firstChild = (view as ViewGroup).getChildAt(0) as? TextView
                firstChild?.setTextColor(titleColor)
            }
            
            // 定义一个局部函数来递归遍历视图树并修改文本颜色
            fun applyTextColor(view: android.view.View) {
                // Walks the tree depth-first and tests TextView first. RadioButton is a TextView
                // subclass, so the radio labels are recolored here too, and a TextView's children
                // are never visited.
                if (view is android.widget.TextView) {
                    // 根据文本内容判断是标题还是标签
                    val text = view.text.toString()
                    // Colors are chosen by visible text. Only text exactly equal to the day or
                    // night label gets light gray; headings and every other text get white. This
                    // repeats the white already given to the first child above.
                    when {
                        text.contains("主题设置") || 
                        text.contains("选择主题色") || 
                        text.contains("显示模式") -> view.setTextColor(titleColor)
                        text == "日间模式" || 
                        text == "夜间模式" -> view.setTextColor(labelColor)
                        else -> view.setTextColor(titleColor)
                    }
                } else if (view is android.view.ViewGroup) {
                    for (i in 0 until view.childCount) {
                        applyTextColor(view.getChildAt(i))
                    }
                }
            }
            
            // 从根视图开始应用颜色
            applyTextColor(view)
            println("🎨 [ThemeSelectionDialog] 应用夜间模式文字颜色")
        }
        
        println("🎨 [ThemeSelectionDialog] 应用背景: ${if (isDialogNightMode) "夜间模式" else "日间模式"}")
        
        // 创建对话框
        val dialog = Dialog(requireContext())
        dialog.setContentView(view)
        // The transparent window background lets the rounded root drawable define the visible
        // corners instead of the default window frame.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.setWindowAnimations(R.style.DialogAnimation)
        
        // 设置对话框宽度
        dialog.window?.let { window ->
            val layoutParams = window.attributes
            // The width is 95% of the screen width in pixels, truncated, e.g. 1080px gives 1026px.
            val screenWidth = requireContext().resources.displayMetrics.widthPixels
            // 设置为屏幕宽度的95%
            layoutParams.width = (screenWidth * 0.95).toInt()
            window.attributes = layoutParams
            println("🎨 [ThemeSelectionDialog] 设置对话框宽度: ${layoutParams.width}px (屏幕宽度的95%)")
        }
        
        return dialog
    }
    
    /**
     * 为RadioButton添加圆角背景效果
     */
    private fun applyRadioBackground(radioButton: RadioButton, isNightMode: Boolean) {
        // Builds a new StateListDrawable on every call. Calling it again therefore replaces the
        // button's background with one that uses the current primary color and night flag.
        val primaryColor = ThemeUtils.getPrimaryColor(requireContext())
        
        // 创建StateListDrawable来处理不同状态下的背景
        val stateListDrawable = android.graphics.drawable.StateListDrawable()
        
        // 定义圆角半径 - 大一些的圆角
        val density = requireContext().resources.displayMetrics.density
        // At a density of 3, the corners are 36px and the selected stroke is 3px at night or 6px
        // by day.
        val cornerRadius = 12f * density // 12dp圆角
        val strokeWidth = if (isNightMode) 1 * density else 2 * density // 夜间模式1dp，日间模式2dp描边
        
        // 创建选中状态背景 - 圆角背景 + 描边或清新背景
        val selectedDrawable = android.graphics.drawable.GradientDrawable().apply {
            if (isNightMode) {
                // 夜间模式 - 深色背景 + 主色调描边
                setColor(Color.parseColor("#2A2A2A")) // 深色背景
                setStroke(strokeWidth.toInt(), primaryColor) // 细描边
            } else {
                // 日间模式 - 清新背景 + 轻微描边
                val lightPrimaryColor = Color.argb(30, // 0.12 * 255 ≈ 30 (12%透明度)
                    Color.red(primaryColor), 
                    Color.green(primaryColor), 
                    Color.blue(primaryColor))
                // The day-mode selected fill is the primary color at alpha 30 out of 255, so the
                // chosen theme color shows only as a faint tint.
                setColor(lightPrimaryColor) // 清新背景
                setStroke(strokeWidth.toInt(), primaryColor) // 描边
            }
            this.cornerRadius = cornerRadius
        }
        
        // 创建按压状态背景
        val pressedDrawable = android.graphics.drawable.GradientDrawable().apply {
            if (isNightMode) {
                setColor(Color.parseColor("#1E1E1E")) // 深色背景
                setStroke((1 * density).toInt(), Color.parseColor("#555555")) // 细边框
            } else {
                setColor(Color.parseColor("#F5F5F5")) // 浅灰背景
                setStroke((1 * density).toInt(), Color.parseColor("#E0E0E0")) // 细边框
            }
            this.cornerRadius = cornerRadius
        }
        
        // 创建默认状态背景
        val defaultDrawable = android.graphics.drawable.GradientDrawable().apply {
            if (isNightMode) {
                setColor(Color.parseColor("#1E1E1E")) // 深色背景
                setStroke((1 * density).toInt(), Color.parseColor("#444444")) // 细边框
            } else {
                setColor(Color.parseColor("#FAFAFA")) // 浅色背景
                setStroke((1 * density).toInt(), Color.parseColor("#E0E0E0")) // 细边框
            }
            this.cornerRadius = cornerRadius
        }
        
        // 添加状态到StateListDrawable
        stateListDrawable.addState(intArrayOf(android.R.attr.state_checked), selectedDrawable)
        // States are matched in insertion order and the first match wins. A checked button that is
        // also pressed keeps the selected drawable, and the empty state set must stay last as the
        // catch-all.
        stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), pressedDrawable)
        stateListDrawable.addState(intArrayOf(), defaultDrawable) // 默认状态
        
        radioButton.background = stateListDrawable
        
        // 调试打印
        val modeText = if (isNightMode) "夜间" else "日间"
        val debugMessage = "🎨 [ThemeSelectionDialog] 为RadioButton应用$modeText" + "模式背景"
        println(debugMessage)
    }
    
    /**
     * 主题色颜色适配器
     */
    inner class ThemeColorAdapter : RecyclerView.Adapter<ThemeColorAdapter.ColorViewHolder>() {
        
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_theme_color, parent, false)
            return ColorViewHolder(view)
        }
        
        override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
            // Positions map directly onto ThemeManager.themeColors, and getItemCount returns its
            // size, so each bound position is within the list.
            val themeColor = ThemeManager.themeColors[position]
            holder.bind(themeColor, position)
        }
        
        override fun getItemCount(): Int = ThemeManager.themeColors.size
        
        inner class ColorViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            private val colorView: View = view.findViewById(R.id.view_color)
            private val checkIcon: ImageView = view.findViewById(R.id.iv_check)
            private val cardView: com.google.android.material.card.MaterialCardView = view.findViewById(R.id.card_color)
            
            fun bind(themeColor: ThemeManager.ThemeColor, position: Int) {
                // 设置颜色
                try {
                    // A primary color string that cannot be parsed falls back to blue, so the bind
                    // does not fail on this field.
                    colorView.setBackgroundColor(Color.parseColor(themeColor.primaryColor))
                } catch (e: Exception) {
                    Log.e("ThemeColor", "解析颜色失败: ${themeColor.primaryColor}", e)
                    colorView.setBackgroundColor(Color.BLUE)
                }
                
                // 设置选中状态
                val isSelected = position == selectedColor
                // Selection is a plain index comparison; if selectedColor is outside the list's
                // range, no row shows as checked.
                checkIcon.visibility = if (isSelected) View.VISIBLE else View.GONE
                
                // 设置卡片边框（选中状态更明显）
                if (isSelected) {
                    // Stroke widths here are raw pixels, not dp: 4px for the selected row and 1px
                    // for the others.
                    cardView.strokeWidth = 4
                    cardView.setStrokeColor(Color.parseColor(themeColor.primaryDarkColor))
                } else {
                    cardView.strokeWidth = 1
                    cardView.setStrokeColor(Color.parseColor("#E0E0E0"))
                }
                
                // 点击事件
                itemView.setOnClickListener {
                    // The old index is saved before it is overwritten, so both the old row and the
                    // new row are rebound; tapping the row that is already selected notifies the
                    // same position twice.
                    val previousSelected = selectedColor
                    
                    // 临时更新主题色
                    themeManager.setTempThemeColor(position)
                    selectedColor = position
                    
                    // 更新UI显示边框变化
                    notifyItemChanged(previousSelected)
                    notifyItemChanged(position)
                    
                    // 实时更新显示模式选项的颜色
                    updateRadioButtonColors()
                    
                    println("🎨 [ThemeSelectionDialog] 用户选择主题色: ${themeColor.primaryColor}")
                }
                
                // 长按显示主题色名称
                itemView.setOnLongClickListener {
                    android.widget.Toast.makeText(
                        itemView.context,
                        "主题色: ${themeColor.primaryColor}",
                        android.widget.Toast.LENGTH_SHORT
                    ).show()
                    // Returning true consumes the long press, so the click listener does not also
                    // fire after the toast.
                    true
                }
            }
        }
    }
    
    /**
     * 更新单选按钮颜色适配日间/夜间模式
     */
    private fun updateRadioButtonColors() {
        // Any exception is caught and only printed, so a failure partway through can leave some
        // buttons restyled and others unchanged.
        try {
            val isNightMode = themeManager.isNightMode()
            
            // 为跟随系统单选按钮设置背景
            rbFollowSystem.background = null
            // The text color and transparent background are set first, but the
            // applyRadioBackground calls below replace every background. Only the text colors from
            // these branches remain.
            if (isNightMode) {
                rbFollowSystem.setTextColor(Color.WHITE)
                rbFollowSystem.setBackgroundColor(Color.TRANSPARENT) // 完全透明背景
            } else {
                rbFollowSystem.setTextColor(Color.BLACK)
                rbFollowSystem.setBackgroundColor(Color.TRANSPARENT) // 完全透明背景
            }
            
            // 为日间模式单选按钮设置背景
            rbDayMode.background = null
            if (isNightMode) {
                rbDayMode.setTextColor(Color.WHITE)
                rbDayMode.setBackgroundColor(Color.TRANSPARENT) // 完全透明背景
            } else {
                rbDayMode.setTextColor(Color.BLACK)
                rbDayMode.setBackgroundColor(Color.TRANSPARENT) // 完全透明背景
            }
            
            // 为夜间模式单选按钮设置背景
            rbNightMode.background = null
            if (isNightMode) {
                rbNightMode.setTextColor(Color.WHITE)
                rbNightMode.setBackgroundColor(Color.TRANSPARENT) // 完全透明背景
            } else {
                rbNightMode.setTextColor(Color.BLACK)
                rbNightMode.setBackgroundColor(Color.TRANSPARENT) // 完全透明背景
            }
            
            // 更新单选按钮背景（确保同步）
            applyRadioBackground(rbFollowSystem, isNightMode)
            applyRadioBackground(rbDayMode, isNightMode)
            applyRadioBackground(rbNightMode, isNightMode)
            
        } catch (e: Exception) {
            println("❌ 更新单选按钮颜色时发生错误: ${e.message}")
        }
    }
}
