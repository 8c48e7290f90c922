/*
 * Shows a bottom dialog listing six humor techniques, and each button opens an intro dialog for
 * its technique. Setup follows the lifecycle in order: onCreate picks the style, onCreateDialog
 * makes the window transparent and dimmed, onCreateView inflates the layout, onViewCreated wires
 * the clicks and paints the theme colors, and onStart sizes the window once it is shown. Header,
 * content and button colors come from the theme's primary colors and from whether night mode is
 * on. No state is kept between calls, and the chosen technique is handed on as its key string in
 * the intro dialog's arguments.
 */
package com.obvetro.grownup.ui.humor

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.google.android.material.button.MaterialButton
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.HumorTechnique
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.DialogStyleUtils

class HumorTrainingMainDialogFragment : DialogFragment() {

    companion object {
        /** ✅ 辅助方法 - 混合颜色 */
        private fun blendColor(color1: Int, color2: Int, ratio: Float): Int {
            val inverseRatio = 1f - ratio
            val r = (Color.red(color1) * inverseRatio + Color.red(color2) * ratio).toInt()
            val g = (Color.green(color1) * inverseRatio + Color.green(color2) * ratio).toInt()
            val b = (Color.blue(color1) * inverseRatio + Color.blue(color2) * ratio).toInt()
            // The clamp only matters when ratio lies outside 0..1, because inside that range each
            // blended channel stays between the two input values.
            return Color.rgb(r.coerceIn(0, 255), g.coerceIn(0, 255), b.coerceIn(0, 255))
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, before onCreateDialog builds the dialog, so that its theme
        // is applied to the window.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // 透明背景、半透明遮罩，并由窗口绘制系统栏背景
        dialog.window?.let { window ->
            window.setBackgroundDrawableResource(android.R.color.transparent)
            // A dim amount of 0.7 darkens whatever lies behind the dialog to 70 percent of full
            // dim.
            window.setDimAmount(0.7f)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_humor_training_main, container, false)
    }

    /**
     * ✅ 在 onStart 中配置窗口，使其成为底部弹出式样式
     */
    override fun onStart() {
        super.onStart()

        // ✅ 设置为底部弹窗
        dialog?.window?.let { window ->
            val displayMetrics = requireContext().resources.displayMetrics
            // The height is the full display height in pixels, so with bottom gravity the sheet
            // covers the screen vertically. This runs after super.onStart has shown the dialog, so
            // these values replace the window size the style set.
            val deviceHeight = displayMetrics.heightPixels

            // 设置窗口宽度为满屏，高度为屏幕高度
            window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                deviceHeight
            )

            // 设置窗口位置在底部
            window.setGravity(android.view.Gravity.BOTTOM)

            println("✅ 幽默训练主弹窗已设置为底部弹出样式，高度: $deviceHeight")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Dismissing closes only this dialog, because intro dialogs opened from it are added to
        // the parent fragment manager.
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }

        // Each button maps to one HumorTechnique constant. A new technique needs a button id both
        // here and in the color loop below.
        view.findViewById<MaterialButton>(R.id.btn_reversal).setOnClickListener {
            showTechniqueIntro(HumorTechnique.REVERSAL)
        }

        view.findViewById<MaterialButton>(R.id.btn_self_mockery).setOnClickListener {
            showTechniqueIntro(HumorTechnique.SELF_MOCKERY)
        }

        view.findViewById<MaterialButton>(R.id.btn_exaggeration).setOnClickListener {
            showTechniqueIntro(HumorTechnique.EXAGGERATION)
        }

        view.findViewById<MaterialButton>(R.id.btn_contrast).setOnClickListener {
            showTechniqueIntro(HumorTechnique.CONTRAST)
        }

        view.findViewById<MaterialButton>(R.id.btn_homophone).setOnClickListener {
            showTechniqueIntro(HumorTechnique.HOMOPHONE)
        }

        view.findViewById<MaterialButton>(R.id.btn_roast).setOnClickListener {
            showTechniqueIntro(HumorTechnique.ROAST)
        }

        // ✅ 应用颜色到对话框
        val context = requireContext()
        // The theme is read once, when the view is created, so a theme change while the dialog is
        // open shows only after it is recreated.
        val isNight = ThemeUtils.isNightModeEnabled(context)
        val primaryColor = ThemeUtils.getPrimaryColor(context)
        val primaryDarkColor = ThemeUtils.getPrimaryDarkColor(context)

        val dialogHeader = view.findViewById<View>(R.id.dialog_header)
        if (dialogHeader != null) {
            // This GradientDrawable only carries a color list, and DialogStyleUtils builds the
            // header background from those colors. In night mode the first two stops are the same
            // dark tint, so the gradient stays flat at first and then shifts toward the dark
            // primary.
            val gradientBg = if (isNight) {
                val nightBg = android.graphics.Color.parseColor("#1A1A1A")
                GradientDrawable(GradientDrawable.Orientation.TL_BR,
                    intArrayOf(
                        blendColor(nightBg, primaryColor, 0.15f),
                        blendColor(nightBg, primaryColor, 0.15f),
                        blendColor(nightBg, primaryDarkColor, 0.1f)
                    ))
            } else {
                // The first day stop raises each channel of the primary color by 10 percent,
                // clamped at 255. A channel of 200 becomes 220, and a channel of 240 would reach
                // 264 and is clamped to 255.
                GradientDrawable(GradientDrawable.Orientation.TL_BR,
                    intArrayOf(
                        android.graphics.Color.rgb(
                            (android.graphics.Color.red(primaryColor) * 1.1f).toInt().coerceIn(0, 255),
                            (android.graphics.Color.green(primaryColor) * 1.1f).toInt().coerceIn(0, 255),
                            (android.graphics.Color.blue(primaryColor) * 1.1f).toInt().coerceIn(0, 255)
                        ),
                        primaryColor,
                        primaryDarkColor
                    ))
            }
            dialogHeader.background = DialogStyleUtils.createGradientDrawable(
                context,
                gradientBg.colors ?: intArrayOf(primaryColor),
                24f
            )
        }

        val dialogContent = view.findViewById<View>(R.id.dialog_content)
        if (dialogContent != null) {
            dialogContent.setBackgroundColor(if (isNight) android.graphics.Color.parseColor("#1E1E1E") else android.graphics.Color.WHITE)
        }

        // These are the same six ids as the click listeners above, and any id missing from the
        // layout is skipped by the null check.
        listOf(R.id.btn_reversal, R.id.btn_self_mockery, R.id.btn_exaggeration, R.id.btn_contrast, R.id.btn_homophone, R.id.btn_roast).forEach { id ->
            val button = view.findViewById<MaterialButton>(id)
            if (button != null) {
                button.setBackgroundColor(primaryColor)
                button.setTextColor(android.graphics.Color.WHITE)
            }
        }

        println("幽默训练主对话框：${if (isNight) "夜间模式" else "日间模式"}已应用")
    }

    /**
     * Puts the technique's key under "technique" and shows the intro on the parent fragment
     * manager. It then appears beside this dialog rather than as a child of it, and this dialog
     * stays open underneath.
     */
    fun showTechniqueIntro(technique: HumorTechnique) {
        val introFragment = HumorTechniqueIntroDialogFragment()
        val args = Bundle()
        args.putString("technique", technique.key)
        introFragment.arguments = args
        introFragment.show(parentFragmentManager, "HumorTechniqueIntro")
    }
}
