/*
 * Shows a phone options dialog whose text comes from the "phone_display" argument read in
 * onCreate. onCreateView inflates the layout. onViewCreated looks up the views, gives each of the
 * three buttons a touch helper with its own index, and in night mode sets backgrounds and text
 * colours in code. onStart runs after the view exists and sizes the window. The view fields are
 * lateinit, so they can only be read after onViewCreated has assigned them.
 */
package com.obvetro.grownup.ui.settings

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.material.button.MaterialButton
import com.obvetro.grownup.R
import com.obvetro.grownup.ui.theme.ThemeManager
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.TouchAnimationHelper

class PhoneOptionsDialogFragment : DialogFragment() {

    // 选项点击回调
    var onOptionSelected: ((String) -> Unit)? = null

    // 初始化手机号显示（可以从外部传递）
    private var phoneDisplay: String = ""

    /**
     * Assigned in onViewCreated; reading any of these four before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tvPhoneNumber: TextView
    private lateinit var btnClose: MaterialButton
    private lateinit var btnChangeBinding: MaterialButton
    private lateinit var btnUnbind: MaterialButton

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to an empty string when the key is missing and also when no arguments Bundle
        // was set at all.
        phoneDisplay = arguments?.getString("phone_display", "") ?: ""
        // Must run before the dialog is built, which is why it is in onCreate and not onStart.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_phone_options, container, false)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            // 设置窗口宽度为屏幕宽度的 95%（留出左右边距）
            val displayMetrics = resources.displayMetrics
            // For example, a 1080 px wide screen gives a 1026 px window; the height follows the
            // content.
            val width = (displayMetrics.widthPixels * 0.95).toInt()
            setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            
            // 重置窗口纵向偏移
            val params = attributes
            params.y = 0
            // Writing the attributes back is what makes the window apply the changed y offset.
            attributes = params
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        tvPhoneNumber = view.findViewById(R.id.tv_phone_number)
        btnClose = view.findViewById(R.id.btn_close)
        btnChangeBinding = view.findViewById(R.id.btn_change_binding)
        btnUnbind = view.findViewById(R.id.btn_unbind)

        // 为按钮添加触摸动画监听器
        TouchAnimationHelper.bindTouchListener(btnClose, PhoneOptionsAction(this, 0))
        TouchAnimationHelper.bindTouchListener(btnChangeBinding, PhoneOptionsAction(this, 1))
        TouchAnimationHelper.bindTouchListener(btnUnbind, PhoneOptionsAction(this, 2))

        // 设置手机号显示，支持动态传入
        tvPhoneNumber.text = if (phoneDisplay == "已绑定") "已绑定" else phoneDisplay
        Log.d("PhoneOptionsDialog", "显示手机号: ${tvPhoneNumber.text}")

        // 检查当前是否为夜间模式
        val isNightMode = ThemeManager(requireContext()).isNightMode()
        val primaryColor = ThemeUtils.getPrimaryColor(requireContext())
        
        // Only night mode is restyled in code; in day mode the colours defined in the layout stay
        // as they are.
        if (isNightMode) {
            // 深灰色背景卡片（带主题色描边）
            (view as? ViewGroup)?.let { dialogContent ->
                val strokeWidth = (2 * requireContext().resources.displayMetrics.density).toInt()
                // Alpha 38 of 255 is about 15% opacity, so the border is a faint tint of the theme
                // colour.
                val strokeColor = Color.argb(38, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor))
                dialogContent.background = GradientDrawable().apply {
                    setColor(Color.parseColor("#1E1E1E"))
                    cornerRadius = 16 * requireContext().resources.displayMetrics.density
                    setStroke(strokeWidth, strokeColor)
                }
            }

            // 文字白色
            view.findViewById<TextView>(R.id.tv_dialog_title)?.setTextColor(Color.WHITE)
            btnClose.iconTint = ColorStateList.valueOf(Color.WHITE)

            // 信息卡片背景深色
            view.findViewById<LinearLayout>(R.id.phone_info_card)?.background =
                GradientDrawable().apply {
                    setColor(Color.parseColor("#2A2A2A"))
                    cornerRadius = 12 * requireContext().resources.displayMetrics.density
                }

            view.findViewById<TextView>(R.id.tv_status)?.setTextColor(Color.WHITE)
            // The number uses the theme colour, unlike the white labels around it.
            tvPhoneNumber.setTextColor(primaryColor)
            view.findViewById<TextView>(R.id.tv_hint)?.setTextColor(Color.parseColor("#AAAAAA"))

            view.findViewById<TextView>(R.id.tv_bottom_hint)?.apply {
                setBackgroundColor(Color.parseColor("#2A2A2A"))
                setTextColor(Color.parseColor("#AAAAAA"))
                compoundDrawableTintList = ColorStateList.valueOf(Color.parseColor("#AAAAAA"))
            }

            Log.d("PhoneOptionsDialog", "✅ 应用夜间模式主题")
        }
    }
}
