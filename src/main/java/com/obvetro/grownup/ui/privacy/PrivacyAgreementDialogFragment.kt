/*
 * Shows a privacy agreement dialog that cannot be cancelled, so its only exits are the controls
 * wired in onViewCreated. onCreate sets the dialog style, and onCreateDialog removes the title and
 * blocks cancelling. onCreateView inflates the layout, and onViewCreated finds the four controls,
 * gives each a click listener carrying this fragment and a code, then colors everything from the
 * theme color and the night-mode flag. onStart sizes the window to 90% of the screen width each
 * time the fragment starts.
 */
package com.obvetro.grownup.ui.privacy

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import app.privacy.actions.PrivacyDialogClickListener
import com.obvetro.grownup.R
import com.obvetro.grownup.ui.theme.ThemeUtils

/**
 * 隐私协议弹窗 Fragment
 * 用于展示隐私协议和用户协议
 */
class PrivacyAgreementDialogFragment : DialogFragment() {
    
    /**
     * Single-method callback for the agreement outcome, held through agreementListener.
     */
    interface OnPrivacyAgreementListener {
        fun onPrivacyAgreed()
    }
    
    /**
     * Null until whoever shows the dialog assigns it, so any caller must handle it being unset.
     */
    var agreementListener: OnPrivacyAgreementListener? = null
    
    /**
     * These are assigned in onViewCreated, so reading them before the view exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tvUserAgreement: TextView
    lateinit var tvPrivacyPolicy: TextView
    lateinit var btnAgree: Button
    lateinit var btnDisagree: Button
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before onCreateDialog builds the dialog, or the style is not
        // applied.
        setStyle(STYLE_NORMAL, R.style.PrivacyDialogStyle)
    }
    
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // requestWindowFeature must come before content is set on the dialog, and the
        // DialogFragment sets that content later.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // isCancelable false stops back-press cancelling, and setCanceledOnTouchOutside false
        // stops outside taps. Together they mean the dialog closes only through code such as the
        // click listeners.
        isCancelable = false // 不可取消
        dialog.setCanceledOnTouchOutside(false) // 点击外部不可取消
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        return dialog
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_privacy_agreement, container, false)
    }
    
    override fun onStart() {
        super.onStart()
        // 设置对话框宽度为屏幕宽度的90%
        val width = (resources.displayMetrics.widthPixels * 0.9).toInt()
        // Example: a 1080 px wide screen gives a 972 px wide dialog, with the height following the
        // content.
        dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 初始化视图
        tvUserAgreement = view.findViewById(R.id.tv_user_agreement)
        tvPrivacyPolicy = view.findViewById(R.id.tv_privacy_policy)
        btnAgree = view.findViewById(R.id.btn_agree)
        btnDisagree = view.findViewById(R.id.btn_disagree)
        
        // 用户协议点击事件
        tvUserAgreement.setOnClickListener(PrivacyDialogClickListener(this, 0))
        
        // 隐私政策点击事件
        tvPrivacyPolicy.setOnClickListener(PrivacyDialogClickListener(this, 1))
        
        // 同意按钮点击事件
        btnAgree.setOnClickListener(PrivacyDialogClickListener(this, 2))
        
        // 不同意按钮点击事件
        btnDisagree.setOnClickListener(PrivacyDialogClickListener(this, 3))
        
        // 应用主题色和夜间模式
        val themeColor = ThemeUtils.getPrimaryColor(requireContext())
        val isNightMode = ThemeUtils.isNightModeEnabled(requireContext())
        
        // 定义颜色变量
        val cardBackgroundColor = if (isNightMode) Color.parseColor("#1E1E1E") else Color.WHITE
        val textPrimaryColor = if (isNightMode) Color.parseColor("#E0E0E0") else Color.parseColor("#1C1B1F")
        val textSecondaryColor = if (isNightMode) Color.parseColor("#B3B3B3") else Color.parseColor("#49454F")
        val textHintColor = if (isNightMode) Color.parseColor("#888888") else Color.parseColor("#79747E")
        
        // 应用主题色到盾牌图标
        this.view?.findViewById<ImageView>(R.id.iv_shield_icon)?.let {
            it.setColorFilter(themeColor)
        }
        
        // 应用主题色到链接文字
        tvUserAgreement.setTextColor(themeColor)
        tvPrivacyPolicy.setTextColor(themeColor)
        
        // 应用标题和描述文字颜色
        this.view?.findViewById<TextView>(R.id.tv_title)?.setTextColor(Color.WHITE)
        this.view?.findViewById<TextView>(R.id.tv_welcome)?.setTextColor(textSecondaryColor)
        this.view?.findViewById<TextView>(R.id.tv_description)?.setTextColor(textSecondaryColor)
        
        // 应用样式到按钮
        val bg1 = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(themeColor)
            cornerRadius = 24f * resources.displayMetrics.density  // 24dp圆角
        }
        
        val bg2 = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(ThemeUtils.getPrimaryDarkColor(requireContext()))
            cornerRadius = 24f * resources.displayMetrics.density  // 24dp圆角
        }
        
        val stateListDrawable = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), bg2)
            // StateListDrawable uses the first state set that matches, so the pressed entry must
            // come before the empty catch-all. If they were reversed, the pressed color would
            // never show.
            addState(intArrayOf(), bg1)
        }
        
        btnAgree.background = stateListDrawable
        // 清除 tint 样式
        btnAgree.backgroundTintList = null
        btnAgree.setTextColor(Color.WHITE)
        
        // 使用GradientDrawable创建描边
        val outlineBg = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(Color.TRANSPARENT)
            // Example at density 3: the 2 dp stroke is 6 px and the 24 dp radius is 72 px.
            setStroke((2f * resources.displayMetrics.density).toInt(), themeColor)
            cornerRadius = 24f * resources.displayMetrics.density  // 24dp圆角
        }
        
        btnDisagree.background = outlineBg
        btnDisagree.backgroundTintList = null
        btnDisagree.setTextColor(themeColor)
        
        // 应用夜间模式到提示文字
        this.view?.findViewById<TextView>(R.id.tv_hint)?.setTextColor(textHintColor)
        
        // 为根布局添加分层背景(上方露出60dp主题色)
        this.view?.findViewById<ConstraintLayout>(R.id.root_layout)?.let { rootLayout ->
            val gradientDrawable = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setColor(themeColor)  // 底层颜色(上方60dp露出)
                cornerRadius = 16f * resources.displayMetrics.density
            }
            
            val backgroundDrawable = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setColor(cardBackgroundColor)  // 上层颜色(正常卡片背景)
                cornerRadius = 16f * resources.displayMetrics.density
            }
            
            // 使用LayerDrawable实现层叠并设置偏移
            val layerDrawable = LayerDrawable(arrayOf<Drawable>(gradientDrawable, backgroundDrawable))
            val topOffset = (60f * resources.displayMetrics.density).toInt()  // 转换为像素
            
            // 设置第二层(背景)的偏移,使顶部露出60dp的gradientDrawable颜色
            layerDrawable.setLayerInset(1, 0, topOffset, 0, 0)
            
            rootLayout.background = layerDrawable
        }
        
        println("✅ [隐私政策弹窗] 已应用主题色和夜间模式适配")
        // Masking with 0xFFFFFF drops the alpha byte, so %06X prints exactly six hex digits. For
        // example, 0xFF112233 prints as 112233.
        println("   - 主题色: #${String.format("%06X", 0xFFFFFF and themeColor)}")
        println("   - 夜间模式: $isNightMode")
    }

    companion object
}
