/*
 * Presents the record-info content as a transparent, full-height window pinned to the bottom edge.
 * Window setup is split across the lifecycle: onCreate picks the style, onCreateDialog removes the
 * title and clears navigation translucency before any content is attached, and onStart sizes and
 * places the window. onViewCreated wires the close button and root layout to
 * RecordInfoClickListener instances and paints a theme-derived gradient on the header. In night
 * mode it then walks the scrollable content recursively to recolour text and card backgrounds,
 * using colours mixed by blendColors in the companion.
 */
package com.obvetro.grownup.ui.settings

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import com.google.android.material.card.MaterialCardView
import com.obvetro.grownup.R
import com.obvetro.grownup.ui.theme.ThemeManager
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.DialogStyleUtils

class RecordInfoDialogFragment : DialogFragment() {

    private lateinit var rootLayout: LinearLayout
    private lateinit var btnClose: View
    private lateinit var themeManager: ThemeManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // 设置对话框样式
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        
        // 配置窗口为透明背景
        dialog.window?.apply {
            // requestFeature is only accepted before content is set on the window. DialogFragment
            // attaches its view after onCreateDialog returns, so the call has to be made here.
            requestFeature(Window.FEATURE_NO_TITLE)
            // 设置动画
            setWindowAnimations(R.style.DialogAnimation)
            
            // 窗口背景透明
            setBackgroundDrawableResource(android.R.color.transparent)
            
            // 绘制系统栏背景，取消半透明导航栏
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // Together with the flag above, this makes the window draw its own system bar
            // backgrounds instead of a translucent navigation bar.
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
        
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_record_info, container, false)
    }

    override fun onStart() {
        super.onStart()
        // 设置为底部弹出样式
        dialog?.window?.apply {
            // 设置窗口尺寸
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                requireContext().resources.displayMetrics.heightPixels // 全屏高度
            )
            // 设置位置在底部
            setGravity(android.view.Gravity.BOTTOM)
            
            Log.d("RecordInfoDialogFragment", "✅ 备案信息弹窗已设置为底部弹出样式，高度: ${requireContext().resources.displayMetrics.heightPixels}")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 初始化主题管理器
        themeManager = ThemeManager(requireContext())
        
        // 初始化控件
        rootLayout = view.findViewById(R.id.root_layout_record_info)
        btnClose = view.findViewById(R.id.btn_close)

        // 设置点击事件
        val clickListener = RecordInfoClickListener(this, 0)
        btnClose.setOnClickListener(clickListener)
        
        // 为根布局设置点击监听器
        rootLayout.setOnClickListener(RecordInfoClickListener(this, 1))

        // 检查当前主题模式并应用动态背景
        val isNightMode = themeManager.isNightMode()
        val primaryColor = ThemeUtils.getPrimaryColor(requireContext())
        val primaryDarkColor = ThemeUtils.getPrimaryDarkColor(requireContext())
        
        // 应用动态头部背景（使用渐变）
        val headerBackground = view.findViewById<View>(R.id.header_background)
        // A layout without header_background skips the gradient silently.
        if (headerBackground != null) {
            // In night mode the first two stops are the same colour, so the gradient stays flat
            // before it shifts to the darker blend. For example, a pure red primary (255,0,0) over
            // base grey 26 gives lightColor (60,22,22), because 26*0.85+255*0.15 = 60.35 truncates
            // to 60.
            val colors = if (isNightMode) {
                // 夜间模式：主题色与深灰混合的渐变
                val baseBg = Color.parseColor("#1A1A1A")
                val lightColor = blendColors(0.15f, baseBg, primaryColor)
                val darkColor = blendColors(0.10f, baseBg, primaryDarkColor)
                intArrayOf(lightColor, lightColor, darkColor)
            } else {
                // 日间模式：轻微提亮的主题色渐变
                val lightBg = Color.rgb(
                    (Color.red(primaryColor) * 1.1f).toInt().coerceIn(0, 255),
                    (Color.green(primaryColor) * 1.1f).toInt().coerceIn(0, 255),
                    (Color.blue(primaryColor) * 1.1f).toInt().coerceIn(0, 255)
                )
                intArrayOf(lightBg, primaryColor, primaryDarkColor)
            }
            
            val gradientDrawable = DialogStyleUtils.createGradientDrawable(
                requireContext(), colors, 24f
            )
            headerBackground.background = gradientDrawable
        }
        
        // 应用对话框样式
        DialogStyleUtils.applyTopRoundStyle(view, R.id.root_layout_record_info, requireContext(), isNightMode, false)
        
        // 设置关闭按钮的透明度
        if (isNightMode) {
            btnClose.alpha = 0.85f
        } else {
            btnClose.alpha = 1.0f
        }
        
        // 应用主题
        ThemeUtils.applyThemeToFragment(this)
        
        // 夜间模式下应用深灰卡片背景和浅色文字
        if (isNightMode) {
            // Any exception while recolouring is only logged, so the dialog still opens with
            // whatever views were recoloured before the failure.
            try {
                val textColor = Color.parseColor("#E0E0E0")
                val secondaryTextColor = Color.parseColor("#B0B0B0")
                val containerColor = Color.parseColor("#1E1E1E")
                
                // 递归遍历 contentScroll 下的所有视图应用颜色
                val contentScroll = view.findViewById<NestedScrollView?>(R.id.content_scroll)
                contentScroll?.let {
                    applyTextColors(it, textColor, secondaryTextColor)
                    applyCardBackground(it, containerColor)
                }
                
                println("✅ [RecordInfo] 已应用夜间模式文字颜色和背景色")
            } catch (e: Exception) {
                println("❌ [RecordInfo] 应用夜间模式文字颜色失败: ${e.message}")
                e.printStackTrace()
            }
        }
    }
    
    /**
     * 深色模式下，大号或加粗文字使用主文字色，其余文字使用次要文字色
     */
    private fun applyTextColors(viewGroup: ViewGroup, primaryTextColor: Int, secondaryTextColor: Int) {
        // Visits children depth-first and recurses into every ViewGroup, so each TextView anywhere
        // under the scroll view is reached.
        for (i in 0 until viewGroup.childCount) {
            val child = viewGroup.getChildAt(i)
            when {
                child is TextView -> {
                    // textSize is in pixels, so dividing by scaledDensity gives sp. For example,
                    // 48 px at scaledDensity 3 is 16 sp and gets the primary colour, while smaller
                    // text gets it only if its typeface is bold.
                    val isBold = (child.textSize / resources.displayMetrics.scaledDensity) >= 16f ||
                        (child.typeface?.isBold == true)
                    if (isBold) child.setTextColor(primaryTextColor)
                    else child.setTextColor(secondaryTextColor)
                }
                child is ViewGroup -> applyTextColors(child, primaryTextColor, secondaryTextColor)
            }
        }
    }

    /**
     * 深色模式下将卡片背景替换为指定颜色
     */
    private fun applyCardBackground(viewGroup: ViewGroup, cardColor: Int) {
        for (i in 0 until viewGroup.childCount) {
            val child = viewGroup.getChildAt(i)
            when {
                // 左内边距为 16dp 的容器视为卡片，替换其背景
                child is LinearLayout -> {
                    // A card is recognised only by a left padding equal to 16 dp truncated to
                    // whole pixels, for example 44 px at density 2.75. Any other padding leaves
                    // the background as it is.
                    val isCard = child.paddingLeft == (16 * resources.displayMetrics.density).toInt()
                    if (isCard) {
                        val drawable = GradientDrawable().apply { setColor(cardColor) }
                        drawable.cornerRadius = 12f * resources.displayMetrics.density
                        child.background = drawable
                    }
                    // Every LinearLayout is recursed into whether or not it matched, so nested
                    // cards are found too.
                    applyCardBackground(child, cardColor)
                }
                // The children of a MaterialCardView are not visited, because this branch matches
                // before the generic ViewGroup one.
                child is MaterialCardView -> {
                    child.setCardBackgroundColor(cardColor)
                }
                child is ViewGroup -> applyCardBackground(child, cardColor)
            }
        }
    }

    companion object {
        /**
         * 混合两个颜色
         */
        private fun blendColors(ratio: Float, color1: Int, color2: Int): Int {
            val r1 = Color.red(color1)
            val g1 = Color.green(color1)
            val b1 = Color.blue(color1)
            val r2 = Color.red(color2)
            val g2 = Color.green(color2)
            val b2 = Color.blue(color2)

            // Linear interpolation per channel: ratio 0 returns the channels of color1 and ratio 1
            // those of color2. Results are truncated toward zero.
            val r = (r1 * (1 - ratio) + r2 * ratio).toInt()
            val g = (g1 * (1 - ratio) + g2 * ratio).toInt()
            val b = (b1 * (1 - ratio) + b2 * ratio).toInt()

            // Color.rgb builds an opaque colour, so any alpha in the inputs is dropped. The clamp
            // keeps each channel within 0 to 255 even for ratios outside 0 to 1.
            return Color.rgb(r.coerceIn(0, 255), g.coerceIn(0, 255), b.coerceIn(0, 255))
        }
    }
}
