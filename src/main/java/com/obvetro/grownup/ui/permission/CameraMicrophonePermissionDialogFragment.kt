/*
 * Shows a themed dialog that asks for camera and microphone access, using a fixed layout inside a
 * DialogFragment with a transparent window. Android calls onCreateDialog, onCreateView and
 * onViewCreated before onStart. Click listeners are therefore attached first, and all sizing,
 * night-mode recoloring and button styling happen in onStart, which runs again whenever the
 * fragment restarts. Each button gets a click listener and a touch listener. Both are built from
 * this fragment and an integer code that tells the three controls apart.
 */
package com.obvetro.grownup.ui.permission

import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import app.permission.actions.PermissionButtonClickListener
import app.permission.actions.PermissionDismissAction
import com.google.android.material.button.MaterialButton
import com.obvetro.grownup.R
import com.obvetro.grownup.ui.mirror.PermissionResultCallback
import com.obvetro.grownup.ui.theme.ThemeManager
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.DialogStyleUtils
import com.obvetro.grownup.utils.TouchAnimationHelper

class CameraMicrophonePermissionDialogFragment : 
    DialogFragment() {

    @JvmField var primaryMirror: PermissionResultCallback? = null
    @JvmField var secondaryMirror: PermissionResultCallback? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The transparent window background leaves only the layout's own rounded background
        // visible, instead of the default dialog frame behind it.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the DialogFragment adds the returned view to the dialog
        // itself.
        val view = inflater.inflate(R.layout.dialog_camera_microphone_permission, container, false)
        return view
    }

    override fun onStart() {
        super.onStart()
        
        // 设置对话框宽度为90%
        val width = (resources.displayMetrics.widthPixels * 0.9).toInt()
        // The dialog window can only take a size once it exists, so the width is set here. For
        // example, a 1080 px wide screen gives 972 px, while the height follows the content.
        dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        
        // 应用主题配置（夜间模式和主题色）
        val themeManager = ThemeManager(requireContext())
        val isNightMode = themeManager.isNightMode()
        val primaryColor = ThemeUtils.getPrimaryColor(requireContext())
        
        // view is null only if onCreateView produced none, and in that case none of the styling
        // below runs.
        view?.let { dialogView ->
            // 使用DialogStyleUtils应用对话框样式
            (dialogView as? ConstraintLayout)?.let { rootView ->
                DialogStyleUtils.applyFullRoundStyle(rootView, requireContext(), isNightMode)
            }
            
            // 找到内容区域
            val contentArea = dialogView.findViewById<LinearLayout>(R.id.content_area)
            
            // 如果是夜间模式，修改所有文字颜色和图标颜色
            if (isNightMode) {
                // 找到标题栏中的第一个TextView并修改颜色
                val titleBar = dialogView.findViewById<LinearLayout>(R.id.title_bar)
                // Only the first TextView among the title bar's direct children is recolored. The
                // loop stops there, so any later TextViews in the bar keep their layout color.
                titleBar?.let {
                    for (i in 0 until it.childCount) {
                        val child = it.getChildAt(i)
                        if (child is TextView) {
                            child.setTextColor(Color.parseColor("#E0E0E0"))
                            break
                        }
                    }
                }
                
                // 修改消息文字颜色
                dialogView.findViewById<TextView>(R.id.tv_message)?.setTextColor(Color.parseColor("#E0E0E0"))
                
                // 修改所有其他TextView的颜色（跳过消息TextView）
                contentArea?.let { layout ->
                    for (i in 0 until layout.childCount) {
                        // Only direct children of the content area are checked, so TextViews
                        // nested in further view groups are not reached.
                        val child = layout.getChildAt(i)
                        if (child is TextView) {
                            // tv_message already got its own color just above, so it is skipped
                            // here.
                            if (child.id != R.id.tv_message) {
                                child.setTextColor(Color.parseColor("#CCCCCC"))
                            }
                        }
                    }
                }
                
                // 修改关闭按钮图标颜色
                dialogView.findViewById<ImageButton>(R.id.btn_close)?.setColorFilter(Color.parseColor("#E0E0E0"))
            }
            
            // 应用提示框背景
            // 找到所有的提示TextView并更新颜色
            val textViews = mutableListOf<TextView>()
            contentArea?.let { layout ->
                for (i in 0 until layout.childCount) {
                    val child = layout.getChildAt(i)
                    // Tip TextViews are found by a fixed fragment of their displayed text, so this
                    // depends on the current string resource. If that text or its language
                    // changes, no view matches and the tip keeps its layout styling.
                    if (child is TextView && child.text.toString().contains("所有录制内容仅保存在")) {
                        textViews.add(child)
                    }
                }
            }
            
            // 更新所有提示TextView的背景和文字颜色
            textViews.forEach { textView ->
                if (isNightMode) {
                    // This loop runs after the night-mode pass, so the white text set below
                    // overrides the grey those same TextViews got there.
                    textView.setBackgroundResource(R.drawable.privacy_tip_background_night)
                } else {
                    textView.setBackgroundResource(R.drawable.privacy_tip_background)
                }
                // 使用白色文字
                textView.setTextColor(Color.WHITE)
            }
            
            // 应用按钮样式
            val btnPrimary = dialogView.findViewById<MaterialButton>(R.id.btn_primary)
            // Both buttons are used without null checks, so the layout must contain btn_primary
            // and btn_secondary.
            val btnSecondary = dialogView.findViewById<MaterialButton>(R.id.btn_secondary)
            
            // 应用圆角
            val cornerRadius = (24f * resources.displayMetrics.density).toInt()
            // Example: at density 2.75, 24 dp becomes 66 px.
            btnPrimary.cornerRadius = cornerRadius
            
            // 应用主题色
            btnPrimary.backgroundTintList = ColorStateList.valueOf(primaryColor)
            btnPrimary.setTextColor(Color.WHITE)  // 主要按钮始终使用白色文字
            btnPrimary.strokeWidth = 0  // 移除描边
            btnPrimary.minimumHeight = (48f * resources.displayMetrics.density).toInt()  // 最小高度48dp
            
            btnSecondary.cornerRadius = cornerRadius
            btnSecondary.minimumHeight = (48f * resources.displayMetrics.density).toInt()  // 最小高度48dp
            
            // Only the secondary button's look depends on night mode; the primary button is styled
            // the same in both modes.
            if (isNightMode) {
                // 夜间模式：深灰色背景
                btnSecondary.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#424242"))
                btnSecondary.setTextColor(Color.parseColor("#FFFFFF"))  // 白色文字
                btnSecondary.strokeWidth = 0  // 移除描边
            } else {
                // 浅色模式：浅灰色背景
                btnSecondary.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#F5F5F5"))
                btnSecondary.setTextColor(primaryColor)  // 主题色文字
                // 只有浅色模式显示描边
                btnSecondary.strokeWidth = (1 * resources.displayMetrics.density).toInt()  // 1dp描边
                btnSecondary.strokeColor = ColorStateList.valueOf(Color.parseColor("#E0E0E0"))  // 浅灰色描边
            }
            
            // 手动设置按钮宽度
            listOf(btnPrimary, btnSecondary).forEach { button ->
                button.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                // Measuring with unspecified specs gives the button's natural width for its text
                // and current padding. This runs before the padding is zeroed below, so that
                // padding is still included. Example: a measured 200 px becomes 240 px, and a
                // measured 0 falls back to 120 dp.
                val textWidth = button.measuredWidth
                val extraWidth = if (textWidth > 0) {
                    (textWidth * 1.2f).toInt()  // 宽度增加20%
                } else {
                    (120f * resources.displayMetrics.density).toInt()  // 默认120dp
                }
                
                // 更新布局参数
                val layoutParams = button.layoutParams
                // Width and height are written only when the button already has layout parameters
                // from its parent. The height is fixed to the same 48 dp used as the minimum
                // above.
                if (layoutParams != null) {
                    layoutParams.width = extraWidth
                    layoutParams.height = (48f * resources.displayMetrics.density).toInt()
                }
                // Reassigning layoutParams makes the view lay itself out again with the new size.
                button.layoutParams = layoutParams
                
                // 重置padding和insets
                button.setPadding(0, 0, 0, 0)
                button.insetTop = 0
                // MaterialButton draws its shape inside vertical insets by default. Zeroing them,
                // along with the padding, lets the visible shape fill the full 48 dp height.
                button.insetBottom = 0
            }
            
            // 应用触摸动画
            TouchAnimationHelper.bindTouchListener(btnPrimary, PermissionDismissAction(this, 0))
            // Codes for the touch listeners are primary 0, secondary 1 and close 2, each paired
            // with this fragment.
            TouchAnimationHelper.bindTouchListener(btnSecondary, PermissionDismissAction(this, 1))
            dialogView.findViewById<ImageButton>(R.id.btn_close)
                ?.let { TouchAnimationHelper.bindTouchListener(it, PermissionDismissAction(this, 2)) }
        }
    }

    /**
     * Runs before onStart, so these click listeners exist before the touch listeners are bound
     * there. The findViewById results have no null checks, so all three controls must exist in the
     * layout. The codes here are close 0, secondary 1 and primary 2, the reverse of the order
     * given to the touch listeners.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 关闭按钮
        view.findViewById<ImageButton>(R.id.btn_close)
            .setOnClickListener(PermissionButtonClickListener(this, 0))

        // 取消按钮
        view.findViewById<MaterialButton>(R.id.btn_secondary)
            .setOnClickListener(PermissionButtonClickListener(this, 1))

        // 确定按钮
        view.findViewById<MaterialButton>(R.id.btn_primary)
            .setOnClickListener(PermissionButtonClickListener(this, 2))
    }

    companion object
}
