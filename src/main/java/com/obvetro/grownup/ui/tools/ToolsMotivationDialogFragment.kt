/*
 * Shows a motivation dialog whose window background is cleared and resized, so the themed rounded
 * drawable set in onViewCreated becomes its visible frame. onViewCreated fills the body with
 * parsed HTML text, picks a dark or white fill by night mode, and tints the start button and the
 * icon with the theme's primary color. onStart runs after the view exists: it sets the width to
 * 85% of the screen and posts a DelayedTaskRunnable for the content. Back press and outside taps
 * close the dialog without changing settings. Only the start button stores the no-popup close
 * action before dismissing.
 */
package com.obvetro.grownup.ui.tools

import android.app.Dialog
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.google.android.material.button.MaterialButton
import com.obvetro.grownup.R
import com.obvetro.grownup.ui.reference.DelayedTaskRunnable
import com.obvetro.grownup.ui.theme.ThemeManager
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.TouchAnimationHelper

class ToolsMotivationDialogFragment : DialogFragment() {

    companion object {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A transparent window lets the rounded GradientDrawable on the root layout show its
        // corners instead of the default dialog frame.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // An outside tap dismisses the dialog through onDismiss only, so no close action is saved.
        dialog.setCanceledOnTouchOutside(true)
        // 允许对话框被取消（点击外部、返回键），但只有点击"开始训练"才标记为不再显示
        setCancelable(true)
        
        System.out.println("ℹ️ [ToolsMotivationDialog] 对话框可以被取消，但只有点击'开始训练'才会标记为不再显示")
        
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is returned unattached because the dialog hosts it.
        return inflater.inflate(R.layout.dialog_tools_motivation, container, false)
    }
    
    /**
     * Only the start button's handler calls this, so every other way of closing leaves the stored
     * close action as it was.
     */
    private fun markAsNeverShowAgain() {
        // 保存"不再显示"设置
        val settingsManager = SettingsManager.getInstance(requireContext())
        settingsManager.setToolsMotivationDialogCloseAction(SettingsRepository.CLOSE_ACTION_NO_POPUP)
        
        System.out.println("🔕 [ToolsMotivationDialog] 已标记为不再显示")
    }
    
    /**
     * Runs on every dismissal, including the one after the start button, and only logs; the saved
     * preference is written in markAsNeverShowAgain.
     */
    override fun onDismiss(dialog: android.content.DialogInterface) {
        super.onDismiss(dialog)
        System.out.println("ℹ️ [ToolsMotivationDialog] 对话框已关闭（下次仍可能显示）")
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            val width = (resources.displayMetrics.widthPixels * 0.85).toInt()
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        view?.post {
        }
        // 固定窗口高度，再逐行渐显激励内容（每行间隔200ms）
        view?.post(DelayedTaskRunnable(this, 2))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val startTrainingButton = view.findViewById<MaterialButton>(R.id.btn_start_training)

        // 解析HTML格式的激励内容
        val contentTextView = view.findViewById<TextView>(R.id.tv_motivation_content)
        val htmlContent = getString(R.string.tools_motivation_content)
        // Compact mode separates block elements with single line breaks instead of blank lines.
        val spannedHtml = Html.fromHtml(htmlContent, Html.FROM_HTML_MODE_COMPACT)
        contentTextView?.text = spannedHtml

        // 应用主题色
        val themeManager = ThemeManager(requireContext())
        val isNightMode = themeManager.isNightMode()
        val primaryColor = ThemeUtils.getPrimaryColor(requireContext())

        // 应用主题到对话框
        val rootLayout = view.findViewById<LinearLayout>(R.id.root_layout_tools_motivation)

        // 创建合适的背景drawable
        val backgroundColor = if (isNightMode) {
            android.graphics.Color.parseColor("#121212") // 夜间模式深色背景
        } else {
            android.graphics.Color.WHITE // 白天模式白色背景
        }

        // 设置圆角
        val cornerRadius = 20f * requireContext().resources.displayMetrics.density

        // 创建背景drawable
        val gradientDrawable = android.graphics.drawable.GradientDrawable()
        gradientDrawable.setColor(backgroundColor)
        gradientDrawable.cornerRadius = cornerRadius

        // 添加边框效果（夜间模式）
        if (isNightMode) {
            // Keeps the primary color's RGB and sets alpha to 38 of 255, a faint tinted border.
            val strokeColor = android.graphics.Color.argb(
                38, // 15%的透明度
                android.graphics.Color.red(primaryColor),
                android.graphics.Color.green(primaryColor),
                android.graphics.Color.blue(primaryColor)
            )
            // 2 dp stroke truncated to whole pixels, for example 5 px at density 2.75.
            gradientDrawable.setStroke((2 * requireContext().resources.displayMetrics.density).toInt(), strokeColor)
        }

        rootLayout?.background = gradientDrawable

        // 应用主题色到开始训练按钮
        val themedStartButton = view.findViewById<MaterialButton>(R.id.btn_start_training)
        themedStartButton?.setBackgroundColor(primaryColor)

        // 应用主题色到图标
        val iconView = view.findViewById<ImageView>(R.id.iv_motivation_icon)
        iconView?.setColorFilter(primaryColor)

        System.out.println("🎨 [ToolsMotivationDialog] 已应用主题色和圆角 (夜间模式: $isNightMode)")

        // 为开始训练按钮绑定触摸动画和点击操作
        startTrainingButton!!.let { button ->
            // 使用动画辅助类绑定触摸动画
            TouchAnimationHelper.bindTouchListener(button) {
                // Saving runs before dismiss() while the fragment is still attached, because
                // markAsNeverShowAgain calls requireContext().
                markAsNeverShowAgain()
                dismiss()
            }
        }

        System.out.println("✅ [ToolsMotivationDialog] 激励对话框已显示")
    }
}
