/*
 * Shows a modal list of attribute choices and remembers the one the user taps, passing it to a
 * callback only when confirm is pressed. onCreate dismisses at once when no callback is set.
 * onCreateDialog builds the adapter from attributes and wires the cancel, confirm and close
 * buttons. It then colors the header, buttons and container from the theme color and night mode,
 * and wraps the view in an AlertDialog with a transparent window. The adapter's selection callback
 * only stores selectedAttribute, which the confirm handler reads later. onStart darkens the dim
 * behind the dialog in night mode.
 */
package com.obvetro.grownup.ui.dashboard

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.DialogStyleUtils
import com.obvetro.grownup.utils.TouchAnimationHelper

/**
 * Callers set attributes and onAttributeSelected before the dialog is shown, because
 * onCreateDialog reads them once to build the adapter. Neither is kept in a Bundle, so a copy the
 * system recreates (after a rotation) closes itself.
 */
class AttributeSelectionForSkillDialogFragment : DialogFragment() {
    
    /**
     * Assigned in onCreateDialog; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var selectionAdapter: AttributeSelectionAdapter
    var attributes: List<AttributeSelectionItem> = emptyList()
    var onAttributeSelected: ((AttributeType?) -> Unit)? = null
    /**
     * The last attribute tapped in the list, null until the first tap; confirm will not close the
     * dialog while it is null.
     */
    @JvmField internal var selectedAttribute: AttributeType? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (onAttributeSelected == null) dismissAllowingStateLoss()
    }
    
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = requireActivity().layoutInflater
        // Inflated with a null parent because the AlertDialog gets the view through setView, so
        // the root's layout parameters from XML are not applied.
        val dialogView = inflater.inflate(R.layout.dialog_attribute_selection_for_skill, null)
        
        val recyclerView = dialogView.findViewById<RecyclerView>(R.id.rv_attributes)
        // The lambda only records the choice; nothing reaches onAttributeSelected until confirm.
        selectionAdapter = AttributeSelectionAdapter(attributes) { attribute ->
            selectedAttribute = attribute
        }
        
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = selectionAdapter
        
        val btnCancel = dialogView.findViewById<MaterialButton>(R.id.btn_cancel)
        val btnConfirm = dialogView.findViewById<MaterialButton>(R.id.btn_confirm)
        
        // 为按钮添加触摸动效
        TouchAnimationHelper.bindTouchListener(btnCancel) {
            dismiss()
        }
        TouchAnimationHelper.bindTouchListener(btnConfirm) {
            // With a selection, the callback runs before dismiss. With none, a toast asks for a
            // choice and the dialog stays open.
            selectedAttribute?.let { 
                onAttributeSelected?.invoke(it)
                dismiss()
            } ?: run {
                // 如果没有选择，提示用户选择一个属性
                Toast.makeText(requireContext(), "请选择一个属性", Toast.LENGTH_SHORT).show()
            }
        }
        
        // 设置关闭按钮点击事件
        dialogView.findViewById<ImageButton>(R.id.btn_close)?.setOnClickListener { dismiss() }
        
        // ========== 应用主题色到弹框 ==========
        val primaryColor = ThemeUtils.getPrimaryColor(requireContext())
        val primaryDarkColor = ThemeUtils.getPrimaryDarkColor(requireContext())
        val isDarkMode = ThemeUtils.isNightModeEnabled(requireContext())
        
        // 应用主题色到头部背景
        val headerBackground = dialogView.findViewById<View>(R.id.header_background)
        // Skipped when the layout has no header_background. The header gets a three-stop top-left
        // to bottom-right gradient: in night mode dark base mixed with 15% primary (twice) then
        // 10% primary dark; in day mode lightened primary, primary, primary dark.
        headerBackground?.let { header ->
            val headerGradient = if (isDarkMode) {
                // darkpage 模式：使用深色背景色
                val darkBgColor = android.graphics.Color.parseColor("#1A1A1A") // 深色背景色
                // With a pure red primary (255,0,0), red is 26*0.85+255*0.15 = 60.35 and becomes
                // 60, while green and blue are 22.1 and become 22.
                val gradientStartColor = blendColors(0.15f, darkBgColor, primaryColor)
                val gradientMiddleColor = gradientStartColor // 保持中间色一致
                val gradientEndColor = blendColors(0.1f, darkBgColor, primaryDarkColor)
                
                android.graphics.drawable.GradientDrawable(
                    android.graphics.drawable.GradientDrawable.Orientation.TL_BR,
                    intArrayOf(gradientStartColor, gradientMiddleColor, gradientEndColor)
                )
            } else {
                // Each channel grows by 10% and is capped, so 200 becomes 220 and 240 becomes 255
                // instead of 264.
                val lightColor = android.graphics.Color.rgb(
                    (Color.red(primaryColor) * 1.1f).coerceAtMost(255f).toInt(),
                    (Color.green(primaryColor) * 1.1f).coerceAtMost(255f).toInt(),
                    (Color.blue(primaryColor) * 1.1f).coerceAtMost(255f).toInt()
                )
                
                android.graphics.drawable.GradientDrawable(
                    android.graphics.drawable.GradientDrawable.Orientation.TL_BR,
                    intArrayOf(lightColor, primaryColor, primaryDarkColor)
                )
            }
            
            // Only the color stops of headerGradient are reused. DialogStyleUtils builds the
            // drawable that is actually applied, with corner radius 16f, and a lone primary stop
            // is used if colors is null.
            val gradientDrawable = DialogStyleUtils.createGradientDrawable(
                context = requireContext(),
                colors = headerGradient.colors ?: intArrayOf(primaryColor),
                cornerRadius = 16f
            )
            header.background = gradientDrawable
        }
        
        // 应用主题色到按钮
        val confirmButton = dialogView.findViewById<MaterialButton>(R.id.btn_confirm)
        confirmButton?.let { button ->
            button.backgroundTintList = android.content.res.ColorStateList.valueOf(primaryColor)
            button.setTextColor(android.graphics.Color.WHITE)
        }
        
        val cancelButton = dialogView.findViewById<TextView>(R.id.btn_cancel)
        cancelButton?.let { button ->
            button.setTextColor(primaryColor)
        }
        
        // 为弹框背景应用圆角（深色模式下带主题色边框）
        val container = dialogView as? LinearLayout
        container?.let { layout ->
            if (isDarkMode) {
                // darkpage 模式：深色圆角矩形，边框使用主题色透明度 0.3
                val darkPageBgColor = android.graphics.Color.parseColor("#121212") // 深色背景色
                val drawable = android.graphics.drawable.GradientDrawable()
                drawable.setColor(darkPageBgColor)
                // 20dp converted to pixels, e.g. 60px at density 3.0.
                drawable.cornerRadius = 20f * resources.displayMetrics.density // 圆角半径
                // 边框使用主题色，透明度 0.3 (alpha = 30% = 76)
                val borderColorWithAlpha = android.graphics.Color.argb(
                    76, // 透明度 30% (255 * 0.3 = 76.5，取整为 76)
                    Color.red(primaryColor),
                    Color.green(primaryColor),
                    Color.blue(primaryColor)
                )
                // The 2dp width is truncated to whole pixels, e.g. 5.25 becomes 5 at density
                // 2.625.
                drawable.setStroke((2 * resources.displayMetrics.density).toInt(), borderColorWithAlpha)
                layout.background = drawable
            } else {
                // 白天模式：白色圆角矩形
                val drawable = GradientDrawable()
                drawable.setColor(Color.WHITE)
                drawable.cornerRadius = 20f * resources.displayMetrics.density // 圆角半径
                layout.background = drawable
            }
        }
        
        // Masking with 0xFFFFFF drops the alpha byte, so 0xFF3366CC prints as #3366CC.
        println("🎨 [AttributeSelectionForSkillDialogFragment] 应用主题色: ${String.format("#%06X", 0xFFFFFF and primaryColor)}")
        
        return AlertDialog.Builder(requireActivity())
            .setView(dialogView)
            .create()
            .apply {
                // A transparent window lets the rounded container drawable show its corners
                // instead of the dialog's default frame.
                window?.setBackgroundDrawableResource(android.R.color.transparent)
            }
    }
    
    override fun onStart() {
        super.onStart()
        // 如果是 darkpage 模式，加深背景遮罩
        val isDarkMode = ThemeUtils.isNightModeEnabled(requireContext())
        if (isDarkMode) {
            // Applied in onStart, when the dialog already exists; in day mode the default dim
            // amount stays.
            dialog?.window?.setDimAmount(0.8f) // 值越大背景越暗
        }
    }
    
    companion object {
        // 辅助函数：混合两个颜色
        private fun blendColors(ratio: Float, color1: Int, color2: Int): Int {
            // Blends each channel linearly: ratio 0 gives color1 and ratio 1 gives color2. toInt
            // truncates, and Color.rgb makes the result fully opaque.
            val inverseRatio = 1f - ratio
            val r = (Color.red(color1) * inverseRatio + Color.red(color2) * ratio).toInt()
            val g = (Color.green(color1) * inverseRatio + Color.green(color2) * ratio).toInt()
            val b = (Color.blue(color1) * inverseRatio + Color.blue(color2) * ratio).toInt()
            return Color.rgb(r, g, b)
        }
    }
}
