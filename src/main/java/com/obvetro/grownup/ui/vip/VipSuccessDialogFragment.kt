/*
 * Shows a full-screen dialog confirming that VIP membership is active, with the expiry date passed
 * in through the arguments Bundle. onCreate reads the date and sets the style, and onCreateDialog
 * adds the window animation. onViewCreated then makes the dialog non-cancelable, sizes the card
 * from the screen dimensions, recolors it for day or night mode, and fills in the formatted date.
 * Pressing confirm invokes the optional callback stored by setOnConfirmClickListener and then
 * dismisses the dialog.
 */
package com.obvetro.grownup.ui.vip

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.obvetro.grownup.R
import com.obvetro.grownup.ui.theme.ThemeManager
import com.obvetro.grownup.utils.TouchAnimationHelper

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * VIP开通成功弹窗
 */
class VipSuccessDialogFragment : DialogFragment() {

    companion object {
        /**
         * newInstance stores the date under this key and onCreate reads it back under the same
         * key, so both must use it.
         */
        private const val ARG_EXPIRE_DATE = "expire_date"

        /**
         * The date travels in the arguments Bundle rather than a constructor parameter because the
         * framework recreates fragments through the no-arg constructor and restores their
         * arguments.
         */
        fun newInstance(expireDate: String): VipSuccessDialogFragment {
            return VipSuccessDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_EXPIRE_DATE, expireDate)
                }
            }
        }
    }

    /**
     * Stays empty when no argument was supplied. SimpleDateFormat.parse then throws on the empty
     * text, and formatExpireDate returns it unchanged.
     */
    private var expireDate: String = ""
    /**
     * Kept only in memory. When it is null, the confirm button just dismisses the dialog.
     */
    private var onConfirmClick: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run here, before onCreateDialog builds the dialog, or the style is not
        // applied.
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialogStyle)
        expireDate = arguments?.getString(ARG_EXPIRE_DATE) ?: ""
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): android.app.Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // 设置Dialog入场动画
        dialog.window?.setWindowAnimations(R.style.DialogAnimation)

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because DialogFragment puts the returned view into its dialog
        // itself.
        return inflater.inflate(R.layout.dialog_vip_success, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 设置Dialog不可关闭
        dialog?.setCancelable(false)
        // With back-press and outside-tap cancelling both off, the confirm button is the user's
        // way to close the dialog.
        dialog?.setCanceledOnTouchOutside(false)

        // 计算并设置边距
        setupDialogMargins(view)

        // 应用主题色和背景
        applyThemeColors(view)

        // 初始化视图
        setupViews(view)
    }

    /**
     * 应用主题颜色
     *
     * 日间模式：
     * - 主色调：使用当前主题色
     *
     * 夜间模式：
     * - 背景：深灰色 (#1E1E1E)
     * - 边框：金黄色 (#FFD700)
     */
    private fun applyThemeColors(view: View) {
        val themeManager = ThemeManager(requireContext())
        val themeColor = themeManager.getThemeColor()
        val isNightMode = themeManager.isNightMode()

        // parseColor throws IllegalArgumentException if the theme's color string is not a
        // recognized format such as "#RRGGBB".
        val primaryColor = android.graphics.Color.parseColor(themeColor.primaryColor)

        val cardContainer = view.findViewById<MaterialCardView>(R.id.card_container)
        val contentContainer = view.findViewById<LinearLayout>(R.id.content_container)
        val cardExpireInfo = view.findViewById<MaterialCardView>(R.id.card_expire_info)
        val tvExpireLabel = view.findViewById<TextView>(R.id.tv_expire_label)
        val tvExpireDate = view.findViewById<TextView>(R.id.tv_expire_date)
        val btnConfirm = view.findViewById<MaterialButton>(R.id.btn_confirm)

        // Night mode also overrides the card, content and label colors. Day mode changes only the
        // button tint, the expiry card border and the date color, and leaves everything else as
        // the layout defines it.
        if (isNightMode) {
            // ========== 夜间模式 ==========
            val nightBackground = android.graphics.Color.parseColor("#1E1E1E") // 深灰色背景
            val nightCardBackground = android.graphics.Color.parseColor("#2A2A2A") // 卡片背景
            val nightTextColor = android.graphics.Color.parseColor("#E0E0E0") // 浅色文字
            val goldenBorder = android.graphics.Color.parseColor("#FFD700") // 金黄色边框
            // Keeps the primary color's RGB and sets alpha to 40 of 255, about 16% opacity. For
            // example, 0xFF2196F3 becomes 0x282196F3.
            val lightPrimaryColor = android.graphics.Color.argb(
                40,
                android.graphics.Color.red(primaryColor),
                android.graphics.Color.green(primaryColor),
                android.graphics.Color.blue(primaryColor)
            ) // 半透明主题色

            // 主卡片：深灰色背景 + 金黄色边框
            cardContainer.setCardBackgroundColor(nightBackground)
            // MaterialCardView stroke width is in pixels, not dp.
            cardContainer.strokeWidth = 4 // 加粗边框
            cardContainer.strokeColor = goldenBorder

            // 内容容器：深灰色背景
            contentContainer.setBackgroundColor(nightBackground)

            // 到期时间卡片：深色背景 + 半透明主题色边框
            cardExpireInfo.setCardBackgroundColor(nightCardBackground)
            cardExpireInfo.strokeColor = lightPrimaryColor

            // 文字颜色：标签改为浅色
            tvExpireLabel.setTextColor(nightTextColor)
            tvExpireDate.setTextColor(primaryColor) // 日期使用主题色

            // 按钮：主题色
            btnConfirm.backgroundTintList = android.content.res.ColorStateList.valueOf(primaryColor)

            println("🌙 [VipSuccessDialog] 应用夜间模式主题（金黄色边框）")
        } else {
            // ========== 日间模式 ==========
            // 按钮：主题色
            btnConfirm.backgroundTintList = android.content.res.ColorStateList.valueOf(primaryColor)

            // 到期时间卡片边框：主题色
            cardExpireInfo.strokeColor = primaryColor

            // 日期文字：主题色
            tvExpireDate.setTextColor(primaryColor)

            println("☀️ [VipSuccessDialog] 应用日间模式主题")
        }
    }

    /**
     * 设置Dialog边距
     * - 左右：5%
     * - 上下：18%
     */
    private fun setupDialogMargins(view: View) {
        val displayMetrics = DisplayMetrics()
        // Margins are fractions of the whole display reported by the activity, not of the dialog's
        // own window.
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
        val screenWidth = displayMetrics.widthPixels
        val screenHeight = displayMetrics.heightPixels

        // 计算边距
        val horizontalMargin = (screenWidth * 0.05).toInt() // 左右5%
        // On a 1080x2340 screen this gives (1080*0.05)=54 px horizontally and (2340*0.18)=421.2,
        // truncated to 421 px vertically.
        val verticalMargin = (screenHeight * 0.18).toInt()   // 上下18%

        // 获取卡片容器并设置边距
        val cardContainer = view.findViewById<MaterialCardView>(R.id.card_container)
        // The card's parent must supply FrameLayout.LayoutParams; any other type makes this cast
        // throw ClassCastException.
        val layoutParams = cardContainer.layoutParams as android.widget.FrameLayout.LayoutParams
        layoutParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin)
        // Reassigning layoutParams requests a new layout, which is what applies the new margins.
        cardContainer.layoutParams = layoutParams

        println("📐 [VipSuccessDialog] 设置边距 - 屏幕: ${screenWidth}x${screenHeight}, " +
                "横向边距: $horizontalMargin, 纵向边距: $verticalMargin")
    }

    /**
     * 设置视图
     */
    private fun setupViews(view: View) {
        val tvExpireDate = view.findViewById<TextView>(R.id.tv_expire_date)
        val btnConfirm = view.findViewById<MaterialButton>(R.id.btn_confirm)

        // 格式化到期时间
        val formattedDate = formatExpireDate(expireDate)
        tvExpireDate.text = formattedDate

        // 确认按钮点击
        TouchAnimationHelper.bindTouchListener(btnConfirm) {
            onConfirmClicked()
        }

        println("🎉 [VipSuccessDialog] 祝贺弹窗已显示，到期日期: $expireDate")
    }

    /**
     * 格式化到期日期
     * 输入: "2025-12-13"
     * 输出: "2025年12月13日"；解析失败时返回原始字符串
     */
    private fun formatExpireDate(dateStr: String): String {
        return try {
            // 尝试解析日期
            val inputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val outputFormat = SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA)
            // parse throws ParseException on unparsable text, and the catch returns the raw input.
            // parse reads only a leading match, so "2025-12-13 08:00" gives 2025年12月13日. Because
            // it is lenient by default, "2025-13-01" rolls over to 2026年01月01日.
            inputFormat.parse(dateStr)?.let { date ->
                outputFormat.format(date)
            } ?: dateStr
        } catch (e: Exception) {
            dateStr // 解析失败则返回原始字符串
        }
    }

    /**
     * 确认按钮点击处理
     */
    private fun onConfirmClicked() {
        println("✅ [VipSuccessDialog] 用户点击确认按钮")
        // The callback runs before dismiss, so it executes while the dialog is still showing.
        onConfirmClick?.invoke()
        dismiss()
    }

    /**
     * 设置确认按钮点击回调
     */
    fun setOnConfirmClickListener(listener: () -> Unit) {
        // Must be set on the instance that is actually shown; a fragment recreated by the system
        // starts with this field null.
        onConfirmClick = listener
    }
}
