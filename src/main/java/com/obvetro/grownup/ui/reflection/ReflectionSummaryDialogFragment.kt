/*
 * Shows the result of one daily self-reflection as a dialog: the chosen perspective, the negative
 * traits found and the positive virtues kept. newInstance packs the values into arguments, and
 * onCreate unpacks them into the fields. onViewCreated then fills the views, may award mentality
 * experience once, and repaints header, body, texts and button for day or night theme. Later
 * colour calls override earlier ones. blendColor and scaleColor derive the header gradient colours
 * from the theme's primary colours.
 */
package com.obvetro.grownup.ui.reflection

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.ReflectionPerspective
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.DialogStyleUtils
import com.obvetro.grownup.utils.ExperienceManager
import kotlinx.coroutines.launch

class ReflectionSummaryDialogFragment : DialogFragment() {

    /**
     * Set only in onCreate from the arguments. If the fragment is created without arguments, these
     * lateinit fields stay unset and onViewCreated throws.
     */
    private lateinit var perspective: ReflectionPerspective
    private lateinit var negativeTraits: Array<String>
    private lateinit var positiveVirtues: Array<String>
    /**
     * The history detail path passes false, so only callers that pass true trigger the experience
     * award.
     */
    private var shouldAddExp: Boolean = false

    companion object {
        /**
         * Values travel through the arguments Bundle rather than constructor parameters, so the
         * framework can rebuild the fragment with them after recreation. The perspective is stored
         * by enum name and parsed back in onCreate.
         */
        fun newInstance(
            perspective: ReflectionPerspective,
            negativeTraits: Array<String>,
            positiveVirtues: Array<String>,
            shouldAddExp: Boolean
        ): ReflectionSummaryDialogFragment {
            return ReflectionSummaryDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("perspective", perspective.name)
                    putStringArray("negative_traits", negativeTraits)
                    putStringArray("positive_virtues", positiveVirtues)
                    putBoolean("should_add_exp", shouldAddExp)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set here, before onCreateDialog builds the dialog, so the style applies to it.
        setStyle(STYLE_NORMAL, R.style.DialogWithMargins)

        // 从参数中获取数据
        arguments?.let { args ->
            val perspectiveName = args.getString("perspective") ?: "GENERAL"
            // A missing key becomes the name GENERAL, and an unknown name falls back to GENERAL
            // through the catch, so perspective is always set whenever arguments exist.
            perspective = try {
                ReflectionPerspective.valueOf(perspectiveName)
            } catch (e: Exception) {
                ReflectionPerspective.GENERAL
            }

            negativeTraits = args.getStringArray("negative_traits") ?: emptyArray()
            positiveVirtues = args.getStringArray("positive_virtues") ?: emptyArray()
            shouldAddExp = args.getBoolean("should_add_exp", false)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): android.app.Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A window feature must be requested before content is added, so this runs right after the
        // base dialog is built. The transparent background lets the layout's own rounded
        // backgrounds show through.
        dialog.window?.requestFeature(android.view.Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT))
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_reflection_summary, container, false)
    }

    override fun onStart() {
        super.onStart()
        // 设置对话框大小：宽度撑满，高度自适应
        dialog?.window?.let { window ->
            window.setLayout(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val closeButton = view.findViewById<ImageView>(R.id.iv_close)
        val perspectiveText = view.findViewById<TextView>(R.id.tv_perspective)
        val negativeTraitsText = view.findViewById<TextView>(R.id.tv_negative_traits)
        val positiveVirtuesText = view.findViewById<TextView>(R.id.tv_positive_virtues)
        val confirmButton = view.findViewById<MaterialButton>(R.id.btn_confirm)

        // 设置视角名称和说明
        perspectiveText.text = "${perspective.displayName}：${perspective.description}"

        // 设置负面特质，空时使用次要文字颜色
        if (negativeTraits.isEmpty()) {
            // An empty list gets a placeholder and the secondary colour instead of a blank line.
            // These are light-theme colours; in night mode they are replaced further down.
            negativeTraitsText.text = "无（很好，继续保持！）"
            negativeTraitsText.setTextColor(resources.getColor(R.color.md_theme_light_onSurfaceVariant, null))
        } else {
            // Example: traits "a" and "b" show as a、b.
            negativeTraitsText.text = negativeTraits.joinToString("、")
            negativeTraitsText.setTextColor(resources.getColor(R.color.md_theme_light_error, null))
        }

        // 设置正面美德，空时使用次要文字颜色
        if (positiveVirtues.isEmpty()) {
            positiveVirtuesText.text = "无（明日继续努力！）"
            positiveVirtuesText.setTextColor(resources.getColor(R.color.md_theme_light_onSurfaceVariant, null))
        } else {
            positiveVirtuesText.text = positiveVirtues.joinToString("、")
            positiveVirtuesText.setTextColor(resources.getColor(R.color.md_theme_light_primary, null))
        }

        // 如果需要添加经验值，则添加
        if (shouldAddExp && savedInstanceState == null) {
            lifecycleScope.launch {
                try {
                    // 添加心境经验值
                    val mentalityExpDescription = "完成每日三省自检(${perspective.displayName})"
                    // A failed award is caught and only logged, so the dialog stays usable either
                    // way.
                    ExperienceManager.getInstance(requireContext()).addExperienceWithActivity(
                        activity = activity,
                        attributeType = AttributeType.MENTALITY,
                        description = mentalityExpDescription,
                        baseExp = 2,
                        activityIcon = R.drawable.ic_reflection_general
                    )
                    println("✅ [每日三省] 自检完成，心境 +${2} 经验值，已添加活动记录")
                } catch (e: Exception) {
                    println("❌ [每日三省] 添加心境经验值和活动记录失败: ${e.message}")
                    e.printStackTrace()
                }
            }
        }

        // 关闭按钮和确认按钮都关闭弹窗
        // Both tell the parent that the summary closed (the daily check then returns to its
        // perspective selection).
        closeButton.setOnClickListener(SummaryDismissClickListener(this, 1))
        confirmButton.setOnClickListener(SummaryDismissClickListener(this, 1))

        // 动态应用对话框主题样式
        val context = requireContext()
        // Everything below recolours views already filled above, so in night mode these colours
        // replace the light ones chosen for the traits.
        val isDarkMode = ThemeUtils.isNightModeEnabled(context)

        // 获取主题色
        val primaryColor = ThemeUtils.getPrimaryColor(context)
        val primaryDarkColor = ThemeUtils.getPrimaryDarkColor(context)

        // 设置头部背景
        val dialogHeader = view.findViewById<View>(R.id.dialog_header)
        if (dialogHeader != null) {
            // This drawable only carries the colour list. Its colors go to DialogStyleUtils, which
            // builds the header background actually used; if the list comes back null, the theme
            // primary alone is passed instead.
            val backgroundDrawable: GradientDrawable
            if (isDarkMode) {
                // 夜间模式：使用渐变色背景
                val baseColor = Color.parseColor("#1A1A1A")
                // Night mode mixes only a little theme colour into the dark base: weight 0.15 on
                // primary for the top and 0.1 on the darker primary for the bottom.
                val topBlendColor = blendColor(0.15f, baseColor, primaryColor)
                val bottomColor = blendColor(0.1f, baseColor, primaryDarkColor)

                // Repeating the top colour makes it hold through the first half of the diagonal
                // before it shades into the bottom colour.
                val colors = intArrayOf(topBlendColor, topBlendColor, bottomColor)
                backgroundDrawable = GradientDrawable(GradientDrawable.Orientation.TL_BR, colors)
            } else {
                // 日间模式：使用渐变色背景
                val lightPrimary = scaleColor(1.1f, primaryColor)
                val darkPrimary = primaryDarkColor

                val colors = intArrayOf(lightPrimary, primaryColor, darkPrimary)
                backgroundDrawable = GradientDrawable(GradientDrawable.Orientation.TL_BR, colors)
            }

            dialogHeader.background = DialogStyleUtils.createGradientDrawable(
                context,
                backgroundDrawable.colors ?: intArrayOf(primaryColor),
                24f
            )
        }

        // 设置夜间模式下的颜色适配
        if (isDarkMode) {
            // 夜间模式：深色背景
            val darkBackground = Color.parseColor("#1E1E1E") // 更深的背景色
            val darkTextColor = Color.parseColor("#E0E0E0")
            val darkSecondaryTextColor = Color.parseColor("#B0B0B0")

            // 设置对话框主体背景色
            val dialogContent = view.findViewById<View>(R.id.dialog_content)
            dialogContent?.setBackgroundColor(darkBackground)

            // 应用文字颜色适配
            if (negativeTraitsText != null) {
                val content = negativeTraitsText.text
                when {
                    // In dark mode the text colour is picked by whether the list is empty, which
                    // matches the empty placeholders set above.
                    negativeTraits.isEmpty() -> negativeTraitsText.setTextColor(darkSecondaryTextColor)
                    else -> negativeTraitsText.setTextColor(Color.parseColor("#FF6B6B"))
                }
            }

            if (positiveVirtuesText != null) {
                val content = positiveVirtuesText.text
                when {
                    positiveVirtues.isEmpty() -> positiveVirtuesText.setTextColor(darkSecondaryTextColor)
                    else -> positiveVirtuesText.setTextColor(Color.parseColor("#66BB6A"))
                }
            }

            if (perspectiveText != null) {
                perspectiveText.setTextColor(Color.parseColor("#66BB6A"))
            }


            // 设置内容区域样式
            dialogContent?.let { content ->
                val contentBackground = GradientDrawable().apply {
                    // The eight radii are x/y pairs for top-left, top-right, bottom-right and
                    // bottom-left. The top stays square to meet the header, and only the bottom
                    // corners round by 24dp, converted by density: 24 × 2.0 = 48 px on a density-2
                    // screen.
                    cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, 24f * requireContext().resources.displayMetrics.density, 24f * requireContext().resources.displayMetrics.density, 24f * requireContext().resources.displayMetrics.density, 24f * requireContext().resources.displayMetrics.density)
                    setColor(darkBackground)
                }
                content.background = contentBackground
            }

            // 确认按钮：使用 colorPrimary 背景
            confirmButton?.apply {
                // In both modes the confirm button gets the theme primary with white text.
                setBackgroundColor(primaryColor)
                setTextColor(Color.WHITE)
            }

            println("结果汇总对话框：夜间模式已应用")
        } else {
            // 日间模式：白色背景，保持原始样式
            val onSurfaceColor = resources.getColor(R.color.md_theme_light_onSurface, null)
            val onSurfaceVariantColor = resources.getColor(R.color.md_theme_light_onSurfaceVariant, null)

            // 设置文字颜色，空时使用次要文字颜色
            if (negativeTraitsText != null) {
                val content = negativeTraitsText.text
                // Reapplies the colours already chosen above, using the same empty-list
                // check.
                if (negativeTraits.isEmpty()) {
                    negativeTraitsText.setTextColor(onSurfaceVariantColor)
                } else {
                    negativeTraitsText.setTextColor(resources.getColor(R.color.md_theme_light_error, null))
                }
            }
            if (positiveVirtuesText != null) {
                val content = positiveVirtuesText.text
                if (positiveVirtues.isEmpty()) {
                    positiveVirtuesText.setTextColor(onSurfaceVariantColor)
                } else {
                    positiveVirtuesText.setTextColor(resources.getColor(R.color.md_theme_light_primary, null))
                }
            }
            if (perspectiveText != null) {
                perspectiveText.setTextColor(resources.getColor(R.color.md_theme_light_primary, null))
            }

            // 设置内容区域样式
            val dialogContent = view.findViewById<View>(R.id.dialog_content)
            dialogContent?.let { content ->
                val contentBackground = GradientDrawable().apply {
                    // Same square-top, rounded-bottom shape as in night mode, filled white.
                    cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, 24f * requireContext().resources.displayMetrics.density, 24f * requireContext().resources.displayMetrics.density, 24f * requireContext().resources.displayMetrics.density, 24f * requireContext().resources.displayMetrics.density)
                    setColor(Color.WHITE)
                }
                content.background = contentBackground
            }

            // 确认按钮：使用 colorPrimary 背景
            confirmButton?.apply {
                // A factor of 1.0 keeps the RGB channels as they are, but the result is fully
                // opaque because scaleColor builds it with Color.rgb.
                setBackgroundColor(scaleColor(1.0f, primaryColor))
                setTextColor(Color.WHITE)
            }

            println("结果汇总对话框：日间模式已应用")
        }
    }

    /**
     * 混合两个颜色
     */
    private fun blendColor(factor: Float, color1: Int, color2: Int): Int {
        // Mixes each channel linearly, with factor as the weight of color2. For example, r1 = 100,
        // r2 = 200 and factor 0.15 give 100 × 0.85 + 200 × 0.15 = 115. toInt truncates, the alpha
        // of both inputs is dropped by Color.rgb, and the clamp keeps factors outside 0..1 within
        // the channel range.
        val r1 = Color.red(color1)
        val g1 = Color.green(color1)
        val b1 = Color.blue(color1)

        val r2 = Color.red(color2)
        val g2 = Color.green(color2)
        val b2 = Color.blue(color2)

        val r = (r1 * (1f - factor) + r2 * factor).toInt()
        val g = (g1 * (1f - factor) + g2 * factor).toInt()
        val b = (b1 * (1f - factor) + b2 * factor).toInt()

        return Color.rgb(r.coerceIn(0, 255), g.coerceIn(0, 255), b.coerceIn(0, 255))
    }

    /**
     * 缩放颜色明暗
     */
    private fun scaleColor(factor: Float, color: Int): Int {
        // Multiplies each channel and clamps it. At factor 1.1 a channel of 100 becomes 110, but
        // 240 would become 264 and is capped at 255, so bright colours lighten unevenly and their
        // hue can shift.
        val r = (Color.red(color) * factor).toInt().coerceIn(0, 255)
        val g = (Color.green(color) * factor).toInt().coerceIn(0, 255)
        val b = (Color.blue(color) * factor).toInt().coerceIn(0, 255)
        return Color.rgb(r, g, b)
    }

}
