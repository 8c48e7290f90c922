/*
 * Shows a dialog with a five-column grid of icons for one AttributeType, styled from the app's
 * theme colours and night mode. onCreate reads the attribute type and builds the icon repository.
 * onCreateDialog removes the title bar and sets window animations. onStart sizes the window.
 * onViewCreated then paints the header, buttons and rounded background, fills the grid and wires
 * the buttons. Icon taps go through DialogResultCallback with code 2, and cancel and clear go
 * through IconSelectionClickListener with codes 0 and 1.
 */
package com.obvetro.grownup.ui.record

import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.repository.ActivityIconRepository
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.DialogStyleUtils
import kotlin.math.min

class IconSelectionDialogFragment : DialogFragment() {
    /**
     * Set in onCreate from the "attribute_type" argument and read in onViewCreated for the title
     * and the icon lookup.
     */
    private lateinit var attributeType: AttributeType
    private lateinit var activityIconRepository: ActivityIconRepository
    
    // 回调接口
    var helper: RecordFragmentValueHandler? = null
    
    // 回调接口
    var callback: RecordFragmentActionHandler? = null
    
    companion object {
        // 混合两种颜色
        private fun blendColors(factor: Float, color1: Int, color2: Int): Int {
            val inverseFactor = 1.0f - factor
            
            val red = (Color.red(color1) * inverseFactor + Color.red(color2) * factor).toInt()
            val green = (Color.green(color1) * inverseFactor + Color.green(color2) * factor).toInt()
            val blue = (Color.blue(color1) * inverseFactor + Color.blue(color2) * factor).toInt()
            
            return Color.rgb(red, green, blue)
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast is non-nullable, so a missing or null "attribute_type" argument throws here
        // instead of producing a null field.
        attributeType = arguments?.getSerializable("attribute_type") as AttributeType
        activityIconRepository = ActivityIconRepository()
        // setStyle only takes effect when called before the dialog is built, and onCreate runs
        // before onCreateDialog.
        setStyle(STYLE_NORMAL, R.style.DialogWithMargins)
    }
    
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        
        // 移除对话框的默认标题
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setWindowAnimations(R.style.DialogAnimation)
        
        return dialog
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_icon_selection, container, false)
        return view
    }
    
    override fun onStart() {
        super.onStart()
        // 设置对话框宽度为屏幕宽度的90%
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                val params = window.attributes
                val displayMetrics = resources.displayMetrics
                // For example, a 1080 px wide screen gives a 972 px dialog. The height follows the
                // content.
                params.width = (displayMetrics.widthPixels * 0.9).toInt()
                params.height = WindowManager.LayoutParams.WRAP_CONTENT
                window.attributes = params
                
                // 设置对话框背景为完全透明，以便显示我们自定义的背景
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val titleTextView = view.findViewById<MaterialTextView>(R.id.tv_dialog_title)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_icons)
        val btnCancel = view.findViewById<MaterialButton>(R.id.btn_cancel)
        val btnClear = view.findViewById<MaterialButton>(R.id.btn_clear_icon)
        
        titleTextView.text = "选择 ${attributeType.displayName} 图标"
        
        // 应用主题和夜间模式
        context?.let { ctx ->
            // 获取主题颜色和夜间模式设置
            val primaryColor = ThemeUtils.getPrimaryColor(ctx)
            val primaryDarkColor = ThemeUtils.getPrimaryDarkColor(ctx)
            val isNightMode = ThemeUtils.isNightModeEnabled(ctx)
            
            // 应用标题背景渐变
            val headerBackground = view.findViewById<View>(R.id.header_background)
            if (headerBackground != null) {
                // Builds a three-stop gradient for the header, using different stops for night and
                // day modes.
                val gradientDrawable = if (isNightMode) {
                    // 夜间模式渐变
                    val baseColor = Color.parseColor("#1A1A1A") // 基础深灰色
                    val startColor = blendColors(0.15f, baseColor, primaryColor) // 15%主题色混合
                    // Because start and center are the same colour, the first half of the night
                    // gradient is flat and only the second half fades toward the darker blend.
                    val centerColor = startColor
                    val endColor = blendColors(0.1f, baseColor, primaryDarkColor) // 10%深色主题色混合
                    
                    // 使用DialogStyleUtils创建渐变
                    DialogStyleUtils.createGradientDrawable(
                        ctx,
                        intArrayOf(startColor, centerColor, endColor),
                        20f
                    )
                } else {
                    // 日间模式渐变
                    val startColor = Color.rgb(
                        min(255f, Color.red(primaryColor) * 1.1f).toInt(),
                        min(255f, Color.green(primaryColor) * 1.1f).toInt(),
                        min(255f, Color.blue(primaryColor) * 1.1f).toInt()
                    )
                    val centerColor = primaryColor
                    val endColor = primaryDarkColor
                    
                    // 使用DialogStyleUtils创建渐变
                    DialogStyleUtils.createGradientDrawable(
                        ctx,
                        intArrayOf(startColor, centerColor, endColor),
                        20f
                    )
                }
                headerBackground.background = gradientDrawable
            }
            
            // 应用按钮颜色
            val btnCancel = view.findViewById<MaterialButton>(R.id.btn_cancel)
            if (btnCancel != null) {
                btnCancel.setTextColor(primaryColor)
                btnCancel.strokeColor = ColorStateList.valueOf(primaryColor)
            }
            
            val btnClear = view.findViewById<MaterialButton>(R.id.btn_clear_icon)
            if (btnClear != null) {
                // 使用系统深红色
                val deepRedColor = ctx.getColor(android.R.color.holo_red_dark)
                btnClear.setTextColor(deepRedColor)
                btnClear.strokeColor = ColorStateList.valueOf(deepRedColor)
            }
            
            // 应用对话框背景
            val drawable = GradientDrawable()
            
            if (isNightMode) {
                drawable.setColor(Color.parseColor("#121212")) // 夜间模式背景色
                // 设置边框
                val borderColor = Color.argb(76, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor))
                // Converts a 2 dp stroke to pixels. At a density of 3.0 this gives 6 px.
                drawable.setStroke((2 * ctx.resources.displayMetrics.density).toInt(), borderColor)
            } else {
                drawable.setColor(Color.WHITE) // 日间模式使用白色背景
                // 日间模式不使用边框
            }
            
            // 设置圆角
            val radius = 20f * ctx.resources.displayMetrics.density
            drawable.cornerRadius = radius
            
            // 将drawable设置为view的背景
            view.background = drawable
            
            // 确保dialog_content_layout的背景是透明的，让view.background显示出来
            val contentLayout = view.findViewById<LinearLayout>(R.id.dialog_content_layout)
            if (contentLayout != null) {
                // 设置为透明，让view.background显示出来
                contentLayout.setBackgroundColor(Color.TRANSPARENT)
            }
            
            // 调试日志
            val debugInfo = "🎨 [IconSelectionDialogFragment] 应用主题色: #%06X".format(primaryColor and 0xFFFFFF)
            println(debugInfo)
        }
        
        // 设置RecyclerView
        recyclerView.layoutManager = GridLayoutManager(requireContext(), 5)
        val icons = activityIconRepository.getIconsByAttribute(attributeType)
        // Icons come from the repository for this attribute type. Each selection is reported
        // through DialogResultCallback with the code 2.
        recyclerView.adapter = IconAdapter(icons, DialogResultCallback(this, 2))
        
        // 设置按钮监听器
        btnCancel.setOnClickListener(IconSelectionClickListener(this, 0))
        btnClear.setOnClickListener(IconSelectionClickListener(this, 1))
    }
}
