/*
 * Shows the membership center as a full-height bottom dialog. It loads the account info, asks
 * VipViewModel for packages for that user id, and lets the user pick a package and a payment
 * method, "WX" or "ALIPAY". A purchase is allowed only after the agreement is accepted. It runs
 * payForPackage → viewModel.createPayment, then the paymentResult observer passes the returned WX
 * info or ALIPAY string to the shared PaymentManager, which reports back through the
 * PaymentCallback methods implemented here. The fields selectedPackage, selectedPaymentMethod,
 * isVipUser and vipExpireDate are shared state read by the purchase-button text and the payment
 * path. After a successful payment, or when onResume sees a changed status, a result under
 * VIP_STATUS_CHANGED_KEY is posted to the parent fragment manager.
 */
package com.obvetro.grownup.ui.vip

import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.VipPackage
import com.obvetro.grownup.data.model.WxPayInfo
import com.obvetro.grownup.data.preferences.UserPreferences
import com.obvetro.grownup.service.UserService
import com.obvetro.grownup.ui.payment.PaymentManager
import com.obvetro.grownup.ui.theme.ThemeManager
import com.obvetro.grownup.ui.webview.WebViewDialogFragment
import com.obvetro.grownup.utils.DialogStyleUtils
import com.obvetro.grownup.utils.TouchAnimationHelper
import kotlinx.coroutines.launch

/**
 * Registers itself as the PaymentManager callback in initUserService; onDestroy swaps in a
 * do-nothing callback so payment events arriving after destruction never reach this instance.
 */
class VipDialogFragment : DialogFragment(), PaymentManager.PaymentCallback {

    /**
     * Scoped to this fragment through viewModels, so it is created by VipViewModelFactory on first
     * access and survives configuration changes of this fragment only.
     */
    internal val viewModel: VipViewModel by viewModels {
        VipViewModelFactory()
    }


    /**
     * All view fields are lateinit and assigned in initViews, the first step of onViewCreated;
     * reading any of them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var ivClose: ImageView
    private lateinit var tvVipValidity: TextView
    private lateinit var rvVipPackages: RecyclerView
    private lateinit var cardWechatPay: MaterialCardView
    private lateinit var cardAlipay: MaterialCardView
    /**
     * Its text and enabled flag are rewritten by updatePurchaseButton, the purchase handlers and
     * every payment callback, so several paths share control of it.
     */
    internal lateinit var btnPurchase: MaterialButton
    private lateinit var cbAgreement: CheckBox
    private lateinit var tvAgreementHint: TextView
    
    /**
     * Built in setupRecyclerView; its click lambda refers back to this field, which is set by the
     * time any click can arrive.
     */
    private lateinit var packageAdapter: VipPackageAdapter
    private lateinit var paymentManager: PaymentManager
    internal lateinit var userService: UserService
    
    /**
     * Stays null until the packages observer picks the first entry or the user taps one; while
     * null, updatePurchaseButton shows a generic label and disables the button.
     */
    private var selectedPackage: VipPackage? = null
    /**
     * Holds "WX" or "ALIPAY"; any other value is reset to "WX" by updatePaymentMethodSelection. It
     * is sent to createPayment and later decides which field of the payment response is used.
     */
    internal var selectedPaymentMethod = "WX"
    /**
     * Filled from the account info in loadVipPackages and overwritten by both refresh paths; it
     * switches the button wording between renew and open.
     */
    private var isVipUser = false
    /**
     * An empty string hides the validity line in updateVipStatusUI even when isVipUser is true.
     */
    private var vipExpireDate = ""

    companion object {

        /**
         * Key for setFragmentResult on the parent fragment manager; the bundle carries a Boolean
         * under "vip_status" and a String under "vip_expire_date".
         */
        const val VIP_STATUS_CHANGED_KEY = "vip_status_changed"
        
        /**
         * Takes no arguments bundle; everything the dialog shows is loaded after onViewCreated.
         */
        fun newInstance(): VipDialogFragment {
            return VipDialogFragment()
        }

        /** Agreement confirm dialog shown: 90% of the screen width, e.g. 972 px on a 1080 px display. */
        @JvmStatic
        fun onDialogShow(alertDialog: AlertDialog, fragment: VipDialogFragment, dialogInterface: android.content.DialogInterface) {
            val widthInPx = (fragment.requireContext().resources.displayMetrics.widthPixels * 0.9).toInt()
            alertDialog.window?.setLayout(widthInPx, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        /** A callback that does nothing. */
        @JvmStatic
        fun defaultCallback(): Any = Unit
    }

    /**
     * setStyle has to run before the dialog is created in onCreateDialog, which is why it sits in
     * onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // 设置对话框样式为底部弹框样式
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        
        // The window may be null, so every tweak is skipped rather than failing in that case.
        dialog.window?.apply {
            // 设置对话框动画
            setWindowAnimations(R.style.DialogAnimation)
            
            // 设置窗口背景为透明，让布局背景生效
            setBackgroundDrawableResource(android.R.color.transparent)
            
            // 由窗口绘制系统栏背景，取消半透明导航栏
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // With FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, clearing the translucent-navigation flag
            // lets the window paint the navigation bar color itself instead of laying a scrim over
            // the content.
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
        
        return dialog
    }

    /**
     * The size is applied here, after super.onStart has shown the dialog, so it acts on the live
     * window and is reapplied on every start.
     */
    override fun onStart() {
        super.onStart()
        
        // 设置对话框从底部弹出的位置
        dialog?.window?.apply {
            val displayMetrics = requireContext().resources.displayMetrics
            // The window is made as tall as the reported screen height, e.g. 2340 px on a 2340 px
            // display, and pinned to the bottom edge.
            val height = displayMetrics.heightPixels
            
            // 宽度占满，高度为屏幕高度
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height)
            
            // 设置为底部对齐
            setGravity(Gravity.BOTTOM)
            
            println("✅ VIP会员中心弹窗已设置为底部弹出样式，高度: ${height}")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because DialogFragment places the returned view into the dialog
        // itself.
        return inflater.inflate(R.layout.dialog_vip, container, false)
    }

    /**
     * Order matters: views must be bound before any setup touches them, userService must exist
     * before loadVipPackages, and observers are registered before the load starts.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initViews(view)
        initUserService()
        setupCloseButton()
        setupRecyclerView()
        setupPaymentMethods()
        setupAgreementCheckbox()
        setupPurchaseButton()
        observeViewModel()
        
        // 应用动态主题色
        applyThemeColors(view)
        
        loadVipPackages()
    }

    private fun initViews(view: View) {
        ivClose = view.findViewById(R.id.iv_close)
        tvVipValidity = view.findViewById(R.id.tv_vip_validity)
        rvVipPackages = view.findViewById(R.id.rv_vip_packages)
        cardWechatPay = view.findViewById(R.id.card_wechat_pay)
        cardAlipay = view.findViewById(R.id.card_alipay)
        btnPurchase = view.findViewById(R.id.btn_purchase)
        cbAgreement = view.findViewById(R.id.cb_agreement)
        tvAgreementHint = view.findViewById(R.id.tv_agreement_hint)
    }
    
    /**
     * Each fragment builds its own UserService, while PaymentManager comes from getInstance and is
     * shared; setPaymentCallback(this) replaces whatever callback was registered before.
     */
    private fun initUserService() {
        userService = UserService(
            requireContext(),
            UserPreferences(requireContext())
        )
        
        // 初始化PaymentManager
        paymentManager = PaymentManager.getInstance(requireContext())
        paymentManager.setPaymentCallback(this)
    }

    private fun setupCloseButton() {
        ivClose.setOnClickListener {
            dismiss()
        }
    }

    private fun setupRecyclerView() {
        // Clicks are compared with != (equals); a second tap on the already selected package only
        // logs and leaves the button untouched.
        packageAdapter = VipPackageAdapter { vipPackage ->
            // 如果选择的套餐与当前选中的不同，才更新
            if (selectedPackage != vipPackage) {
                println("📦 [VipDialogFragment] 切换套餐: ${selectedPackage?.topText} -> ${vipPackage.topText} - ${vipPackage.payAmount}元")
                selectedPackage = vipPackage
                // The adapter is told about the new selection before the button text is rebuilt
                // from selectedPackage.
                packageAdapter.selectPackage(vipPackage)
                updatePurchaseButton()
            } else {
                println("📦 [VipDialogFragment] 套餐已选中: ${vipPackage.topText} - ${vipPackage.payAmount}元")
            }
        }

        rvVipPackages.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = packageAdapter
            
            // 设置滑动效果
            clipToPadding = false
            // Removal always uses index 0 because each removal shifts the rest down; the loop ends
            // when the count reaches zero, and it also runs when there are no decorations.
            while (itemDecorationCount > 0) {
                removeItemDecorationAt(0)
            }
            // 移除ItemDecoration，防止两边留白
        }
    }

    /**
     * Every view creation starts from "WX" and paints the cards once before any tap.
     */
    private fun setupPaymentMethods() {
        // 确保默认选择微信支付
        selectedPaymentMethod = "WX"
        updatePaymentMethodSelection()
        
        // 设置触摸牵引效果
        TouchAnimationHelper.bindTouchListener(cardWechatPay) {
            println("🔵 [VipDialogFragment] 点击微信支付 - 当前选择: $selectedPaymentMethod")
            if (selectedPaymentMethod != "WX") {
                selectedPaymentMethod = "WX"
                println("🔄 [VipDialogFragment] 切换到微信支付，更新UI状态")
                updatePaymentMethodSelection()
                println("💳 [VipDialogFragment] 选择支付方式: 微信支付")
            } else {
                println("⚠️ [VipDialogFragment] 微信支付已选中，跳过处理")
            }
        }

        TouchAnimationHelper.bindTouchListener(cardAlipay) {
            println("🔵 [VipDialogFragment] 点击支付宝 - 当前选择: $selectedPaymentMethod")
            if (selectedPaymentMethod != "ALIPAY") {
                selectedPaymentMethod = "ALIPAY"
                println("🔄 [VipDialogFragment] 切换到支付宝，更新UI状态")
                updatePaymentMethodSelection()
                println("💳 [VipDialogFragment] 选择支付方式: 支付宝")
            } else {
                println("⚠️ [VipDialogFragment] 支付宝已选中，跳过处理")
            }
        }
    }

    /**
     * The link range is found in the literal itself, so edits must keep both 《 and 》: if either is
     * missing, indexOf returns -1 and setSpan throws.
     */
    private fun setupAgreementCheckbox() {
        // 设置协议文字
        val agreementText = "开通会员代表接受《会员服务协议》"
        val spannableString = SpannableString(agreementText)
        
        // 找到《会员服务协议》的位置
        val startIndex = agreementText.indexOf("《")
        // +1 because the span end is exclusive, so the closing 》 is included in the link.
        val endIndex = agreementText.indexOf("》") + 1
        
        // 设置动态主题色
        val themeManager = ThemeManager(requireContext())
        val themeColorInfo = themeManager.getThemeColor()
        // Color.parseColor throws IllegalArgumentException if primaryColor is not a parsable color
        // string.
        val themePrimaryColor = Color.parseColor(themeColorInfo.primaryColor)
        
        // 设置点击事件（主题色带下划线）
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                showVipAgreement()
            }
            
            // super sets the default link styling first; the color and underline set after it
            // override that.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = themePrimaryColor
                ds.isUnderlineText = true
            }
        }, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        
        tvAgreementHint.text = spannableString
        // Without a LinkMovementMethod the ClickableSpan would never receive taps.
        tvAgreementHint.movementMethod = LinkMovementMethod.getInstance()
        tvAgreementHint.highlightColor = Color.TRANSPARENT // 移除点击时的高亮
        
        // 设置文字点击事件 - 点击文字也能切换勾选状态
        tvAgreementHint.setOnClickListener {
            cbAgreement.isChecked = !cbAgreement.isChecked
            println("✅ [VipDialogFragment] 点击文字切换协议勾选状态: ${cbAgreement.isChecked}")
        }
        
        // Only logs; the checked state is read when the purchase button is pressed.
        cbAgreement.setOnClickListener {
            println("✅ [VipDialogFragment] 协议勾选状态: ${cbAgreement.isChecked}")
        }
    }

    /**
     * Checks run in a fixed order: agreement first, then the package. The button is disabled
     * before the coroutine starts and is re-enabled by the paymentResult observer or by a payment
     * callback.
     */
    private fun setupPurchaseButton() {
        // 使用触摸反馈
        TouchAnimationHelper.bindTouchListener(btnPurchase) {
            // 检查协议是否勾选
            if (!cbAgreement.isChecked) {
                println("⚠️ [VipDialogFragment] 用户未勾选协议，显示确认弹窗")
                showAgreementConfirmDialog()
                return@bindTouchListener
            }
            
            // 执行实际的购买流程
            val selectedPkg = selectedPackage
            if (selectedPkg == null) {
                android.widget.Toast.makeText(requireContext(), "请先选择套餐", android.widget.Toast.LENGTH_SHORT).show()
                return@bindTouchListener
            }
            
            println("🛒 [VipDialogFragment] 开始购买: 套餐${selectedPkg.id}, 支付方式${selectedPaymentMethod}")
            
            // 禁用按钮防止重复点击
            btnPurchase.isEnabled = false
            btnPurchase.text = "处理中..."
            
            // 调用VIP支付接口
            lifecycleScope.launch {
                // The launch is tied to the fragment's lifecycle, so destroying the fragment
                // cancels an unfinished payForPackage.
                payForPackage(selectedPkg)
            }
        }
    }

    /**
     * A confirm sheet shown when the agreement is unchecked; its continue button checks the box
     * and runs the same purchase steps as the main button.
     */
    private fun showAgreementConfirmDialog() {
        val inflater = LayoutInflater.from(requireContext())
        // Inflated with a null parent, so the root's XML layout params are not resolved here; the
        // dialog's own sizing takes over.
        val dialogView = inflater.inflate(R.layout.dialog_vip_agreement_confirm, null)
        
        val alertDialog = AlertDialog.Builder(requireContext())
            .setView(dialogView)
            .setCancelable(true)
            .create()
        
        alertDialog.window?.apply {
            // 设置透明背景，让布局中的圆角背景生效
            setBackgroundDrawable(android.graphics.drawable.ColorDrawable(Color.TRANSPARENT))
        }
        
        // 设置对话框宽度为屏幕宽度的90%
        alertDialog.setOnShowListener(com.obvetro.grownup.ui.settings.DialogOnShowListener(alertDialog, this, 1))
        
        // 应用完整主题色系统
        val themeManager = ThemeManager(requireContext())
        val isNightMode = themeManager.isNightMode()
        val themeColorInfo = themeManager.getThemeColor()
        val themePrimaryColor = Color.parseColor(themeColorInfo.primaryColor)
        
        // 获取根布局并应用完全圆角样式
        val rootLayout = dialogView as? ConstraintLayout
        // The rounded style is applied only when the inflated root is a ConstraintLayout; any
        // other root keeps its own background.
        rootLayout?.let { layout ->
            // 使用统一的对话框样式应用方法
            DialogStyleUtils.applyFullRoundStyle(layout, requireContext(), isNightMode)
        }
        
        // 设置协议文本和链接
        val tvMessage = dialogView.findViewById<TextView>(R.id.tv_message)
        val agreementText = "我已阅读《会员服务协议》，知晓并同意"
        val spannableString = SpannableString(agreementText)
        
        val startIndex = agreementText.indexOf("《")
        val endIndex = agreementText.indexOf("》") + 1
        
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                showVipAgreement()
            }
            
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = themePrimaryColor
                ds.isUnderlineText = true
            }
        }, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        
        tvMessage?.text = spannableString
        tvMessage?.movementMethod = LinkMovementMethod.getInstance()
        tvMessage?.highlightColor = Color.TRANSPARENT // 移除点击时的高亮
        
        // 夜间模式适配 - 统一文字颜色为浅色
        if (isNightMode) {
            tvMessage?.setTextColor(Color.parseColor("#E0E0E0"))
            // 标题栏中的第一个TextView也使用浅色
            val titleBar = dialogView.findViewById<LinearLayout>(R.id.title_bar)
            if (titleBar != null) {
                // Only the first TextView child of title_bar is recolored; the break stops after
                // it.
                for (i in 0 until titleBar.childCount) {
                    val titleText = titleBar.getChildAt(i)
                    if (titleText is TextView) {
                        titleText.setTextColor(Color.parseColor("#E0E0E0"))
                        break
                    }
                }
            }
        }
        
        // 设置关闭按钮
        val btnClose = dialogView.findViewById<ImageButton>(R.id.btn_close)
        btnClose.setOnClickListener {
            alertDialog.dismiss()
        }
        if (isNightMode) {
            // 夜间模式：浅色着色
            btnClose.setColorFilter(Color.parseColor("#E0E0E0"))
        }
        // 白天模式：保持原有颜色，不应用颜色过滤
        
        // 设置取消按钮 - 现代线条设计
        val btnCancel = dialogView.findViewById<MaterialButton>(R.id.btn_cancel)
        // The secondary style depends on night mode, while the primary button below always gets
        // the theme color.
        setupSecondaryButton(btnCancel, isNightMode, themePrimaryColor)
        TouchAnimationHelper.bindTouchListener(btnCancel) {
            alertDialog.dismiss()
        }
        
        // 设置继续支付按钮
        val btnContinue = dialogView.findViewById<MaterialButton>(R.id.btn_continue)
        setupPrimaryButton(btnContinue, themePrimaryColor)
        TouchAnimationHelper.bindTouchListener(btnContinue) {
            // 勾选协议并继续支付流程
            cbAgreement.isChecked = true
            alertDialog.dismiss()
            
            // 执行实际的购买流程
            println("🛒 [VipDialogFragment] 用户确认协议，开始购买流程")
            val selectedPkg = selectedPackage
            if (selectedPkg != null) {
                // 禁用主按钮防止重复点击
                btnPurchase.isEnabled = false
                btnPurchase.text = "处理中..."
                
                // 调用VIP支付接口
                lifecycleScope.launch {
                    payForPackage(selectedPkg)
                }
            } else {
                android.widget.Toast.makeText(requireContext(), "请先选择套餐", android.widget.Toast.LENGTH_SHORT).show()
            }
        }
        
        alertDialog.show()
    }
    
    /**
     * measure(0, 0) measures with UNSPECIFIED in both directions, so measuredWidth is the natural
     * width. The width becomes 120% of it, e.g. 200 px → 240 px. If that width is 0,
     * widthMultiplier doubles as a dp count: 120 × density, e.g. 360 px at density 3.
     */
    private fun setupPrimaryButton(button: MaterialButton, themeColor: Int) {
        val density = requireContext().resources.displayMetrics.density
        
        // 主要按钮样式：主题色背景
        button.cornerRadius = (24 * density).toInt() // 统一24dp圆角
        button.backgroundTintList = ColorStateList.valueOf(themeColor)
        button.setTextColor(Color.parseColor("#FFFFFF"))
        button.strokeWidth = 0
        
        // 设置按钮最小尺寸和自适应宽度
        val minHeight = (48 * density).toInt() // 最小高度48dp（符合Material Design推荐）
        // 48 dp at density 2.75 gives 132 px; the same value goes into the layout params height.
        button.minimumHeight = minHeight
        
        // 预留空间：宽度扩大到自然宽度的120%
        button.measure(0, 0) // 测量按钮自然宽度
        val minWidth = button.measuredWidth
        val widthMultiplier = if (minWidth > 0) 1.2f else 120f // 扩大到120%，无法测量时使用120dp
        val extendedMinWidth = if (minWidth > 0) (minWidth * widthMultiplier).toInt() else (widthMultiplier * density).toInt()
        
        // 设置自适应宽度参数
        val layoutParams = button.layoutParams
        // If the button has no layout params, nothing is resized and null is assigned back
        // unchanged.
        layoutParams?.let {
            it.height = minHeight
            it.width = extendedMinWidth
        }
        button.layoutParams = layoutParams
        
        // 确保移除所有默认padding
        button.setPadding(0, 0, 0, 0)
        
        // 清除MaterialButton默认的上下内嵌
        button.insetTop = 0
        button.insetBottom = 0
    }
    
    /**
     * Uses the same 120% width rule as setupPrimaryButton, written inline with 120 dp as the
     * fallback.
     */
    private fun setupSecondaryButton(button: MaterialButton, isNightMode: Boolean, themeColor: Int) {
        val density = requireContext().resources.displayMetrics.density
        
        // 次要按钮样式 - 统一圆角并预留空间
        button.cornerRadius = (24 * density).toInt() // 统一24dp圆角
        
        // 设置按钮自适应尺寸并预留空间
        val minHeight = (48 * density).toInt() // 最小高度48dp
        button.minimumHeight = minHeight
        
        // 预留空间：宽度扩大到自然宽度的120%
        button.measure(0, 0) // 测量按钮自然宽度
        val minWidth = button.measuredWidth
        val extendedMinWidth = if (minWidth > 0) (minWidth * 1.2f).toInt() else (120 * density).toInt()
        
        // 设置预留空间的尺寸参数
        val layoutParams = button.layoutParams
        layoutParams?.let {
            it.height = minHeight
            it.width = extendedMinWidth
        }
        button.layoutParams = layoutParams
        
        // 确保移除所有默认padding
        button.setPadding(0, 0, 0, 0)
        
        // 清除MaterialButton默认的上下内嵌
        button.insetTop = 0
        button.insetBottom = 0
        
        // The 1 dp stroke is drawn only in day mode; night mode sets its width to 0.
        if (isNightMode) {
            // 夜间模式：背景色深灰，文字白色，无边框
            button.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#424242"))
            button.setTextColor(Color.parseColor("#FFFFFF"))
            button.strokeWidth = 0
        } else {
            // 白天模式：背景色浅灰，文字主题色，细边框
            button.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#F5F5F5"))
            button.setTextColor(themeColor)
            button.strokeWidth = (1 * density).toInt()
            button.strokeColor = ColorStateList.valueOf(Color.parseColor("#E0E0E0"))
        }
    }
    
    /**
     * Shown on parentFragmentManager, so the agreement page opens beside this dialog rather than
     * as its child.
     */
    private fun showVipAgreement() {
        // 显示VIP服务协议
        WebViewDialogFragment.newInstance(
            "https://privacy.app.example/npc/vip_service.html",
            "会员服务协议"
        ).show(parentFragmentManager, "VipServiceAgreementDialog")
        println("📄 [VipDialogFragment] 显示会员服务协议: https://privacy.app.example/npc/vip_service.html")
    }

    /**
     * Every observer is bound to viewLifecycleOwner, so callbacks stop when the view is destroyed
     * even if the fragment remains.
     */
    private fun observeViewModel() {
        // 观察VIP套餐列表
        viewModel.vipPackages.observe(viewLifecycleOwner) { packages ->
            println("📦 [VipDialogFragment] 接收到 ${packages.size} 个会员套餐")
            packageAdapter.updatePackages(packages)
            
            // 默认选择第一个套餐
            if (packages.isNotEmpty() && selectedPackage == null) {
                selectedPackage = packages[0]
                packageAdapter.selectPackage(packages[0])
                updatePurchaseButton()
            }
        }
        
        // 观察加载状态
        viewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            println("⏳ [VipDialogFragment] 加载状态: $isLoading")
        }
        
        // Null messages are ignored, so clearing the error in the view model produces no toast.
        viewModel.errorMessage.observe(viewLifecycleOwner) { error ->
            error?.let { message ->
                android.widget.Toast.makeText(requireContext(), message, android.widget.Toast.LENGTH_LONG).show()
                println("❌ [VipDialogFragment] 错误: $message")
            }
        }
        
        // 观察支付结果
        viewModel.paymentResult.observe(viewLifecycleOwner) { paymentResponse ->
            // 重新启用按钮
            btnPurchase.isEnabled = true
            updatePurchaseButton()
            
            paymentResponse?.let { response ->
                if (response.code == "0") {
                    // 根据选择的支付方式启动相应的支付
                    when (selectedPaymentMethod) {
                        "WX" -> {
                            response.WX?.let { wxPayInfo ->
                                startWechatPayment(wxPayInfo)
                            }
                        }
                        "ALIPAY" -> {
                            response.ALIPAY?.let { alipayUrl ->
                                startAlipayPayment(alipayUrl)
                            }
                        }
                    }
                } else {
                    // 支付订单创建失败，显示错误提示
                    android.widget.Toast.makeText(
                        requireContext(),
                        "支付订单创建失败: ${response.msg}",
                        android.widget.Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    /**
     * A null account info falls back to user id "1" without touching the VIP fields; any exception
     * also falls back to "1". Non-null info updates the VIP line before packages are requested.
     */
    private fun loadVipPackages() {
        // 从用户服务获取真实用户ID和VIP状态
        lifecycleScope.launch {
            try {
                val userInfo = userService.getUserAccountInfo()
                val userId = userInfo?.userId?.toString() ?: "1"
                println("🔄 [VipDialogFragment] 使用用户ID: $userId 加载VIP套餐")
                
                // 获取用户VIP状态
                if (userInfo != null) {
                    isVipUser = userInfo.vip
                    vipExpireDate = userInfo.vipExpireDate
                    println("👑 [VipDialogFragment] 用户VIP状态: $isVipUser, 到期日期: $vipExpireDate")
                    updateVipStatusUI()
                }
                
                viewModel.loadVipPackages(userId)
            } catch (e: Exception) {
                println("❌ [VipDialogFragment] 获取用户ID失败: ${e.message}")
                // 失败时使用默认用户ID
                viewModel.loadVipPackages("1")
            }
        }
    }
    
    /**
     * The validity line appears only when the user is VIP and the date is non-empty; otherwise it
     * is GONE and takes no space.
     */
    private fun updateVipStatusUI() {
        if (isVipUser && vipExpireDate.isNotEmpty()) {
            tvVipValidity.text = "您的会员有效期至：$vipExpireDate"
            tvVipValidity.visibility = View.VISIBLE
        } else {
            tvVipValidity.visibility = View.GONE
        }
        
        // 按VIP状态刷新购买按钮
        updatePurchaseButton()
    }
    
    /**
     * Whole amounts drop the decimals: 30.0 → "30", 29.9 → "29.9". With monthDuration 12, unit
     * "month" and a VIP user, the label reads "立即续费12个月 ¥30". With no package, a generic label is
     * shown and the button is disabled.
     */
    internal fun updatePurchaseButton() {
        selectedPackage?.let { pkg ->
            val durationText = getDurationText(pkg.monthDuration, pkg.unit)
            val amount = if (pkg.payAmount % 1.0 == 0.0) {
                pkg.payAmount.toInt().toString()
            } else {
                pkg.payAmount.toString()
            }
            
            btnPurchase.text = if (isVipUser) {
                "立即续费${durationText} ¥$amount"
            } else {
                "立即开通${durationText} ¥$amount"
            }
            btnPurchase.isEnabled = true
        } ?: run {
            btnPurchase.text = if (isVipUser) "立即续费会员" else "立即开通会员"
            btnPurchase.isEnabled = false
        }
    }
    
    /**
     * The unit is matched case-insensitively through uppercase(); an unknown unit is appended as
     * given, e.g. (3, "week") → "3week".
     */
    private fun getDurationText(monthDuration: Int, unit: String): String {
        return when (unit.uppercase()) {
            "DAY" -> "${monthDuration}天"
            "MONTH" -> "${monthDuration}个月"
            "YEAR" -> "${monthDuration}年"
            else -> "${monthDuration}${unit}"
        }
    }
    
    /**
     * Only alpha is scaled and RGB is kept: an opaque color at factor 0.2 gets alpha 255 × 0.2 =
     * 51.
     */
    private fun adjustAlpha(color: Int, factor: Float): Int {
        val alpha = (Color.alpha(color) * factor).toInt()
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)
        return Color.argb(alpha, red, green, blue)
    }

    /**
     * Both cards are reset to the plain style first, then only the selected one gets the gradient.
     * This keeps exactly one card highlighted whatever the earlier state was.
     */
    private fun updatePaymentMethodSelection() {
        // 获取动态主题色
        val themeManager = ThemeManager(requireContext())
        val themeColorInfo = themeManager.getThemeColor()
        val themePrimaryColor = Color.parseColor(themeColorInfo.primaryColor)
        val isNightMode = themeManager.isNightMode()
        
        // 夜间模式使用深色卡片背景
        val nonSelectedBgColor = if (isNightMode) {
            Color.parseColor("#1E1E1E") // 夜间模式使用深灰色
        } else {
            requireContext().getColor(R.color.md_theme_light_surface) // 普通模式使用表面色
        }
        
        val nonSelectedStrokeColor = if (isNightMode) {
            Color.parseColor("#666666") // 夜间模式边框也要调整
        } else {
            requireContext().getColor(R.color.md_theme_light_outline)
        }
        
        // 检查支付卡片是否已初始化
        if (!::cardWechatPay.isInitialized || !::cardAlipay.isInitialized) {
            println("❌ [VipDialogFragment] 支付卡片未初始化，无法更新选择状态")
            return
        }
        
        // 首先重置到默认的非选中状态
        resetPaymentCardToDefault(cardWechatPay, nonSelectedBgColor, nonSelectedStrokeColor)
        resetPaymentCardToDefault(cardAlipay, nonSelectedBgColor, nonSelectedStrokeColor)
        
        // 高亮选中的支付方式
        when (selectedPaymentMethod) {
            "WX" -> {
                // 创建渐变背景
                val gradientDrawable = createPaymentGradientBackground(themePrimaryColor, isNightMode)
                cardWechatPay.background = gradientDrawable
                cardWechatPay.strokeWidth = 0  // 移除边框
                cardWechatPay.setCardBackgroundColor(Color.TRANSPARENT)
                println("✅ [VipDialogFragment] 高亮微信支付: strokeWidth=0, background=gradient")
            }
            "ALIPAY" -> {
                // 创建渐变背景
                val gradientDrawable = createPaymentGradientBackground(themePrimaryColor, isNightMode)
                cardAlipay.background = gradientDrawable
                cardAlipay.strokeWidth = 0  // 移除边框
                cardAlipay.setCardBackgroundColor(Color.TRANSPARENT)
                println("✅ [VipDialogFragment] 高亮支付宝: strokeWidth=0, background=gradient")
            }
            else -> {
                // 默认选择微信支付
                selectedPaymentMethod = "WX"
                val gradientDrawable = createPaymentGradientBackground(themePrimaryColor, isNightMode)
                cardWechatPay.background = gradientDrawable
                cardWechatPay.strokeWidth = 0
                cardWechatPay.setCardBackgroundColor(Color.TRANSPARENT)
                println("⚠️ [VipDialogFragment] 无效支付方式，默认选择微信支付: strokeWidth=0, background=gradient")
            }
        }
    }
    
    /**
     * 重置支付卡片到默认状态
     */
    private fun resetPaymentCardToDefault(cardView: MaterialCardView, bgColor: Int, strokeColor: Int) {
        cardView.strokeColor = strokeColor
        cardView.strokeWidth = 2  // 显示边框
        cardView.setCardBackgroundColor(bgColor)
        cardView.background = null  // 清除渐变背景
        // Masking with 0xFFFFFF drops alpha, so the log shows six hex digits.
        println("🔄 [VipDialogFragment] 重置支付卡片为默认状态: strokeColor=${String.format("#%06X", 0xFFFFFF and strokeColor)}, strokeWidth=2")
    }

    /**
     * 为支付卡片创建带主题色描边的渐变背景
     */
    private fun createPaymentGradientBackground(themeColor: Int, isNightMode: Boolean): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = 12 * requireContext().resources.displayMetrics.density // 12dp圆角
            
            // 渐变效果：由浓到淡
            colors = if (isNightMode) {
                intArrayOf(
                    adjustAlpha(themeColor, 0.25f),  // 夜间模式更亮的渐变
                    adjustAlpha(themeColor, 0.15f),
                    adjustAlpha(themeColor, 0.08f)
                )
            } else {
                intArrayOf(
                    adjustAlpha(themeColor, 0.2f),   // 白天模式标准渐变
                    adjustAlpha(themeColor, 0.12f),
                    adjustAlpha(themeColor, 0.05f)
                )
            }
            orientation = GradientDrawable.Orientation.TL_BR
            
            // 添加描边增强层次感
            setStroke(
                (3 * requireContext().resources.displayMetrics.density).toInt(), // 3dp宽描边
                themeColor // 使用主题色描边
            )
        }
    }

    /**
     * The WX response object is handed over unchanged; the log prints its appid and prepayid.
     */
    private fun startWechatPayment(wxPayInfo: WxPayInfo) {
        println("🟢 [VipDialogFragment] 启动微信支付: appid=${wxPayInfo.appid}, prepayid=${wxPayInfo.prepayid}")
        paymentManager.startWechatPayment(wxPayInfo)
    }

    /**
     * This path needs the host activity, and the log keeps only the first 100 characters of the
     * string.
     */
    private fun startAlipayPayment(alipayUrl: String) {
        println("🔵 [VipDialogFragment] 启动支付宝支付: ${alipayUrl.take(100)}...")
        paymentManager.startAlipayPayment(alipayUrl, requireActivity())
    }
    
    /**
     * The toast and refresh are posted 500 ms later through btnPurchase, so they run on the main
     * thread from that view's queue.
     */
    override fun onPaymentSuccess(paymentMethod: String) {
        println("💰 [VipDialogFragment] 支付成功: $paymentMethod")
        
        // 显示充值成功提示
        btnPurchase.postDelayed({
            android.widget.Toast.makeText(
                requireContext(), 
                "充值成功！正在更新会员信息...", 
                android.widget.Toast.LENGTH_SHORT
            ).show()
            
            // 刷新用户信息以获得最新VIP状态
            refreshUserInfo()
        }, 500)
    }
    
    /**
     * Restores the normal label and re-enables the button so the user can try again.
     */
    override fun onPaymentError(message: String) {
        println("❌ [VipDialogFragment] 支付失败: $message")
        
        // 恢复购买按钮状态
        btnPurchase.isEnabled = true
        updatePurchaseButton()
    }
    
    override fun onPaymentCanceled() {
        println("⚠️ [VipDialogFragment] 支付取消")
        
        // 恢复购买按钮状态
        btnPurchase.isEnabled = true
        updatePurchaseButton()
    }
    
    /**
     * Only the label changes here; the enabled flag is left as it is.
     */
    override fun onPaymentPending(message: String) {
        println("⏳ [VipDialogFragment] 支付等待确认: $message")
        
        // 显示等待确认状态
        btnPurchase.text = "支付确认中..."
    }
    
    /**
     * 刷新用户信息以获得最新VIP状态
     */
    private fun refreshUserInfo() {
        lifecycleScope.launch {
            try {
                println("🔄 [VipDialogFragment] 开始刷新用户信息...")
                
                // 调用UserService刷新用户信息
                val result = userService.refreshUserInfo()
                
                result.fold(
                    onSuccess = { updatedUser ->
                        // 更新VIP状态
                        isVipUser = updatedUser.vip
                        vipExpireDate = updatedUser.vipExpireDate
                        
                        println("👑 [VipDialogFragment] 用户VIP状态更新: $isVipUser, 到期日期: $vipExpireDate")
                        
                        // 更新UI显示最新VIP状态
                        updateVipStatusUI()
                        
                        // 重新启用购买按钮
                        btnPurchase.isEnabled = true
                        updatePurchaseButton()
                        
                        // 确保DataStore完全更新后再通知ProfileFragment
                        println("⏳ [VipDialogFragment] 等待200ms，确保DataStore已完全更新...")
                        kotlinx.coroutines.delay(200) // 延迟200ms，等待DataStore异步操作完成
                        println("✅ [VipDialogFragment] DataStore应该已经更新完成")
                        
                        // 通过FragmentResult机制通知ProfileFragment刷新VIP状态
                        println("🔔 [VipDialogFragment] 准备通知ProfileFragment刷新VIP状态")
                        parentFragmentManager.setFragmentResult(VIP_STATUS_CHANGED_KEY, Bundle().apply {
                            putBoolean("vip_status", true)
                            putString("vip_expire_date", vipExpireDate)
                        })
                        println("✅ [VipDialogFragment] 已通过FragmentResult通知ProfileFragment更新VIP状态")
                        
                        // 显示充值成功祝贺弹窗
                        showVipSuccessDialog(vipExpireDate)
                    },
                    onFailure = { error ->
                        println("❌ [VipDialogFragment] 刷新用户信息失败: ${error.message}")
                        
                        // 显示错误提示
                        android.widget.Toast.makeText(
                            requireContext(),
                            "获取用户信息失败: ${error.message}",
                            android.widget.Toast.LENGTH_SHORT
                        ).show()
                        
                        // 重新启用购买按钮
                        btnPurchase.isEnabled = true
                        updatePurchaseButton()
                    }
                )
                
            } catch (e: Exception) {
                // Covers exceptions thrown by refreshUserInfo itself, as opposed to a returned
                // failure Result handled in onFailure.
                println("❌ [VipDialogFragment] 刷新用户信息异常: ${e.message}")
                
                android.widget.Toast.makeText(
                    requireContext(),
                    "获取用户信息异常: ${e.message}",
                    android.widget.Toast.LENGTH_SHORT
                ).show()
                
                // 重新启用购买按钮
                btnPurchase.isEnabled = true
                updatePurchaseButton()
            }
        }
    }
    
    /**
     * 显示VIP充值成功祝贺弹窗
     */
    private fun showVipSuccessDialog(vipExpireDate: String) {
        println("🎉 [VipDialogFragment] 显示充值成功祝贺弹窗")
        
        val successDialog = VipSuccessDialogFragment.newInstance(vipExpireDate)
        successDialog.setOnConfirmClickListener {
            println("✅ [VipDialogFragment] 用户确认祝贺弹窗，准备关闭所有相关弹窗")
            
            // 关闭祝贺弹窗和VIP会员中心弹窗
            lifecycleScope.launch {
                closeAfterVipSuccess(vipExpireDate)
            }
        }
        
        successDialog.show(parentFragmentManager, "VipSuccessDialog")
    }
    
    /**
     * onDestroy reads paymentManager, which is assigned in initUserService during onViewCreated.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 清理支付回调
        paymentManager.setPaymentCallback(object : PaymentManager.PaymentCallback {
            override fun onPaymentSuccess(paymentMethod: String) {}
            override fun onPaymentError(message: String) {}
            override fun onPaymentCanceled() {}
            override fun onPaymentPending(message: String) {}
        })
    }
    
    /**
     * Colors are pushed straight onto the views after inflation. A TextView whose grandparent is a
     * MaterialCardView gets the card color, which in both modes has the same value as the general
     * text color. tv_vip_validity gets the theme color.
     */
    private fun applyThemeColors(view: View) {
        val themeManager = ThemeManager(requireContext())
        val themeColorInfo = themeManager.getThemeColor()
        val isNightMode = themeManager.isNightMode()
        val themeColor = Color.parseColor(themeColorInfo.primaryColor)
        val themeDarkColor = Color.parseColor(themeColorInfo.primaryDarkColor)
        
        // 应用顶部圆角样式
        DialogStyleUtils.applyTopRoundStyle(view, R.id.root_layout, requireContext(), isNightMode, enableStroke = true)
        
        // 应用内容区域背景色
        val dialogContent = view.findViewById<LinearLayout>(R.id.dialog_content)
        if (dialogContent != null) {
            val backgroundColor = if (isNightMode) {
                Color.parseColor("#121212") // 夜间模式背景色
            } else {
                Color.WHITE // 白天模式背景色
            }
            dialogContent.setBackgroundColor(backgroundColor)
        }
        
        // 应用文字颜色 - 与统一样式保持一致
        val textColor = if (isNightMode) {
            Color.parseColor("#E0E0E0") // 夜间模式主文字色
        } else {
            Color.parseColor("#1C1B1F") // 白天模式文字色
        }
        
        // 应用文字颜色 - 更直接的方法
        dialogContent?.let { content ->
            // 手动查找所有TextView并设置颜色
            val allTextViews = findAllTextViews(content)
            allTextViews.forEach { textView ->
                // tv_vip_validity使用主题色，其他文字使用统一文字色
                if (textView.id == R.id.tv_vip_validity) {
                    textView.setTextColor(themeColor)
                } else if (textView.parent?.parent is MaterialCardView) {
                    // VIP权益区域内的文字使用MaterialCardView的颜色
                    val cardTextColor = if (isNightMode) {
                        Color.parseColor("#E0E0E0") // 夜间模式VIP权益文字色
                    } else {
                        Color.parseColor("#1C1B1F") // 白天模式VIP权益文字色
                    }
                    textView.setTextColor(cardTextColor)
                } else {
                    textView.setTextColor(textColor)
                }
            }
        }
        
        // 应用标题渐变背景 - 适配夜间模式
        val dialogHeader = view.findViewById<LinearLayout>(R.id.dialog_header)
        // Night mode mixes a dark base with 15%, 15% and 10% of the theme colors; day mode runs
        // from a 1.1× brightened theme color through the theme color to the dark variant. 24f is
        // passed on as given.
        dialogHeader?.background = DialogStyleUtils.createGradientDrawable(
            requireContext(),
            if (isNightMode) {
                // 夜间模式下使用更深的渐变色
                val nightBackground = Color.parseColor("#1A1A1A")
                intArrayOf(
                    blendColors(nightBackground, themeColor, 0.15f),
                    blendColors(nightBackground, themeColor, 0.15f),
                    blendColors(nightBackground, themeDarkColor, 0.1f)
                )
            } else {
                // 白天模式使用主题色渐变
                intArrayOf(
                    adjustColorBrightness(themeColor, 1.1f),
                    themeColor,
                    themeDarkColor
                )
            },
            24f
        )
        
        // 应用VIP有效期文字颜色
        val tvVipValidity = view.findViewById<TextView>(R.id.tv_vip_validity)
        tvVipValidity?.setTextColor(themeColor)
        
        // 应用VIP权益卡片样式 - 适配夜间模式
        val vipBenefitsCard = view.findViewById<com.google.android.material.card.MaterialCardView>(R.id.card_vip_benefits)
        vipBenefitsCard?.apply {
            strokeColor = themeColor
            // 背景色适配夜间模式
            setCardBackgroundColor(
                if (isNightMode) {
                    // 夜间模式使用深色半透明背景
                    adjustAlpha(themeColor, 0.1f)
                } else {
                    // 白天模式使用浅色半透明背景
                    adjustAlpha(themeColor, 0.05f)
                }
            )
        }
        
        // 应用VIP权益图标颜色
        val benefitIcons = listOf(
            R.id.iv_benefit_1, R.id.iv_benefit_3, R.id.iv_benefit_4_new, R.id.iv_benefit_5
        )
        // Only these four icon ids are tinted; a missing id is skipped through the safe call.
        benefitIcons.forEach { iconId ->
            view.findViewById<ImageView>(iconId)?.setColorFilter(themeColor)
        }
        
        // 应用购买按钮样式
        btnPurchase.backgroundTintList = ColorStateList.valueOf(themeColor)
        btnPurchase.setTextColor(Color.WHITE)
        
        // 应用复选框样式
        updateCheckboxTheme(themeColor, isNightMode)
        
        // 应用协议提示文字颜色 - 适配夜间模式
        val agreementTextColor = if (isNightMode) {
            Color.parseColor("#B0B0B0") // 夜间模式使用更柔和的灰色
        } else {
            Color.parseColor("#666666") // 白天模式使用灰色
        }
        tvAgreementHint.setTextColor(agreementTextColor)
        
        println("🎨 [VipDialogFragment] 应用主题: 主题色=${String.format("#%06X", 0xFFFFFF and themeColor)}, 夜间模式=$isNightMode")
    }
    
    /**
     * 递归查找所有TextView
     */
    private fun findAllTextViews(view: View): List<TextView> {
        val textViews = mutableListOf<TextView>()
        
        if (view is TextView) {
            textViews.add(view)
        }
        
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val child = view.getChildAt(i)
                textViews.addAll(findAllTextViews(child))
            }
        }
        
        return textViews
    }
    
    /**
     * 混合两种颜色
     */
    private fun blendColors(color1: Int, color2: Int, ratio: Float): Int {
        val inverseRatio = 1f - ratio
        val r = (Color.red(color1) * inverseRatio + Color.red(color2) * ratio).toInt()
        val g = (Color.green(color1) * inverseRatio + Color.green(color2) * ratio).toInt()
        val b = (Color.blue(color1) * inverseRatio + Color.blue(color2) * ratio).toInt()
        return Color.rgb(r.coerceIn(0, 255), g.coerceIn(0, 255), b.coerceIn(0, 255))
    }
    
    /**
     * 调整颜色亮度
     */
    private fun adjustColorBrightness(color: Int, factor: Float): Int {
        val red = (Color.red(color) * factor).toInt().coerceIn(0, 255)
        val green = (Color.green(color) * factor).toInt().coerceIn(0, 255)
        val blue = (Color.blue(color) * factor).toInt().coerceIn(0, 255)
        val alpha = Color.alpha(color)
        return Color.argb(alpha, red, green, blue)
    }
    
    /**
     * 更新复选框主题色适配
     */
    private fun updateCheckboxTheme(themeColor: Int, isNightMode: Boolean) {
        // The checkbox background becomes a 16 dp circle. The stroke width is truncated, e.g. 1.5
        // × density 1 → 1 px.
        val density = requireContext().resources.displayMetrics.density
        val sizePx = (16 * density).toInt() // 16dp直径
        val strokeWidthPx = (1.5f * density).toInt() // 1.5dp边框
        
        // 未勾选状态：透明背景 + 灰色边框
        val uncheckedDrawable = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.TRANSPARENT)
            val strokeColor = if (isNightMode) {
                Color.parseColor("#666666") // 夜间模式灰色边框
            } else {
                requireContext().getColor(R.color.md_theme_light_outline) // 白天模式轮廓色
            }
            setStroke(strokeWidthPx, strokeColor)
            setSize(sizePx, sizePx)
        }
        
        // 勾选状态：主题色背景 + 白色圆点
        val checkedDrawable = LayerDrawable(arrayOf(
            // 背景层：主题色圆形
            GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(themeColor)
                setSize(sizePx, sizePx)
            },
            // 内层：白色圆点
            GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(Color.WHITE)
            }
        )).apply {
            // Insetting the white layer by 4 dp on every side leaves an 8 dp white dot inside a 4
            // dp theme-color ring on the 16 dp circle.
            val padding = (4 * density).toInt()
            setLayerInset(1, padding, padding, padding, padding) // 内层缩小，露出主题色外圈
        }
        
        // 创建状态选择器
        val stateSelector = StateListDrawable().apply {
            // The checked state is added first because a StateListDrawable uses the first matching
            // entry; the empty state set matches everything else.
            addState(intArrayOf(android.R.attr.state_checked), checkedDrawable)
            addState(intArrayOf(), uncheckedDrawable)
        }
        
        cbAgreement.background = stateSelector
    }
    
    /**
     * Runs on every resume, including the first one right after the initial load and each return
     * from an external payment screen.
     */
    override fun onResume() {
        super.onResume()
        
        println("🔄 [VipDialogFragment] onResume - 检查是否需要刷新会员信息")
        
        checkAndRefreshVipStatus()
    }
    
    /**
     * 检查并刷新VIP状态，确保UI与实际状态一致
     */
    private fun checkAndRefreshVipStatus() {
        lifecycleScope.launch {
            try {
                println("🔍 [VipDialogFragment] 开始检查VIP状态...")
                
                // 重新获取用户信息
                val result = userService.refreshUserInfo()
                result.onSuccess { userInfo ->
                    val oldVipStatus = isVipUser
                    val oldExpireDate = vipExpireDate
                    
                    // 更新VIP状态
                    isVipUser = userInfo.vip
                    vipExpireDate = userInfo.vipExpireDate
                    
                    println("👑 [VipDialogFragment] VIP状态检查完成:")
                    println("   - 旧状态: VIP=$oldVipStatus, 到期=$oldExpireDate")
                    println("   - 新状态: VIP=$isVipUser, 到期=$vipExpireDate")
                    
                    // 如果状态有变化，刷新UI
                    if (oldVipStatus != isVipUser || oldExpireDate != vipExpireDate) {
                        println("✅ [VipDialogFragment] VIP状态已变化，更新UI")
                        updateVipStatusUI()
                        
                        // 如果状态变化，通知ProfileFragment同步
                        parentFragmentManager.setFragmentResult(VIP_STATUS_CHANGED_KEY, Bundle().apply {
                            putBoolean("vip_status", isVipUser)
                            putString("vip_expire_date", vipExpireDate)
                        })
                    } else {
                        println("ℹ️ [VipDialogFragment] VIP状态未变化，无需更新UI")
                    }
                }
                result.onFailure { error ->
                    println("⚠️ [VipDialogFragment] 获取用户信息失败: ${error.message}")
                }
            } catch (e: Exception) {
                println("❌ [VipDialogFragment] 检查VIP状态异常: ${e.message}")
            }
        }
    }
    
    /**
     * 为特定套餐启动支付流程
     */
    private suspend fun payForPackage(vipPackage: VipPackage) {
        try {
            println("🛒 [VipDialogFragment] 启动套餐支付: 套餐${vipPackage.id} (${vipPackage.topText}), 支付方式${selectedPaymentMethod}")
            
            // 获取用户ID
            val userInfo = userService.getUserAccountInfo()
            val userId = userInfo?.userId?.toString() ?: run {
                android.widget.Toast.makeText(requireContext(), "无法获取用户信息，请重新登录", android.widget.Toast.LENGTH_SHORT).show()
                return
            }
            
            // 调用服务器端VIP支付接口
            viewModel.createPayment(vipPackage.id, userId.toInt(), selectedPaymentMethod)
            
        } catch (e: Exception) {
            println(" [VipDialogFragment] 获取用户信息失败: ${e.message}")
            android.widget.Toast.makeText(requireContext(), "获取用户信息失败：${e.message}", android.widget.Toast.LENGTH_LONG).show()
        }
    }
}
