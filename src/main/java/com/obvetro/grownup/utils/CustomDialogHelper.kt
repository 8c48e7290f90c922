/*
 * Builds and shows three rounded, theme-tinted AlertDialogs: a membership-required prompt, a font
 * size picker and a free deep-study confirmation. Each one is inflated from its own layout, sized
 * to 90% of screen width once shown, and recoloured for night mode according to ThemeManager. The
 * two membership dialogs send their upgrade button through showPayPlansDialog, which dismisses
 * nothing itself and only launches VipNavigationHelper.navigateToVip in the caller's lifecycle
 * scope after the button handler has dismissed the dialog. The font dialog keeps the pending
 * choice in a Ref.ObjectRef that card taps overwrite, and it passes that choice to onConfirm only
 * from the confirm button. collectTextViews is the recursive walk used to recolour every label
 * inside a card.
 */
package com.obvetro.grownup.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleCoroutineScope
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.obvetro.grownup.R
import com.obvetro.grownup.ui.theme.ThemeManager
import com.obvetro.grownup.ui.theme.ThemeUtils
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * 自定义弹窗工具类
 */
object CustomDialogHelper {

    /**
     * 显示需要会员的弹窗
     * @param context 上下文
     * @param fragmentManager 用于显示支付弹窗
     * @param lifecycleScope 协程作用域
     * @param source 消费/使用记录来源
     */
    fun showVipRequiredDialog(
        context: Context,
        fragmentManager: FragmentManager,
        lifecycleScope: LifecycleCoroutineScope,
        source: String
    ) {
        // Inflating with a null parent means the root's layout_width and layout_height attributes
        // are not applied, which is why the width is forced on the window in the show listener
        // instead.
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_vip_required, null)
        // Cancelable dialogs can be closed with the back key; that path runs no button handler, so
        // neither navigation nor any callback happens.
        val dialog = AlertDialog.Builder(context)
            .setView(dialogView)
            .setCancelable(true)
            .create()

        // 设置窗口背景透明（显示圆角）
        dialog.window?.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT))
        
        // 设置弹窗宽度为屏幕宽度的 90%
        dialog.setOnShowListener {
            // The size is set when the dialog is shown, once the window is on screen. For a screen
            // 1080 px wide, 1080 × 0.90 = 972 px, and the height wraps the content.
            val window = dialog.window
            if (window != null) {
                val displayMetrics = context.resources.displayMetrics
                val screenWidth = displayMetrics.widthPixels
                val dialogWidth = (screenWidth * 0.90f).toInt()
                window.setLayout(dialogWidth, android.view.WindowManager.LayoutParams.WRAP_CONTENT)
            }
        }

        // Night mode is read once per call, and that single value decides every colour override in
        // this dialog.
        val isNightMode = ThemeManager(context).isNightMode()
        
        // 获取主题色
        val primaryColor = ThemeUtils.getPrimaryColor(context)
        
        // 应用弹窗样式（仅满圆角）
        val dialogRoot = dialogView as? androidx.constraintlayout.widget.ConstraintLayout
        // The rounded style is applied only when the inflated root is a ConstraintLayout; any
        // other root keeps the look defined in its layout file.
        dialogRoot?.let {
            DialogStyleUtils.applyFullRoundStyle(it, context, isNightMode)
        }

        // 获取消息文本视图
        val tvMessage = dialogView.findViewById<TextView>(R.id.tv_message)
        // This lookup is null-safe, so a layout without tv_message simply skips the text and its
        // night colour.
        tvMessage?.text= "深度研读为会员专享。\n\n穿透概念，跨学科解读规律；浅显易懂，助您看透万象本质、持续升级维度！"

        // 夜间模式下设置消息文本颜色和标题颜色为浅灰色
        if (isNightMode) {
            tvMessage?.setTextColor(android.graphics.Color.parseColor("#E0E0E0"))
            // 夜间模式下设置标题颜色为浅灰色
            val titleBar = dialogView.findViewById<android.widget.LinearLayout>(R.id.title_bar)
            // Only the first TextView child of the title bar is recoloured. The loop breaks there,
            // so any later text children keep their layout colour.
            titleBar?.let {
                for (i in 0 until it.childCount) {
                    val child = it.getChildAt(i)
                    if (child is TextView) {
                        child.setTextColor(android.graphics.Color.parseColor("#E0E0E0"))
                        break
                    }
                }
            }
        }

        // 关闭按钮
        val btnClose = dialogView.findViewById<ImageButton>(R.id.btn_close)
        // btn_close is used without a null check, so the layout must define it or this line
        // throws.
        btnClose.setOnClickListener {
            dialog.dismiss()
        }
        
        // 夜间模式下设置关闭按钮为浅灰色
        if (isNightMode) {
            btnClose.setColorFilter(android.graphics.Color.parseColor("#E0E0E0"))
        }

        // 开通会员按钮
        val btnOpenVip = dialogView.findViewById<MaterialButton>(R.id.btn_open_vip)
        // 美化按钮样式（文字和高度适中，圆角）
        btnOpenVip.let { button ->
            // 设置圆角半径
            val cornerRadius = (24f * context.resources.displayMetrics.density).toInt()
            // Sizes are converted from dp to px by multiplying by density. At density 3.0, 24 dp
            // becomes 72 px of corner radius and 48 dp becomes 144 px of height.
            button.cornerRadius = cornerRadius
            
            // 设置背景颜色为主题色
            button.backgroundTintList = android.content.res.ColorStateList.valueOf(primaryColor)
            
            // 设置文字颜色为白色
            button.setTextColor(android.graphics.Color.WHITE)
            
            // 去掉描边
            button.strokeWidth = 0
            
            // 调整文字和高度
            val buttonHeight = (48f * context.resources.displayMetrics.density).toInt()
            button.minimumHeight = buttonHeight
            
            // 测量按钮宽度，按 1.2 倍设置宽度
            button.measure(
                View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED
            )
            // Measuring with an unspecified spec gives the button's natural width from its text
            // and current padding. For example, 200 px becomes 240 px after the 1.2× step, and a
            // measured width of 0 falls back to 120 dp.
            val textWidth = button.measuredWidth
            val buttonWidth = if (textWidth > 0) {
                (textWidth * 1.2f).toInt() // 文本宽度的1.2倍
            } else {
                (120f * context.resources.displayMetrics.density).toInt() // 默认宽度
            }
            
            // 设置固定尺寸
            val layoutParams = button.layoutParams
            layoutParams?.apply {
                width = buttonWidth
                height = buttonHeight
            }
            // Assigning the params back makes the view pick up the new fixed width and height on
            // the next layout pass.
            button.layoutParams = layoutParams
            // Padding and the vertical insets are cleared after measuring. This lets the text
            // centre inside the enlarged width and lets the background fill the whole fixed
            // height.
            button.setPadding(0, 0, 0, 0)
            button.insetTop = 0
            button.insetBottom = 0
        }
        
        // 触摸动画监听
        TouchAnimationHelper.bindTouchListener(btnOpenVip) {
            // 点击开通会员按钮
            dialog.dismiss()
            // 使用传入的 source，如果没有提供则使用默认值
            val actualSource = source.ifBlank { "unknown" }
            // The dialog is already dismissed at this point. A blank or whitespace-only source is
            // replaced with "unknown" before it is passed on.
            showPayPlansDialog(context, fragmentManager, lifecycleScope, actualSource)
        }

        dialog.show()
    }

    /** 打开会员页（先检查手机号绑定），source 用作日志标签 */
    private fun showPayPlansDialog(context: Context, fragmentManager: FragmentManager, lifecycleScope: LifecycleCoroutineScope, source: String) {
        // Navigation runs as a coroutine tied to the caller's lifecycle scope, so it is cancelled
        // together with that scope.
        lifecycleScope.launch { VipNavigationHelper.navigateToVip(context, fragmentManager, source) }
    }

    /**
     * 选中一张字体大小卡片：记下所选大小，选中的卡片主题色粗边框，其余灰色细边框
     */
    fun selectFontSizeCard(
        selectedSize: Ref.ObjectRef<FontSizePreference.FontSize>,
        card1: MaterialCardView,
        card2: MaterialCardView,
        card3: MaterialCardView,
        primaryColor: Int,
        context: Context,
        isNightMode: Boolean,
        selectedCard: MaterialCardView,
        fontSize: FontSizePreference.FontSize
    ) {
        // The choice is written into the shared ref first, so a later confirm reads it. Cards are
        // compared by reference, so selectedCard must be one of the three cards passed in, or all
        // of them get the unselected border.
        selectedSize.element = fontSize
        val density = context.resources.displayMetrics.density
        listOf(card1, card2, card3).forEach { card ->
            card.strokeColor = if (card == selectedCard) primaryColor else android.graphics.Color.parseColor(if (isNightMode) "#424242" else "#E0E0E0")
            // At density 2.0, the selected card's border is 3 × 2 = 6 px and the other cards'
            // borders are 2 × 2 = 4 px.
            card.strokeWidth = ((if (card == selectedCard) 3 else 2) * density).toInt()
        }
    }

    /**
     * 显示字体大小选择弹窗
     * @param context 上下文
     * @param onConfirm 确定回调，传入选择的字体大小
     */
    fun showFontSizeDialog(
        context: Context,
        onConfirm: (FontSizePreference.FontSize) -> Unit
    ) {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_font_size_selection, null)
        val dialog = AlertDialog.Builder(context)
            .setView(dialogView)
            .setCancelable(true)
            .create()

        // A transparent window background lets the rounded root drawn by DialogStyleUtils show its
        // corners.
        dialog.window?.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT))

        val isNightMode = ThemeManager(context).isNightMode()
        val primaryColor = ThemeUtils.getPrimaryColor(context)

        // Same 90%-of-screen-width rule as the other two dialogs, applied on show.
        dialog.setOnShowListener {
            val window = dialog.window
            if (window != null) {
                val displayMetrics = context.resources.displayMetrics
                val screenWidth = displayMetrics.widthPixels
                val dialogWidth = (screenWidth * 0.90f).toInt()
                window.setLayout(dialogWidth, android.view.WindowManager.LayoutParams.WRAP_CONTENT)
            }
        }

        // 应用弹窗样式
        val dialogRoot = dialogView as? androidx.constraintlayout.widget.ConstraintLayout
        dialogRoot?.let {
            DialogStyleUtils.applyFullRoundStyle(it, context, isNightMode)
        }

        // The stored size seeds the selection. Closing or cancelling therefore leaves the
        // preference untouched, and confirming without tapping a card returns the stored size.
        val currentFontSize = FontSizePreference.getFontSize(context)
        // The ref works as a mutable box captured by both the local selectFontSize and the confirm
        // listener, so a tap and a later confirm share one value.
        val selectedFontSize = Ref.ObjectRef<FontSizePreference.FontSize>()
        selectedFontSize.element = currentFontSize

        // 关闭按钮
        val btnClose = dialogView.findViewById<ImageButton>(R.id.btn_close)

        // 取消和确定按钮
        val btnCancel = dialogView.findViewById<MaterialButton>(R.id.btn_cancel)
        // Unlike in the membership dialogs, these views are used only through safe calls, so a
        // layout missing any of them just loses that control.
        val btnConfirm = dialogView.findViewById<MaterialButton>(R.id.btn_confirm)

        // 字体大小选择卡片
        val cardStandard = dialogView.findViewById<MaterialCardView>(R.id.card_font_standard)
        val cardLarge = dialogView.findViewById<MaterialCardView>(R.id.card_font_large)
        val cardXLarge = dialogView.findViewById<MaterialCardView>(R.id.card_font_xlarge)

        // 夜间模式适配
        if (isNightMode) {
            // 设置标题颜色
            val titleBar = dialogView.findViewById<android.widget.LinearLayout>(R.id.title_bar)
            titleBar?.let {
                for (i in 0 until it.childCount) {
                    val child = it.getChildAt(i)
                    if (child is TextView) {
                        child.setTextColor(android.graphics.Color.parseColor("#E0E0E0"))
                        break
                    }
                }
            }
            // The close icon is tinted only in night mode; in day mode it keeps its layout tint.
            btnClose?.setColorFilter(android.graphics.Color.parseColor("#E0E0E0"))

            // 设置卡片背景和文字颜色
            listOf(cardStandard, cardLarge, cardXLarge).forEach { card ->
                card?.setCardBackgroundColor(android.graphics.Color.parseColor("#2A2A2A"))
                val textViews = mutableListOf<TextView>()
                // Every TextView in the card's subtree gets the night text colour, however deeply
                // it is nested; a null card contributes no views.
                collectTextViews(card, textViews)
                textViews.forEach { textView ->
                    textView.setTextColor(android.graphics.Color.parseColor("#E0E0E0"))
                }
            }
        }

        // 选择字体大小的辅助函数
        fun selectFontSize(fontSize: FontSizePreference.FontSize, selectedCard: MaterialCardView?) {
            // This is the same border logic as selectFontSizeCard, but it tolerates null cards. It
            // updates the box and redraws all three borders in a single pass.
            selectedFontSize.element = fontSize
            listOf(cardStandard, cardLarge, cardXLarge).forEach { card ->
                if (card == selectedCard) {
                    card?.strokeColor = primaryColor
                    card?.strokeWidth = (3 * context.resources.displayMetrics.density).toInt()
                } else {
                    val strokeColor = if (isNightMode) {
                        android.graphics.Color.parseColor("#424242")
                    } else {
                        android.graphics.Color.parseColor("#E0E0E0")
                    }
                    card?.strokeColor = strokeColor
                    card?.strokeWidth = (2 * context.resources.displayMetrics.density).toInt()
                }
            }
        }

        // 初始化选中状态
        when (currentFontSize) {
            // The card matching the stored size is highlighted before the dialog is shown, so the
            // dialog opens with a visible selection.
            FontSizePreference.FontSize.STANDARD -> selectFontSize(FontSizePreference.FontSize.STANDARD, cardStandard)
            FontSizePreference.FontSize.LARGE -> selectFontSize(FontSizePreference.FontSize.LARGE, cardLarge)
            FontSizePreference.FontSize.XLARGE -> selectFontSize(FontSizePreference.FontSize.XLARGE, cardXLarge)
        }

        // 配置按钮样式
        val buttonHeight = (48f * context.resources.displayMetrics.density).toInt()
        val cornerRadius = (24f * context.resources.displayMetrics.density).toInt()

        btnConfirm?.apply {
            this.cornerRadius = cornerRadius
            backgroundTintList = android.content.res.ColorStateList.valueOf(primaryColor)
            setTextColor(android.graphics.Color.WHITE)
            strokeWidth = 0
            minimumHeight = buttonHeight
            // Unlike the membership buttons, these buttons are not measured or resized. They keep
            // 24 dp of side padding and take their width from the layout.
            val horizontalPadding = (24f * context.resources.displayMetrics.density).toInt()
            setPadding(horizontalPadding, 0, horizontalPadding, 0)
            insetTop = 0
            insetBottom = 0
        }

        btnCancel?.apply {
            this.cornerRadius = cornerRadius
            minimumHeight = buttonHeight
            val horizontalPadding = (24f * context.resources.displayMetrics.density).toInt()
            setPadding(horizontalPadding, 0, horizontalPadding, 0)
            insetTop = 0
            insetBottom = 0
            // Night mode changes the fill and drops the border. The day style uses
            // primary-coloured text with a 1 dp border.
            if (isNightMode) {
                backgroundTintList = android.content.res.ColorStateList.valueOf(
                    android.graphics.Color.parseColor("#424242")
                )
                setTextColor(android.graphics.Color.WHITE)
                strokeWidth = 0
            } else {
                backgroundTintList = android.content.res.ColorStateList.valueOf(
                    android.graphics.Color.parseColor("#F5F5F5")
                )
                setTextColor(primaryColor)
                strokeWidth = (1 * context.resources.displayMetrics.density).toInt()
                strokeColor = android.content.res.ColorStateList.valueOf(
                    android.graphics.Color.parseColor("#E0E0E0")
                )
            }
        }

        // 点击事件
        btnClose?.setOnClickListener { dialog.dismiss() }
        btnCancel?.setOnClickListener { dialog.dismiss() }
        cardStandard?.setOnClickListener { selectFontSize(FontSizePreference.FontSize.STANDARD, cardStandard) }
        cardLarge?.setOnClickListener { selectFontSize(FontSizePreference.FontSize.LARGE, cardLarge) }
        cardXLarge?.setOnClickListener { selectFontSize(FontSizePreference.FontSize.XLARGE, cardXLarge) }
        // onConfirm runs before dismiss and receives the last tapped size, or the stored size if
        // no card was tapped. Close and cancel never call it.
        btnConfirm?.setOnClickListener {
            onConfirm(selectedFontSize.element)
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * A depth-first walk appends TextViews in child order. TextView subclasses such as Button are
     * collected too, and a null root adds nothing.
     */
    fun collectTextViews(root: ViewGroup?, result: MutableList<TextView>) {
        root?.let { viewGroup ->
            for (i in 0 until viewGroup.childCount) {
                val child = viewGroup.getChildAt(i)
                if (child is TextView) {
                    result.add(child)
                } else if (child is ViewGroup) {
                    collectTextViews(child, result)
                }
            }
        }
    }

    /**
     * 显示免费研读机会确认弹窗
     * @param context 上下文
     * @param fragmentManager 用于显示支付弹窗
     * @param lifecycleScope 协程作用域
     * @param remainingCount 剩余次数
     * @param source 消费/使用记录来源
     * @param onSureClick 点击免费研读按钮的回调
     */
    fun showFreeDeepStudyDialog(
        context: Context,
        fragmentManager: FragmentManager,
        lifecycleScope: LifecycleCoroutineScope,
        remainingCount: Int,
        source: String,
        onSureClick: () -> Unit
    ) {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_free_deep_study_confirm, null)
        val dialog = AlertDialog.Builder(context)
            .setView(dialogView)
            .setCancelable(true)
            .create()

        // 设置窗口背景透明（显示圆角）
        dialog.window?.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT))
        
        // 设置弹窗宽度为屏幕宽度的 90%
        dialog.setOnShowListener {
            val window = dialog.window
            if (window != null) {
                val displayMetrics = context.resources.displayMetrics
                val screenWidth = displayMetrics.widthPixels
                val dialogWidth = (screenWidth * 0.90f).toInt()
                window.setLayout(dialogWidth, android.view.WindowManager.LayoutParams.WRAP_CONTENT)
            }
        }

        // The night-mode flag and the primary colour are read once here and reused by both buttons
        // below.
        val isNightMode = ThemeManager(context).isNightMode()
        
        // 获取主题色
        val primaryColor = ThemeUtils.getPrimaryColor(context)
        
        // 应用弹窗样式（仅满圆角）
        val dialogRoot = dialogView as? androidx.constraintlayout.widget.ConstraintLayout
        dialogRoot?.let {
            DialogStyleUtils.applyFullRoundStyle(it, context, isNightMode)
        }

        // 获取消息文本视图，并设置剩余次数
        val tvMessage = dialogView.findViewById<TextView>(R.id.tv_message)
        // tvMessage is used without a null check, so the layout must define tv_message.
        // remainingCount is inserted as given, with no special case for zero or negative values.
        tvMessage.text = "您还有 $remainingCount 次免费研读机会。\n\n穿透概念，跨学科解读规律；浅显易懂，助您看透万象本质、持续升级维度！"

        // 夜间模式下设置消息文本颜色和标题颜色为浅灰色
        if (isNightMode) {
            tvMessage.setTextColor(android.graphics.Color.parseColor("#E0E0E0"))
            // 夜间模式下设置标题颜色为浅灰色
            val titleBar = dialogView.findViewById<android.widget.LinearLayout>(R.id.title_bar)
            titleBar?.let {
                for (i in 0 until it.childCount) {
                    val child = it.getChildAt(i)
                    if (child is TextView) {
                        child.setTextColor(android.graphics.Color.parseColor("#E0E0E0"))
                        break
                    }
                }
            }
        }

        // 关闭按钮
        val btnClose = dialogView.findViewById<ImageButton>(R.id.btn_close)
        btnClose.setOnClickListener {
            dialog.dismiss()
        }
        
        // 夜间模式下设置关闭按钮为浅灰色
        if (isNightMode) {
            // In night mode the close icon gets the same colour as the message and title text.
            btnClose.setColorFilter(android.graphics.Color.parseColor("#E0E0E0"))
        }

        // 成为 VIP 按钮
        val btnBecomeVip = dialogView.findViewById<MaterialButton>(R.id.btn_become_vip)
        // The sizing matches the membership dialog's button: the natural width × 1.2, or 120 dp
        // when the measured width is 0.
        btnBecomeVip.let { button ->
            // 设置圆角半径
            val cornerRadius = (24f * context.resources.displayMetrics.density).toInt()
            button.cornerRadius = cornerRadius
            
            // 设置背景颜色为主题色
            button.backgroundTintList = android.content.res.ColorStateList.valueOf(primaryColor)
            
            // 设置文字颜色为白色
            button.setTextColor(android.graphics.Color.WHITE)
            
            // 去掉描边宽度
            button.strokeWidth = 0
            
            // 调整文字和高度
            val buttonHeight = (48f * context.resources.displayMetrics.density).toInt()
            button.minimumHeight = buttonHeight
            
            // 测量按钮宽度，按 1.2 倍设置宽度
            button.measure(
                View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED
            )
            val textWidth = button.measuredWidth
            val buttonWidth = if (textWidth > 0) {
                (textWidth * 1.2f).toInt() // 文本宽度的1.2倍
            } else {
                (120f * context.resources.displayMetrics.density).toInt() // 默认宽度
            }
            
            // 设置固定尺寸
            val layoutParams = button.layoutParams
            layoutParams?.apply {
                width = buttonWidth
                height = buttonHeight
            }
            button.layoutParams = layoutParams
            button.setPadding(0, 0, 0, 0)
            button.insetTop = 0
            button.insetBottom = 0
        }
        
        // 触摸动画监听
        TouchAnimationHelper.bindTouchListener(btnBecomeVip) {
            // 点击成为 VIP 按钮
            dialog.dismiss()
            // source is passed as given. Unlike in showVipRequiredDialog, a blank value is not
            // replaced with "unknown".
            showPayPlansDialog(context, fragmentManager, lifecycleScope, source)
        }

        // 免费研读按钮
        val btnFreeStudy = dialogView.findViewById<MaterialButton>(R.id.btn_free_study)
        // The secondary button uses the same measure-and-resize steps as the VIP button and then
        // gets night or day colours like the font dialog's cancel button.
        btnFreeStudy.let { button ->
            // 设置圆角半径
            val cornerRadius = (24f * context.resources.displayMetrics.density).toInt()
            button.cornerRadius = cornerRadius
            
            // 调整文字和高度
            val buttonHeight = (48f * context.resources.displayMetrics.density).toInt()
            button.minimumHeight = buttonHeight
            
            // 测量按钮宽度，按 1.2 倍设置宽度
            button.measure(
                View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED
            )
            val textWidth = button.measuredWidth
            val buttonWidth = if (textWidth > 0) {
                (textWidth * 1.2f).toInt() // 文本宽度的1.2倍
            } else {
                (120f * context.resources.displayMetrics.density).toInt() // 默认宽度
            }
            
            // 设置固定尺寸
            val layoutParams = button.layoutParams
            layoutParams?.apply {
                width = buttonWidth
                height = buttonHeight
            }
            button.layoutParams = layoutParams
            button.setPadding(0, 0, 0, 0)
            button.insetTop = 0
            button.insetBottom = 0
            
            // The colours are applied after resizing, because the sizing steps above set no
            // colours and would not change them.
            if (isNightMode) {
                button.backgroundTintList = android.content.res.ColorStateList.valueOf(
                    android.graphics.Color.parseColor("#424242")
                )
                button.setTextColor(android.graphics.Color.WHITE)
                button.strokeWidth = 0
            } else {
                button.backgroundTintList = android.content.res.ColorStateList.valueOf(
                    android.graphics.Color.parseColor("#F5F5F5")
                )
                button.setTextColor(primaryColor)
                button.strokeWidth = (1 * context.resources.displayMetrics.density).toInt()
                button.strokeColor = android.content.res.ColorStateList.valueOf(
                    android.graphics.Color.parseColor("#E0E0E0")
                )
            }
        }
        
        // 触摸动画监听
        TouchAnimationHelper.bindTouchListener(btnFreeStudy) {
            // The dialog is dismissed first, then the caller's action runs. Closing the dialog or
            // choosing the VIP button never calls onSureClick.
            dialog.dismiss()
            onSureClick()
        }

        dialog.show()
    }
}
