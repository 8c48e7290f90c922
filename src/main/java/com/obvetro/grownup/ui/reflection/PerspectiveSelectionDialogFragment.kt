/*
 * Shows a dialog where the user picks one of four reflection perspectives and reports the choice
 * to the parent fragment manager as a fragment result under "perspective_selection", with the enum
 * name stored under "perspective". The dialog then closes itself. onCreate sets the style,
 * onCreateDialog removes the title and clears the window background, and onStart widens the
 * window. onViewCreated wires the clicks and recolors the header, content area, cards, icons and
 * arrows. The night-mode and light-mode branches each paint every themed element, so the result
 * depends only on the mode read when the view is created.
 */
package com.obvetro.grownup.ui.reflection

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.toColorInt
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.google.android.material.card.MaterialCardView
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.ReflectionPerspective
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.DialogStyleUtils

class PerspectiveSelectionDialogFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect before the dialog is built, and onCreate runs before
        // onCreateDialog.
        setStyle(STYLE_NORMAL, R.style.DialogWithMargins)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // requestFeature must run before the dialog receives its content view, so it belongs here
        // and not in a later callback.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        // A transparent window lets the rounded header and content drawables set below show their
        // corners instead of sitting on a rectangular window background.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.dialog_perspective_selection, container, false)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            // This runs after super.onStart has shown the dialog, so the full-width,
            // content-height size applies to the live window.
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val closeButton = view.findViewById<ImageView>(R.id.iv_close)
        val generalCard = view.findViewById<MaterialCardView>(R.id.card_general)
        val confucianCard = view.findViewById<MaterialCardView>(R.id.card_confucian)
        val buddhistCard = view.findViewById<MaterialCardView>(R.id.card_buddhist)
        val taoistCard = view.findViewById<MaterialCardView>(R.id.card_taoist)

        // The list is used only for the shared touch and foreground setup below.
        val allCards = listOf(generalCard, confucianCard, buddhistCard, taoistCard)

        // The close icon reports GENERAL just as the first card does, so closing by the icon still
        // yields a result. Back press or an outside tap dismiss without going through
        // dismissWithResult and send nothing.
        closeButton.setOnClickListener { dismissWithResult(ReflectionPerspective.GENERAL) }
        generalCard.setOnClickListener { dismissWithResult(ReflectionPerspective.GENERAL) }
        confucianCard.setOnClickListener { dismissWithResult(ReflectionPerspective.CONFUCIAN) }
        buddhistCard.setOnClickListener { dismissWithResult(ReflectionPerspective.BUDDHIST) }
        taoistCard.setOnClickListener { dismissWithResult(ReflectionPerspective.TAOIST) }

        allCards.forEach { card ->
            card.isClickable = true
            card.isFocusable = true
            // The foreground draws a pressed-state highlight over the card. If the fragment has no
            // context, the foreground is set to null.
            card.foreground =
                context?.getDrawable(androidx.appcompat.R.drawable.abc_item_background_holo_light)
            // Returning false consumes nothing, so touches still reach the click listeners set
            // above.
            card.setOnTouchListener { _, _ -> false }
        }
        
        // 根据主题色动态生成渐变色
        val isNightMode = ThemeUtils.isNightModeEnabled(requireContext())
        // Both theme colors are read once and shared by the header gradient and, in light mode,
        // the icon tint.
        val primaryColor = ThemeUtils.getPrimaryColor(requireContext())
        val primaryDarkColor = ThemeUtils.getPrimaryDarkColor(requireContext())
        
        // 更新标题栏渐变色
        val headerView = view.findViewById<View>(R.id.dialog_header)
        // The header is optional, and without it the gradient step is skipped. In light mode the
        // first stop scales each primary channel by 1.1 and clamps it, so 200 becomes 220 and 240
        // becomes 264, then 255.
        headerView?.let {
            // 基于主题色生成渐变色
            val gradientColors = if (isNightMode) {
                // Night mode mixes only 15%, 15% and 10% of the theme colors into the dark base,
                // so the header stays dark but tinted.
                val darkBase = "#1A1A1A".toColorInt()
                intArrayOf(
                    blendColor(0.15f, darkBase, primaryColor),
                    blendColor(0.15f, darkBase, primaryColor),
                    blendColor(0.1f, darkBase, primaryDarkColor)
                )
            } else {
                // 日间模式：主色调的浅色版本
                intArrayOf(
                    Color.rgb(
                        (Color.red(primaryColor) * 1.1f).toInt().coerceIn(0, 255),
                        (Color.green(primaryColor) * 1.1f).toInt().coerceIn(0, 255),
                        (Color.blue(primaryColor) * 1.1f).toInt().coerceIn(0, 255)
                    ),
                    primaryColor,
                    primaryDarkColor
                )
            }
            
            it.background = DialogStyleUtils.createGradientDrawable(
                requireContext(),
                gradientColors,
                24f
            )
        }

        // Both branches follow the same order: content background, card stroke and text, icon
        // tint, then arrow tint. The light branch leaves each card's background as the layout
        // defines it.
        if (isNightMode) {
            // 夜间模式：使用深色主题
            val darkBg = "#1E1E1E".toColorInt() // 深灰色背景
            val darkCard = "#2A2A2A".toColorInt() // 深灰色卡片
            val darkText = "#E0E0E0".toColorInt() // 浅灰色主要文字
            val darkSecondaryText = "#B0B0B0".toColorInt() // 中灰色次要文字
            
            // 整体对话框背景（内容区域）
            view.findViewById<View>(R.id.dialog_content)?.let {
                // cornerRadii takes x/y pairs for top-left, top-right, bottom-right and
                // bottom-left. The four leading zeros keep the top edge square so it meets the
                // header.
                val bgDrawable = GradientDrawable().apply {
                    setColor(darkBg)
                    // The 24 is scaled by screen density to get pixels; at density 3.0 the radius
                    // is 72 px.
                    val radius = requireContext().resources.displayMetrics.density * 24f
                    // 仅底部两角为圆角
                    cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, radius, radius, radius, radius)
                }
                it.background = bgDrawable
            }
            
            // 为每个卡片设置颜色
            val cardLayoutInfos = listOf<Triple<Int, Int, Int>>(
                Triple<Int, Int, Int>(R.id.card_general, R.id.tv_perspective_name, R.id.tv_perspective_description),
                Triple<Int, Int, Int>(R.id.card_confucian, R.id.tv_confucian_name, R.id.tv_confucian_description),
                Triple<Int, Int, Int>(R.id.card_buddhist, R.id.tv_buddhist_name, R.id.tv_buddhist_description),
                Triple<Int, Int, Int>(R.id.card_taoist, R.id.tv_taoist_name, R.id.tv_taoist_description)
            )
            
            // Each triple is card id, title id and description id. The text views are searched
            // inside their card, so a missing view just skips that recolor.
            cardLayoutInfos.forEach { (cardId: Int, titleId: Int, descId: Int) ->
                view.findViewById<MaterialCardView>(cardId)?.let { card ->
                    card.setCardBackgroundColor(darkCard)
                    card.strokeColor = "#404040".toColorInt() // 深灰色边框
                    // strokeWidth is in pixels, so the border is one pixel at any density.
                    card.strokeWidth = 1
                    card.findViewById<TextView>(titleId)?.setTextColor(darkText)
                    card.findViewById<TextView>(descId)?.setTextColor(darkSecondaryText)
                }
            }
            
            // 设置图标颜色
            view.findViewById<ImageView>(R.id.iv_perspective_icon)?.setColorFilter(darkText)
            view.findViewById<ImageView>(R.id.iv_confucian_icon)?.setColorFilter(darkText)
            view.findViewById<ImageView>(R.id.iv_buddhist_icon)?.setColorFilter(darkText)
            view.findViewById<ImageView>(R.id.iv_taoist_icon)?.setColorFilter(darkText)
            
            // 设置箭头颜色
            listOf<Int>(R.id.card_general, R.id.card_confucian, R.id.card_buddhist, R.id.card_taoist).forEach { cardId ->
                view.findViewById<android.view.ViewGroup>(cardId)?.let { card ->
                    (card.getChildAt(0) as? android.view.ViewGroup)?.let { cardContent ->
                        if (cardContent.childCount > 0) {
                            // The arrow is taken to be the last child of the card's first child.
                            // If that view is not an ImageView, no arrow tint is applied.
                            val arrow = cardContent.getChildAt(cardContent.childCount - 1)
                            (arrow as? ImageView)?.setColorFilter(darkSecondaryText)
                        }
                    }
                }
            }
            
            println("视角选择对话框：夜间模式已应用")
        } else {
            // 日间模式：使用白色主题
            val lightText = resources.getColor(R.color.md_theme_light_onSurface, null) // 深色主要文字
            val lightSecondaryText = resources.getColor(R.color.md_theme_light_onSurfaceVariant, null) // 中色次要文字
            
            // 整体对话框背景（内容区域）
            view.findViewById<View>(R.id.dialog_content)?.let {
                val bgDrawable = GradientDrawable().apply {
                    setColor(Color.WHITE)
                    val radius = requireContext().resources.displayMetrics.density * 24f
                    // 仅底部两角为圆角
                    cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, radius, radius, radius, radius)
                }
                it.background = bgDrawable
            }
            
            // 为每个卡片设置颜色
            val cardLayoutInfos = listOf<Triple<Int, Int, Int>>(
                Triple<Int, Int, Int>(R.id.card_general, R.id.tv_perspective_name, R.id.tv_perspective_description),
                Triple<Int, Int, Int>(R.id.card_confucian, R.id.tv_confucian_name, R.id.tv_confucian_description),
                Triple<Int, Int, Int>(R.id.card_buddhist, R.id.tv_buddhist_name, R.id.tv_buddhist_description),
                Triple<Int, Int, Int>(R.id.card_taoist, R.id.tv_taoist_name, R.id.tv_taoist_description)
            )
            
            // Only the stroke and text colors change here, and the card background keeps its
            // layout value.
            cardLayoutInfos.forEach { (cardId: Int, titleId: Int, descId: Int) ->
                view.findViewById<MaterialCardView>(cardId)?.let { card ->
                    card.strokeColor = "#E0E0E0".toColorInt() // 浅灰色边框
                    card.strokeWidth = 1
                    card.findViewById<TextView>(titleId)?.setTextColor(lightText)
                    card.findViewById<TextView>(descId)?.setTextColor(lightSecondaryText)
                }
            }
            
            // 设置图标颜色
            view.findViewById<ImageView>(R.id.iv_perspective_icon)?.setColorFilter(primaryColor)
            view.findViewById<ImageView>(R.id.iv_confucian_icon)?.setColorFilter(primaryColor)
            view.findViewById<ImageView>(R.id.iv_buddhist_icon)?.setColorFilter(primaryColor)
            view.findViewById<ImageView>(R.id.iv_taoist_icon)?.setColorFilter(primaryColor)
            
            // 设置箭头颜色
            listOf<Int>(R.id.card_general, R.id.card_confucian, R.id.card_buddhist, R.id.card_taoist).forEach { cardId ->
                view.findViewById<android.view.ViewGroup>(cardId)?.let { card ->
                    (card.getChildAt(0) as? android.view.ViewGroup)?.let { cardContent ->
                        if (cardContent.childCount > 0) {
                            val arrow = cardContent.getChildAt(cardContent.childCount - 1)
                            (arrow as? ImageView)?.setColorFilter(lightSecondaryText)
                        }
                    }
                }
            }
            
            println("视角选择对话框：日间模式已应用")
        }
    }

    private fun dismissWithResult(perspective: ReflectionPerspective) {
        // The bundle carries the enum's name as a string, so a receiver must turn it back with
        // valueOf or a similar lookup.
        parentFragmentManager.setFragmentResult(
            "perspective_selection", bundleOf(
                "perspective" to perspective.name
            )
        )
        // The result is set before dismissing. dismissAllowingStateLoss avoids the exception a
        // plain dismiss throws when a click lands after the host has saved its state.
        dismissAllowingStateLoss()
    }

    companion object {
        // 辅助函数：按比例混合两种颜色（ratio 为 color2 所占比例）
        private fun blendColor(ratio: Float, color1: Int, color2: Int): Int {
            // The ratio is not clamped, but each channel is clamped to 0..255 before Color.rgb.
            val inverseRatio = 1f - ratio
            // Each channel is a weighted average. With ratio 0.15, a color1 channel of 20 and a
            // color2 channel of 200 give 20×0.85 + 200×0.15 = 47, truncated by toInt.
            val r = (Color.red(color1) * inverseRatio + Color.red(color2) * ratio).toInt()
            val g = (Color.green(color1) * inverseRatio + Color.green(color2) * ratio).toInt()
            val b = (Color.blue(color1) * inverseRatio + Color.blue(color2) * ratio).toInt()
            return Color.rgb(r.coerceIn(0, 255), g.coerceIn(0, 255), b.coerceIn(0, 255))
        }
    }
}
