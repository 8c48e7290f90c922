/*
 * Shows a dialog that binds a phone number to the stored user account: the user enters an 11-digit
 * number, requests a verification code, enters a 4–6 digit code, ticks the agreement and confirms.
 * onCreate builds the UserPreferences and VerificationCodeService that both network paths use, and
 * onViewCreated wires text and checkbox listeners that keep btnConfirm enabled only while all
 * three input checks pass, then styles the views for day or night mode. handleGetVerificationCode
 * sends the code and runs a 60-second countdown held in countDownTimer. handleConfirmBinding reads
 * the stored user ID, verifies and binds, saves the returned account info, calls onBindingSuccess,
 * optionally merges data through MainActivity, and dismisses. Button taps, agreement links and
 * keyboard focus are handed to PhoneBindingAction, PhoneBindingLinkListener and
 * FocusInputRunnable, each built with this fragment and an integer index.
 */
package com.obvetro.grownup.ui.settings

import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope

import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.UserAccountInfo
import com.obvetro.grownup.data.preferences.UserPreferences
import com.obvetro.grownup.service.VerificationCodeService
import com.obvetro.grownup.ui.MainActivity
import com.obvetro.grownup.ui.theme.ThemeManager
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.TouchAnimationHelper

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * 手机号绑定对话框Fragment
 */
class PhoneBindingDialogFragment : DialogFragment() {
    
    /**
     * These views are internal rather than private, so code in the same module, such as the helper
     * objects built with this fragment, can read them. They are assigned in onViewCreated and must
     * not be touched before it runs.
     */
    internal lateinit var etPhone: EditText
    internal lateinit var etVerificationCode: EditText
    private lateinit var btnGetCode: MaterialButton
    private lateinit var btnCancel: MaterialButton
    internal lateinit var btnConfirm: MaterialButton
    private lateinit var tvHint: TextView
    internal lateinit var cbAgreement: CheckBox
    private lateinit var tvUserAgreement: TextView
    private lateinit var tvPrivacyPolicy: TextView
    
    /**
     * Both are created in onCreate from requireContext(), so they exist before onViewCreated and
     * before any send or bind request runs.
     */
    private lateinit var verificationCodeService: VerificationCodeService
    private lateinit var userPreferences: UserPreferences
    /**
     * Holds at most one running resend countdown. A successful send cancels and replaces it, and
     * onDestroyView cancels it.
     */
    private var countDownTimer: CountDownTimer? = null
    
    /**
     * Receives the phone text that was passed to handleConfirmBinding. It runs once per successful
     * bind, whether or not the account info was saved, and before the optional data merge and
     * dismiss().
     */
    var onBindingSuccess: ((String) -> Unit)? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here in onCreate, before onCreateDialog builds the Dialog, or it
        // has no effect on that dialog.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog)
        userPreferences = UserPreferences(requireContext())
        verificationCodeService = VerificationCodeService(requireContext(), userPreferences)
    }
    
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // 在onCreateDialog中设置窗口属性
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        
        // 设置动画
        dialog.window?.setWindowAnimations(R.style.DialogAnimation)
        
        // The title feature is requested on the new window before the fragment's view is installed
        // as its content, which Window.requestFeature requires.
        return dialog
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_phone_binding, container, false)
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling here stops onTick and onFinish from writing to btnGetCode after the view it
        // belongs to has been destroyed.
        countDownTimer?.cancel()
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 初始化视图
        val phoneInputLayout = view.findViewById<TextInputLayout>(R.id.til_phone)
        etPhone = view.findViewById(R.id.et_phone)
        
        val verificationCodeInputLayout = view.findViewById<TextInputLayout>(R.id.til_verification_code)
        etVerificationCode = view.findViewById(R.id.et_verification_code)
        
        btnGetCode = view.findViewById(R.id.btn_get_code)
        btnCancel = view.findViewById(R.id.btn_cancel)
        btnConfirm = view.findViewById(R.id.btn_confirm)
        tvHint = view.findViewById(R.id.tv_hint)
        cbAgreement = view.findViewById(R.id.cb_agreement)
        tvUserAgreement = view.findViewById(R.id.tv_user_agreement)
        tvPrivacyPolicy = view.findViewById(R.id.tv_privacy_policy)

        // 设置手机号输入监听
        etPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // A null Editable is treated as an empty string, which fails the length check and
                // falls through to updateConfirmButtonState.
                val phone = s?.toString() ?: ""
                
                // 当输入满11位且获取验证码按钮可用时，弹出确认对话框
                if (phone.length == 11 && phone.matches(Regex("^1[3-9]\\d{9}$"))) {
                    // The prompt is shown only while btnGetCode is enabled, so no prompt appears
                    // during "发送中..." or the countdown. The number is checked again inside
                    // handleGetVerificationCode after the user confirms. Example: "12345678901"
                    // has 11 characters but its second digit is 2, so it fails the pattern and no
                    // prompt appears.
                    if (btnGetCode.isEnabled) {
                        // 显示确认对话框
                        AlertDialog.Builder(requireContext())
                            .setTitle("确认手机号码")
                            .setMessage("您确认要向 $phone 发送验证码吗？")
                            .setPositiveButton("确认") { _, _ ->
                                handleGetVerificationCode()
                            }
                            .setNegativeButton("取消", null)
                            .show()
                        // The confirm state is refreshed before this branch returns.
                        updateConfirmButtonState()
                        // The return skips the shared updateConfirmButtonState call below, which
                        // has already run in this branch.
                        return
                    }
                }
                
                // 更新确认按钮状态
                updateConfirmButtonState()
            }
        })
        
        // 设置验证码输入监听
        etVerificationCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Every edit of the code field re-runs the full three-part check, so clearing a
                // digit disables btnConfirm again.
                updateConfirmButtonState()
            }
        })
        
        // 设置按钮事件 - 应用触摸动画
        TouchAnimationHelper.bindTouchListener(btnGetCode, PhoneBindingAction(this, 1))
        // Each button gets a PhoneBindingAction built with this fragment and an index: 1 for
        // btnGetCode, 2 for btnCancel, 0 for btnConfirm. TouchAnimationHelper binds it as the
        // touch listener.
        TouchAnimationHelper.bindTouchListener(btnCancel, PhoneBindingAction(this, 2))
        // 确认前先校验手机号、验证码（4-6位数字）和协议勾选
        TouchAnimationHelper.bindTouchListener(btnConfirm, PhoneBindingAction(this, 0))
        
        // 设置复选框监听，协议选中后绑定手机号按钮显示为主题色
        cbAgreement.setOnCheckedChangeListener { _, isChecked ->
            val themeColor = Color.parseColor(ThemeManager(requireContext()).getThemeColor().primaryColor)
            if (isChecked) {
                btnConfirm.backgroundTintList = ColorStateList.valueOf(themeColor)
            } else {
                btnConfirm.backgroundTintList = ColorStateList.valueOf(android.graphics.Color.parseColor("#E0E0E0"))
            }
            // 同步确认按钮可用状态
            updateConfirmButtonState()
        }
        
        // 设置协议点击事件
        tvUserAgreement.setOnClickListener(PhoneBindingLinkListener(this, 0))
        // Both links share one listener type and are told apart by the index: 0 for the user
        // agreement, 1 for the privacy policy.
        tvPrivacyPolicy.setOnClickListener(PhoneBindingLinkListener(this, 1))
        
        // 应用主题色和UI美化
        val themeManager = ThemeManager(requireContext())
        val themeColor = Color.parseColor(themeManager.getThemeColor().primaryColor)
        val isNightMode = ThemeUtils.isNightModeEnabled(requireContext())
        
        // In day mode the root keeps whatever background the layout defines. Only night mode
        // replaces it.
        if (isNightMode) {
            // 夜间模式下，强制设置布局背景为#1E1E1E, 边框为主题色0.5透明度
            val rootLayout = when (view) {
                is ScrollView -> view.getChildAt(0) as? android.widget.LinearLayout
                is LinearLayout -> view as? LinearLayout
                else -> null
            }
            // If the inflated root is neither a ScrollView nor a LinearLayout, or the ScrollView's
            // first child is not a LinearLayout, rootLayout is null and no background is set.
            rootLayout?.let { layout ->
                val nightModeDrawable = android.graphics.drawable.GradientDrawable().apply {
                    setColor(android.graphics.Color.parseColor("#1E1E1E"))
                    cornerRadius = 16 * requireContext().resources.displayMetrics.density
                    // Sizes are dp converted to pixels with the screen density. At density 3.0 the
                    // corner radius is 48 px and the stroke is 6 px. The stroke uses the theme
                    // color's RGB with alpha 127 of 255, about half opacity.
                    setStroke((2 * requireContext().resources.displayMetrics.density).toInt(), 
                             android.graphics.Color.argb(127, 
                                 android.graphics.Color.red(themeColor),
                                 android.graphics.Color.green(themeColor),
                                 android.graphics.Color.blue(themeColor))) // 主题色边框 0.5透明度
                }
                layout.background = nightModeDrawable
            }
            
            // 设置夜间模式下的文字颜色为灰色#CCCCCC
            applyDarkTextColor(view)
        }
        
        // 设置手机图标为主题色（包括容器颜色）
        if (view is ViewGroup) {
            // The same root view is passed as both rootView and group. rootView only supplies
            // resources for the density, and group is the container being walked.
            tintPhoneIcons(themeColor, view, view)
        }
        
        // 设置输入框样式（圆角矩形背景，聚焦与默认状态边框不同）
        val phoneEditTextDrawable = createInputBackground(view, themeColor, isNightMode)
        // createInputBackground is called twice so each EditText gets its own StateListDrawable
        // instance rather than sharing one drawable between two views.
        val verificationCodeDrawable = createInputBackground(view, themeColor, isNightMode)
        
        etPhone.background = phoneEditTextDrawable
        etVerificationCode.background = verificationCodeDrawable
        
        // 设置输入框文字颜色
        val textColor = if (isNightMode) android.graphics.Color.WHITE else android.graphics.Color.BLACK
        etPhone.setTextColor(textColor)
        etVerificationCode.setTextColor(textColor)
        
        // 设置提示文字颜色
        val hintColor = if (isNightMode) android.graphics.Color.parseColor("#AAAAAA") else android.graphics.Color.parseColor("#999999")
        etPhone.setHintTextColor(hintColor)
        etVerificationCode.setHintTextColor(hintColor)
        
        // 设置输入框内边距
        val horizontalPadding = (16 * view.resources.displayMetrics.density).toInt()
        val verticalPadding = (12 * view.resources.displayMetrics.density).toInt()
        etPhone.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
        etVerificationCode.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
        
        // 设置提示文字颜色（固定绿色 #059669，不随主题变化）
        if (isNightMode) {
            tvHint.setTextColor(android.graphics.Color.parseColor("#81C784"))  // 浅绿色
            // 夜间模式背景
            tvHint.setBackgroundResource(R.drawable.hint_tip_background_night)
        } else {
            tvHint.setTextColor(android.graphics.Color.parseColor("#059669"))  // 绿色
            // 白天模式背景
            tvHint.setBackgroundResource(R.drawable.hint_tip_background)
        }
        
        // 设置手机号输入框的布局样式
        val phoneInputParams = etPhone.layoutParams
        // The width and weight are changed only when the parent is a LinearLayout. Otherwise the
        // layout's own params stay as they are.
        if (phoneInputParams is LinearLayout.LayoutParams) {
            phoneInputParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            phoneInputParams.weight = 0f
            etPhone.layoutParams = phoneInputParams
        }
        
        // 设置验证码输入框的布局样式（自适应宽度）
        val verificationCodeParams = etVerificationCode.layoutParams
        if (verificationCodeParams is LinearLayout.LayoutParams) {
            // Width 0 with weight 1 makes the code field take whatever width its LinearLayout has
            // left after the other children are measured.
            verificationCodeParams.width = 0
            verificationCodeParams.weight = 1f
            etVerificationCode.layoutParams = verificationCodeParams
        }
        
        // The mask drops the alpha byte before formatting. For example, a theme color of
        // 0xFF336699 prints as "#336699".
        println("🎨 [PhoneBindingDialog] 已创建自定义EditText背景，聚焦边框色为主题色: ${String.format("#%06X", 0xFFFFFF and themeColor)}")
        
        // 应用日间/夜间模式颜色
        btnGetCode.backgroundTintList = ColorStateList.valueOf(themeColor)
        if (isNightMode) {
            btnGetCode.setTextColor(android.graphics.Color.WHITE)
        }
        
        btnConfirm.backgroundTintList = ColorStateList.valueOf(themeColor)
        if (isNightMode) {
            btnConfirm.setTextColor(android.graphics.Color.WHITE)
        }
        
        // 取消按钮样式
        val cancelTextColor = if (isNightMode) android.graphics.Color.parseColor("#AAAAAA") else android.graphics.Color.parseColor("#666666")
        btnCancel.setTextColor(cancelTextColor)
        btnCancel.strokeColor = android.content.res.ColorStateList.valueOf(cancelTextColor)
        
        // 协议和隐私政策文字颜色
        tvUserAgreement.setTextColor(themeColor)
        tvPrivacyPolicy.setTextColor(themeColor)
        
        // 协议区域背景色
        val agreementParent = cbAgreement.parent
        if (agreementParent is LinearLayout) {
            if (isNightMode) {
                agreementParent.setBackgroundColor(android.graphics.Color.parseColor("#2A2A2A"))
            } else {
                agreementParent.setBackgroundColor(android.graphics.Color.parseColor("#F9FAFB"))
            }
        }
        
        // 自动聚焦到手机号输入框并显示键盘
        etPhone.requestFocus()
        // requestFocus runs now, and the keyboard work is posted so it runs after the view is
        // attached and laid out. Index 0 selects the phone field's case in FocusInputRunnable.
        etPhone.post(FocusInputRunnable(this, 0))
    }
    
    override fun onStart() {
        super.onStart()
        
        // Window sizing is done here, once the dialog window exists, because a width set from the
        // layout alone would be replaced by the window's default dialog width.
        dialog?.window?.let { window ->
            // 设置对话框宽度为屏幕宽度的95%
            val displayMetrics = resources.displayMetrics
            val screenWidth = displayMetrics.widthPixels
            // Example: a screen 1080 px wide gives (1080 * 0.95).toInt() = 1026 px.
            val dialogWidth = (screenWidth * 0.95).toInt()
            
            window.setLayout(
                dialogWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            
            // 设置背景透明
            window.setBackgroundDrawableResource(android.R.color.transparent)
            
            // 夜间模式：调整背景遮罩透明度为0.8
            val isNightMode = ThemeUtils.isNightModeEnabled(requireContext())
            if (isNightMode) {
                // Only night mode changes the dim amount. Day mode keeps the theme's default.
                window.setDimAmount(0.8f)
            }
        }
        
        Log.d("PhoneBindingDialog", "对话框布局设置完成")
    }
    
    /**
     * 获取验证码
     */
    fun handleGetVerificationCode() {
        val phone = etPhone.text?.toString() ?: ""
        
        // These checks repeat the ones in the text watcher because this method can also be reached
        // through the btnGetCode action, where nothing has validated the number yet.
        if (phone.isEmpty()) {
            Toast.makeText(context, "请输入手机号码", Toast.LENGTH_SHORT).show()
            return
        }
        
        if (!phone.matches(Regex("^1[3-9]\\d{9}$"))) {
            Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_SHORT).show()
            return
        }
        
        // 清除手机号错误提示
        etPhone.error = null
        
        // 禁用按钮并显示发送提示
        btnGetCode.isEnabled = false
        // The button is disabled before the request starts, so repeated taps or the text-watcher
        // prompt cannot start a second send while this one is in flight.
        btnGetCode.text = "发送中..."
        tvHint.visibility = View.VISIBLE
        tvHint.text = "正在发送验证码..."
        
        // The coroutine runs in the fragment's lifecycleScope, so it is cancelled when the
        // fragment is destroyed. Its UI updates run on the main thread.
        lifecycleScope.launch {
            try {
                Log.d("PhoneBindingDialog", "开始发送验证码，手机号: $phone")
                // Sending goes through a call on the VerificationCodeService type itself, while
                // verification in handleConfirmBinding uses the instance built in onCreate.
                val response = VerificationCodeService.sendVerificationCode(phone)
                
                if (response.success) {
                    Log.d("PhoneBindingDialog", "验证码发送成功")
                    // 验证码发送成功
                    tvHint.text = "验证码已发送至 $phone"
                    // 保持显示
                    tvHint.visibility = View.VISIBLE
                    
                    // 开始倒计时
                    countDownTimer?.cancel()
                    // The timer fires once per second for 60 s. The label uses whole seconds by
                    // integer division: 59,998 ms left shows "59秒后重试". onFinish restores the label
                    // and re-enables the button.
                    countDownTimer = object : CountDownTimer(60000, 1000) {
                        override fun onTick(millisUntilFinished: Long) {
                            val seconds = millisUntilFinished / 1000
                            btnGetCode.text = "${seconds}秒后重试"
                            btnGetCode.isEnabled = false
                        }

                        override fun onFinish() {
                            btnGetCode.text = "获取验证码"
                            btnGetCode.isEnabled = true
                        }
                    }.start()
                    
                    Toast.makeText(context, "验证码发送成功", Toast.LENGTH_SHORT).show()
                    
                    // 将焦点移动到验证码输入框并显示键盘
                    etVerificationCode.requestFocus()
                    // Index 1 asks FocusInputRunnable to handle the code field, which received
                    // focus on the line above.
                    etVerificationCode.post(FocusInputRunnable(this@PhoneBindingDialogFragment, 1))
                } else {
                    Log.e("PhoneBindingDialog", "验证码发送失败: ${response.message}")
                    // 验证码发送失败
                    tvHint.text = response.message
                    // On failure the button is re-enabled at once with no countdown, so the user
                    // can retry immediately. tvHint keeps showing the server message.
                    btnGetCode.isEnabled = true
                    btnGetCode.text = "获取验证码"
                    Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Log.e("PhoneBindingDialog", "发送验证码异常", e)
                // Any exception, including one thrown by the send call itself, resets the button
                // the same way as a server failure. The hint shows a fixed message and the toast
                // shows the exception text.
                tvHint.text = "发送失败，请检查网络"
                btnGetCode.isEnabled = true
                btnGetCode.text = "获取验证码"
                Toast.makeText(context, "发送失败: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }
    
    /**
     * 更新确认按钮状态
     */
    internal fun updateConfirmButtonState() {
        val phone = etPhone.text?.toString() ?: ""
        val code = etVerificationCode.text?.toString() ?: ""
        
        // The length test and the regex must both pass. With the pattern anchored, the length test
        // adds nothing the regex does not already require.
        val isPhoneValid = phone.length == 11 && phone.matches(Regex("^1[3-9]\\d{9}$"))
        // Examples: "12345" passes. "123" fails on length, and "12a45" has a valid length but
        // fails the regex.
        val isCodeValid = code.length in 4..6 && code.matches(Regex("^\\d{4,6}$"))
        val isAgreementChecked = cbAgreement.isChecked
        
        // All three conditions must hold. A disabled button is drawn at half opacity below so its
        // state is visible even when the tint does not change.
        btnConfirm.isEnabled = isPhoneValid && isCodeValid && isAgreementChecked
        
        // 更新按钮透明度
        if (btnConfirm.isEnabled) {
            btnConfirm.alpha = 1.0f
        } else {
            btnConfirm.alpha = 0.5f
        }
    }
    
    /**
     * 确认绑定
     */
    internal fun handleConfirmBinding(phone: String, code: String) {
        // phone and code come from the caller and are not checked again here. The method relies on
        // btnConfirm being enabled only when updateConfirmButtonState has accepted them.
        lifecycleScope.launch {
            try {
                // 从UserPreferences中获取当前用户ID
                val userAccountInfo = userPreferences.getUserAccountInfo().first()
                // With no stored account info, no bind request is sent.
                val currentUserId = userAccountInfo?.userId ?: run { // 如果没有用户信息，不发起绑定
                    // Every path that does not finish the bind re-enables btnConfirm and restores
                    // the label "确认绑定", so the user can try again.
                    btnConfirm.isEnabled = true
                    btnConfirm.text = "确认绑定"
                    Toast.makeText(context, "未获取到用户信息，请稍后重试", Toast.LENGTH_SHORT).show()
                    return@launch
                }
                
                Log.d("PhoneBindingDialog", "开始校验验证码并绑定手机号，手机号: $phone, 用户ID: $currentUserId")
                
                // 校验验证码并绑定手机号
                val result = verificationCodeService.verifyAndBindPhone(phone, code, currentUserId)
                
                // Both flags must be true. A response that reports success without bound=true goes
                // to the failure branch and shows result.message.
                if (result.success && result.bound) {
                    Log.d("PhoneBindingDialog", "手机号绑定成功")
                    // 绑定成功

                    // 将服务端返回的最新userInfo保存到本地accountInfo
                    val returnedUserInfo = result.userInfo
                    // This flag only chooses which log line is written. onBindingSuccess is
                    // invoked in both branches below.
                    var accountInfoSaved = false
                    if (returnedUserInfo != null) {
                        try {
                            // 保留本地已有的usedFreeDeepReadTimes
                            val existingAccountInfo = userPreferences.getUserAccountInfo().first()
                            val updatedAccountInfo = UserAccountInfo(
                                userId = returnedUserInfo.id,
                                nickName = returnedUserInfo.nickName ?: "",
                                vip = returnedUserInfo.vip,
                                diamonds = returnedUserInfo.diamonds,
                                freeCount = returnedUserInfo.freeCount,
                                vipExpireDate = returnedUserInfo.vipExpireDate ?: "",
                                headImgUrl = returnedUserInfo.headImgUrl ?: "",
                                createTime = returnedUserInfo.createTime ?: "",
                                deviceId = returnedUserInfo.lastDeviceId,
                                registerUuid = returnedUserInfo.registerUuid,
                                gender = returnedUserInfo.gender,
                                birthday = returnedUserInfo.birthday,
                                phoneNumber = returnedUserInfo.phoneNumber,
                                usedFreeDeepReadTimes = existingAccountInfo?.usedFreeDeepReadTimes ?: 0,
                                label = returnedUserInfo.label
                            )
                            userPreferences.saveUserAccountInfo(updatedAccountInfo)
                            Log.d("PhoneBindingDialog", "✅ 已保存服务端返回的最新accountInfo，phoneNumber=${updatedAccountInfo.phoneNumber}")
                            accountInfoSaved = true
                        } catch (e: Exception) {
                            // A failed save is logged and swallowed, so the bind is still treated
                            // as successful and the dialog still closes.
                            Log.e("PhoneBindingDialog", "❌ 保存accountInfo失败", e)
                        }
                    } else {
                        Log.w("PhoneBindingDialog", "⚠️ 服务端未返回userInfo(obj)，无法更新本地accountInfo")
                    }

                    // 检查是否需要从服务器恢复用户数据
                    val needRecoverData = returnedUserInfo?.migration == true
                    Log.d("PhoneBindingDialog", "migration字段: ${returnedUserInfo?.migration}, 是否需要恢复数据: $needRecoverData")

                    if (accountInfoSaved) {
                        Log.d("PhoneBindingDialog", "✅ accountInfo已保存，通知SettingsDialogFragment刷新")
                        onBindingSuccess?.invoke(phone)
                    } else {
                        Log.w("PhoneBindingDialog", "⚠️ accountInfo未保存，仍然调用回调（可能显示旧数据）")
                        onBindingSuccess?.invoke(phone)
                    }

                    // 如果服务器返回migration=true，需要恢复用户数据
                    if (needRecoverData) {
                        Log.d("PhoneBindingDialog", "🔄 开始从服务器恢复用户数据...")
                        // The merge runs after the callback and before dismiss(), while the
                        // fragment is still attached, because mergeLegacyData calls
                        // requireContext() for its toasts.
                        mergeLegacyData()
                    }

                    // 绑定成功，关闭对话框
                    dismiss()
                } else {
                    Log.e("PhoneBindingDialog", "❌ 手机号绑定失败: ${result.message}")
                    // 绑定失败
                    btnConfirm.isEnabled = true
                    btnConfirm.text = "确认绑定"
                    Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Log.e("PhoneBindingDialog", "绑定手机号异常", e)
                btnConfirm.isEnabled = true
                btnConfirm.text = "确认绑定"
                Toast.makeText(context, "绑定失败: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }
    
    /**
     * 合并历史数据
     */
    private fun mergeLegacyData() {
        try {
            Log.d("PhoneBindingDialog", "🔄 检测到migration=true，准备从服务器恢复并合并用户数据...")
            try {
                // The merge happens only when the host activity is a MainActivity. Any other host
                // gets an error toast and no merge.
                val mainActivity = activity as? MainActivity
                if (mainActivity != null) {
                    Log.d("PhoneBindingDialog", "🚀 通过MainActivity执行数据双向合并...")
                    // The success toast is shown as soon as this call returns without throwing.
                    mainActivity.restoreAndMergeDataFromServer()
                    Log.d("PhoneBindingDialog", "✅ 数据双向合并执行完成")
                    Toast.makeText(requireContext(), "历史数据合并成功", Toast.LENGTH_SHORT).show()
                } else {
                    Log.e("PhoneBindingDialog", "❌ 无法获取MainActivity实例")
                    Toast.makeText(requireContext(), "数据合并失败: 无法获取MainActivity", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Log.e("PhoneBindingDialog", "❌ 数据合并失败", e)
                Toast.makeText(requireContext(), "数据合并失败: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            // The outer catch also covers exceptions thrown inside the inner catch block, such as
            // requireContext() throwing when the fragment is no longer attached, and only logs
            // them.
            Log.e("PhoneBindingDialog", "❌ 初始化数据合并失败", e)
        }
    }
    
    companion object {
        /**
         * 应用夜间模式下的浅色文字颜色
         */
        private fun applyDarkTextColor(view: View) {
            // The walk is depth-first through every ViewGroup under the given view. Each view
            // takes the first branch whose type it matches.
            when (view) {
                is TextView -> {
                    // MaterialButton and EditText are TextView subclasses, so they are excluded
                    // here. Their night colors are set separately in onViewCreated.
                    if (view !is MaterialButton && view !is EditText) {
                        // 检查是否需要设置为浅色（CCCCCC）
                        val text = view.text.toString()
                        // Any plain TextView whose current text contains one of these substrings
                        // turns #CCCCCC. Text set after this walk is not recolored.
                        if (text.contains("绑定手机号") || 
                            text.contains("手机号码") ||
                            text.contains("验证码") ||
                            text.contains("绑定成功后") ||
                            text.contains("同意") ||
                            text.contains("阅读并同意") ||
                            text.contains("同意") ||
                            text.contains("和")) {
                            view.setTextColor(android.graphics.Color.parseColor("#CCCCCC"))
                        }
                    }
                }
                is CheckBox -> {
                    // 协议复选框文字改为浅色
                    view.setTextColor(android.graphics.Color.parseColor("#CCCCCC"))
                }
                is ViewGroup -> {
                    for (i in 0 until view.childCount) {
                        applyDarkTextColor(view.getChildAt(i))
                    }
                }
            }
        }
        
        /**
         * 创建输入框背景
         */
        private fun createInputBackground(view: View, themeColor: Int, isNightMode: Boolean): StateListDrawable {
            // StateListDrawable uses the first entry whose states match. The focused entry must
            // therefore be added before the empty state array, which matches every state.
            val stateListDrawable = StateListDrawable()
            
            if (isNightMode) {
                // 夜间模式：深色背景
                val focusedDrawable = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    setColor(android.graphics.Color.parseColor("#2A2A2A"))
                    cornerRadius = 12 * view.resources.displayMetrics.density
                    // Focused fields get a 2 dp border and unfocused fields a 1 dp border. At
                    // density 2.0 that is 4 px and 2 px. In night mode the focused border is white
                    // rather than the theme color.
                    setStroke((2 * view.resources.displayMetrics.density).toInt(), android.graphics.Color.WHITE)
                }
                
                val defaultDrawable = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    setColor(android.graphics.Color.parseColor("#2A2A2A"))
                    cornerRadius = 12 * view.resources.displayMetrics.density
                    setStroke((1 * view.resources.displayMetrics.density).toInt(), android.graphics.Color.parseColor("#555555"))
                }
                
                stateListDrawable.addState(intArrayOf(android.R.attr.state_focused), focusedDrawable)
                stateListDrawable.addState(intArrayOf(), defaultDrawable)
                
                return stateListDrawable
            } else {
                // 日间模式：浅色背景
                val focusedDrawable = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    setColor(android.graphics.Color.parseColor("#F8F9FA"))
                    cornerRadius = 12 * view.resources.displayMetrics.density
                    // In day mode only the focused border carries the theme color. The unfocused
                    // border is a fixed gray.
                    setStroke((2 * view.resources.displayMetrics.density).toInt(), themeColor)
                }
                
                val defaultDrawable = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    setColor(android.graphics.Color.parseColor("#F8F9FA"))
                    cornerRadius = 12 * view.resources.displayMetrics.density
                    setStroke((1 * view.resources.displayMetrics.density).toInt(), android.graphics.Color.parseColor("#E5E7EB"))
                }
                
                stateListDrawable.addState(intArrayOf(android.R.attr.state_focused), focusedDrawable)
                stateListDrawable.addState(intArrayOf(), defaultDrawable)
                
                return stateListDrawable
            }
        }
        
        /**
         * 递归遍历子View，将phone图标设置为主题色；找到后不再处理同一容器内的其余子View
         */
        private fun tintPhoneIcons(themeColor: Int, rootView: View, group: ViewGroup) {
            // Children are walked in order. A direct ImageView child that matches is tinted, and
            // the return ends only this call. A parent call that recursed here goes on with its
            // remaining children.
            for (i in 0 until group.childCount) {
                val child = group.getChildAt(i)
                if (child is ImageView && child.drawable != null) {
                    // 检查是否是手机图标（通过layout_width判断是否是48dp）
                    val layoutParams = child.layoutParams
                    // The width is compared against two roundings of 48 dp because params may hold
                    // either one. At density 2.75, density.toInt() * 48 = 96 and (48 *
                    // 2.75).toInt() = 132. An ImageView matching neither is skipped, and so is one
                    // with a null drawable.
                    if (layoutParams.width != rootView.resources.displayMetrics.density.toInt() * 48 &&
                        layoutParams.width != (48 * rootView.resources.displayMetrics.density).toInt()) {
                        continue
                    }
                    // 设置图标为主题色
                    child.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN)
                    
                    // 设置容器背景为主题色的浅色圆形
                    val gradientDrawable = GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        // 使用主题色的浅色版本作为背景
                        val lightColor = android.graphics.Color.argb(51, 
                            android.graphics.Color.red(themeColor),
                            android.graphics.Color.green(themeColor),
                            android.graphics.Color.blue(themeColor))
                        setColor(lightColor)
                    }
                    child.background = gradientDrawable
                    println("🎨 [PhoneBindingDialog] 已更新手机图标颜色为主题色")
                    return
                }
                
                // 如果是ViewGroup，递归处理其子View
                if (child is ViewGroup) {
                    tintPhoneIcons(themeColor, rootView, child)
                }
            }
        }
    }
}
