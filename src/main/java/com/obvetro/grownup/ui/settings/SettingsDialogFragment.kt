/*
 * Shows the settings screen as a dialog anchored to the bottom of the window, with rows for
 * profile, VIP, theme, phone binding, app version, legal pages, contact and account deletion.
 * onViewCreated builds the services, finds the rows, binds each row to a SettingsItemClickListener
 * with its own integer, and recolors the header, list text and icons for day or night mode. Phone
 * and WeChat status come from UserPreferences.userAccountInfo and the "user_settings"
 * SharedPreferences. They are read once on view creation and on each resume, and again whenever
 * the account flow emits. VIP status is derived from UserService's cached account and its expiry
 * date, while deletion, unbinding, sync and the nested dialogs each run in lifecycleScope and
 * report their outcome through toasts.
 */
package com.obvetro.grownup.ui.settings

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope

import com.obvetro.grownup.R
import com.obvetro.grownup.data.preferences.UserPreferences
import com.obvetro.grownup.service.UserService
import com.obvetro.grownup.ui.MainActivity
import com.obvetro.grownup.ui.profile.EditProfileDialogFragment
import com.obvetro.grownup.ui.theme.ThemeManager
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.DialogStyleUtils
import com.obvetro.grownup.utils.TouchAnimationHelper

import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * All view and service fields are lateinit and assigned in onViewCreated. Any method here that
 * touches them, including the coroutines started from onResume, must run after the view is
 * created, or it throws UninitializedPropertyAccessException.
 */
class SettingsDialogFragment : DialogFragment() {

    // 视图引用
    private lateinit var layoutEditProfile: LinearLayout
    private lateinit var layoutVipCenter: LinearLayout
    private lateinit var layoutThemeSettings: LinearLayout
    private lateinit var layoutBindWechat: LinearLayout
    private lateinit var layoutBindPhone: LinearLayout

    private lateinit var layoutSyncData: LinearLayout
    private lateinit var layoutAppVersion: LinearLayout
    private lateinit var layoutUserAgreement: LinearLayout
    private lateinit var layoutPrivacyPolicy: LinearLayout
    private lateinit var layoutRecordInfo: LinearLayout
    private lateinit var layoutContactService: LinearLayout
    private lateinit var layoutDeleteAccount: LinearLayout

    /**
     * Typed as a plain View because only its touch binding is used; it is bound with
     * SettingsItemClickListener number 2.
     */
    private lateinit var btnClose: View
    private lateinit var tvVipStatus: TextView
    private lateinit var tvThemeStatus: TextView
    /**
     * These two status labels and themeManager are internal rather than private, so other classes
     * in the same module can read or update them directly.
     */
    internal lateinit var tvWechatStatus: TextView
    internal lateinit var tvPhoneStatus: TextView
    private lateinit var tvPhoneDescription: TextView

    private lateinit var tvAppVersion: TextView

    // 服务
    private lateinit var userService: UserService
    /**
     * Supplies the account flow read by both the one-shot binding load and the live collector;
     * userService is constructed with this same instance.
     */
    private lateinit var userPreferences: UserPreferences
    internal lateinit var themeManager: ThemeManager
    
    companion object {
        /**
         * Returns false at once for null or empty input. Otherwise every "+86" in the string is
         * removed and surrounding whitespace trimmed, and the rest must be exactly 11 characters:
         * a 1, then a digit 3–9, then nine more digits. Example: "+86 13812345678" becomes
         * "13812345678" and passes, while "12812345678" fails on its second digit.
         */
        private fun isValidPhoneNumber(phoneNumber: String?): Boolean {
            if (phoneNumber.isNullOrEmpty()) return false
            val cleaned = phoneNumber.replace("+86", "").trim()
            if (cleaned.length != 11) return false
            return cleaned.matches(Regex("^1[3-9]\\d{9}$"))
        }
        
        /**
         * Mixes each channel linearly, where ratio 0 gives color1 and ratio 1 gives color2. With
         * ratio 0.15, color1 (26,26,26) and color2 (255,0,0), red is 26×0.85 + 255×0.15 = 60.35 →
         * 60, and green and blue are 22.1 → 22, giving rgb(60,22,22). Alpha is dropped, and the
         * clamp keeps ratios outside 0..1 from producing channels beyond 0–255.
         */
        private fun blendColors(ratio: Float, color1: Int, color2: Int): Int {
            val inverse = 1f - ratio
            val r = (Color.red(color1) * inverse + Color.red(color2) * ratio).toInt()
            val g = (Color.green(color1) * inverse + Color.green(color2) * ratio).toInt()
            val b = (Color.blue(color1) * inverse + Color.blue(color2) * ratio).toInt()
            return Color.rgb(r.coerceIn(0, 255), g.coerceIn(0, 255), b.coerceIn(0, 255))
        }
        
        /**
         * Checks only the group's direct children, in order, and returns the first ImageView. An
         * icon nested inside an inner layout is not found, and the null result turns the callers'
         * ?.alpha and ?.let calls into no-ops.
         */
        private fun findFirstImageView(group: android.view.ViewGroup): ImageView? {
            for (i in 0 until group.childCount) {
                val child = group.getChildAt(i)
                if (child is ImageView) return child
            }
            return null
        }
    }
    
    /**
     * 加载用户绑定状态（微信和手机号）
     */
    internal fun loadUserBindingStatus() {
        // Runs in the fragment's lifecycleScope, so this coroutine is cancelled when the fragment
        // is destroyed, not when its view is.
        lifecycleScope.launch {
            try {
                // 从 UserPreferences 获取 phoneNumber
                var phoneNumber: String? = null
                
                // first() takes one value from the flow and stops collecting. A null account
                // leaves phoneNumber null, which falls into the unbound branch.
                val accountInfo = userPreferences.userAccountInfo.first()
                phoneNumber = accountInfo?.phoneNumber
                
                // 从 SharedPreferences 读取微信绑定状态
                val prefs = requireContext().getSharedPreferences("user_settings", Context.MODE_PRIVATE)
                // The WeChat state comes only from this local flag, and a missing key counts as
                // unbound.
                val isWechatBound = prefs.getBoolean("wechat_bound", false)
                
                // 更新微信绑定状态
                tvWechatStatus.text = if (isWechatBound) "已绑定" else "未绑定"
                
                // 更新手机号绑定状态
                if (!phoneNumber.isNullOrEmpty() && isValidPhoneNumber(phoneNumber)) {
                    // The number has already passed isValidPhoneNumber, so after the same cleaning
                    // it is 11 characters long. It is then masked to its first three and last four
                    // digits: "13812345678" shows as "138****5678".
                    val cleanedPhone = phoneNumber.replace("+86", "").trim()
                    val displayText = if (cleanedPhone.length >= 11) {
                        val prefix = cleanedPhone.substring(0, 3)
                        val suffix = cleanedPhone.substring(cleanedPhone.length - 4)
                        "$prefix****$suffix"
                    } else {
                        "已绑定"
                    }
                    tvPhoneStatus.text = displayText
                    tvPhoneDescription.text = "已绑定"
                    Log.d("SettingsDialogFragment", "✅ 显示手机号绑定状态: $displayText (数据源: accountInfo.phoneNumber=$phoneNumber)")
                } else {
                    tvPhoneStatus.text = "未绑定"
                    tvPhoneDescription.text = "绑定后可通过短信验证登录"
                    Log.d("SettingsDialogFragment", "❌ accountInfo.phoneNumber 为空或无效，显示未绑定状态")
                }
                
                Log.d("SettingsDialogFragment", "✅ 绑定状态检查完成 - 微信: $isWechatBound, accountInfo.phoneNumber: $phoneNumber")
            } catch (e: Exception) {
                // Only the phone labels are reset on failure; the WeChat label keeps whatever it
                // showed before.
                Log.e("SettingsDialogFragment", "❌ 加载用户绑定状态失败", e)
                // 设置默认状态
                tvPhoneStatus.text = "未绑定"
                tvPhoneDescription.text = "绑定后可通过短信验证登录"
            }
        }
    }
    
    /**
     * 显示手机号绑定对话框
     */
    internal fun showPhoneBindingDialog() {
        try {
            // The ChoiceCallback built with this fragment and 1 is assigned as onBindingSuccess
            // before show(), so it is in place before the binding dialog appears.
            val dialog = PhoneBindingDialogFragment().apply {
                // 绑定成功后刷新状态并通知ProfileFragment
                onBindingSuccess = ChoiceCallback(this@SettingsDialogFragment, 1)
            }
            // Shown through parentFragmentManager, so the binding dialog sits beside this dialog
            // in the same manager rather than as its child.
            dialog.show(parentFragmentManager, "PhoneBindingDialog")
            Log.d("SettingsDialogFragment", "📱 手机号绑定对话框已显示")
        } catch (e: Exception) {
            // Failures while creating or showing the dialog are logged, then reported in a toast
            // carrying the exception's message.
            Log.e("SettingsDialogFragment", "❌ 显示手机绑定对话框失败", e)
            showToast("打开绑定页面失败: ${e.message}")
        }
    }
    
    /**
     * Short toast on the fragment's current context. Every toast in this class goes through this
     * method.
     */
    internal fun showToast(message: String) {
        android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show()
    }
    
    /**
     * 应用底部弹出样式布局参数
     */
    private fun applyBottomSheetLayout() {
        // Does nothing until the dialog exists. The window is made full width and exactly as tall
        // as the screen's current height in pixels. Because heightPixels changes with orientation,
        // this method is re-run from both onStart and onConfigurationChanged.
        dialog?.window?.let { window ->
            val screenHeight = requireContext().resources.displayMetrics.heightPixels
            
            // 设置弹窗高度为屏幕高度
            window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                screenHeight
            )
            
            // 设置Gravity为BOTTOM，让弹窗从底部弹出
            window.setGravity(Gravity.BOTTOM)
            
            // 再次设置透明背景
            window.setBackgroundDrawableResource(android.R.color.transparent)
            
            Log.d("SettingsDialogFragment", "✅ 设置弹窗已设置为底部弹出样式，高度: $screenHeight")
        }
    }
    
    // 屏幕方向变化监听
    override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
        // Called when the configuration changes without the fragment being recreated. The window
        // size is recomputed so the sheet matches the new screen height.
        super.onConfigurationChanged(newConfig)
        Log.d("SettingsDialogFragment", "屏幕方向改变: ${if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) "横屏" else "竖屏"}")
        
        // 重新应用底部弹出布局
        applyBottomSheetLayout()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // setStyle must run before onCreateDialog builds the dialog, which is why it is called in
        // onCreate; the dialog below is then built with BottomSheetDialogStyle.
        super.onCreate(savedInstanceState)
        // 设置对话框样式为底部弹出
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)
    }
    
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // 设置对话框背景透明，以便显示圆角效果
        dialog.window?.apply {
            // requestFeature has to be called before the dialog's content view is set, which
            // happens only after this method returns.
            requestFeature(Window.FEATURE_NO_TITLE)
            setWindowAnimations(R.style.DialogAnimation)
            setBackgroundDrawableResource(android.R.color.transparent)
            // Drawing system bar backgrounds and clearing translucent navigation lets the window
            // color the navigation bar area itself, instead of drawing behind a translucent bar.
            addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because DialogFragment installs the returned view as the dialog's
        // content itself.
        return inflater.inflate(R.layout.dialog_settings, container, false)
    }


    
    override fun onResume() {
        // Combined with the call in onViewCreated, opening the dialog loads binding status twice.
        // It loads again each time the host resumes, for example after returning from another
        // activity.
        super.onResume()
        // 每次Fragment恢复时重新加载绑定状态
        loadUserBindingStatus()
        Log.d("SettingsDialogFragment", "onResume: 重新加载绑定状态")
    }
    
    override fun onStart() {
        // Runs after super.onStart, which shows the dialog, so the size and gravity are applied to
        // the window that is actually shown.
        super.onStart()
        // 应用底部弹出样式布局参数
        applyBottomSheetLayout()
    }

    /**
     * Services are created first because the listener registration, VIP load and binding load
     * below all use them. The lookups must come before the bindings and status loads, since those
     * touch the fields.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // 初始化服务
        userPreferences = UserPreferences(requireContext())
        // userService shares the userPreferences instance created on the line above.
        userService = UserService(requireContext(), userPreferences)
        themeManager = ThemeManager(requireContext())
        
        // 全局监听VIP状态变更
        // VIP状态变更后重新读取（SettingsVipStatusListener）
        parentFragmentManager.setFragmentResultListener("vip_status_changed", viewLifecycleOwner, SettingsVipStatusListener(this))
        // The listener is tied to viewLifecycleOwner, so it only receives results while the view
        // is at least started and is removed when the view is destroyed. Results set under
        // "vip_status_changed" on the parent manager reach it.
        Log.d("SettingsDialogFragment", "✅ [SettingsDialog] VIP状态监听器已注册")

        // 初始化视图
        layoutEditProfile = view.findViewById(R.id.layout_edit_profile)
        // Each id must exist in dialog_settings. A lookup that returns null fails at the
        // assignment, because these fields are non-null.
        layoutVipCenter = view.findViewById(R.id.layout_vip_center)
        layoutThemeSettings = view.findViewById(R.id.layout_theme_settings)
        layoutBindWechat = view.findViewById(R.id.layout_bind_wechat)
        layoutBindPhone = view.findViewById(R.id.layout_bind_phone)

        layoutSyncData = view.findViewById(R.id.layout_sync_data)
        layoutAppVersion = view.findViewById(R.id.layout_app_version)
        layoutUserAgreement = view.findViewById(R.id.layout_user_agreement)
        layoutPrivacyPolicy = view.findViewById(R.id.layout_privacy_policy)
        layoutRecordInfo = view.findViewById(R.id.layout_record_info)
        layoutContactService = view.findViewById(R.id.layout_contact_service)
        layoutDeleteAccount = view.findViewById(R.id.layout_delete_account)

        btnClose = view.findViewById(R.id.btn_close)
        tvVipStatus = view.findViewById(R.id.tv_vip_status)
        tvThemeStatus = view.findViewById(R.id.tv_theme_status)
        tvWechatStatus = view.findViewById(R.id.tv_wechat_status)
        tvPhoneStatus = view.findViewById(R.id.tv_phone_status)
        tvPhoneDescription = view.findViewById(R.id.tv_phone_description)
        tvAppVersion = view.findViewById(R.id.tv_app_version)

        // 为所有可点击项添加统一的触摸动画效果
        TouchAnimationHelper.bindTouchListener(btnClose, SettingsItemClickListener(this, 2))
        // Every row goes through TouchAnimationHelper, including the WeChat and sync rows that are
        // hidden further down. SettingsItemClickListener holds each row's action.
        TouchAnimationHelper.bindTouchListener(layoutEditProfile, SettingsItemClickListener(this, 0))
        // The integers passed to SettingsItemClickListener select each row's action. They are not
        // in row order, and 0 through 12 are all taken, so a new row needs a number not used here.
        TouchAnimationHelper.bindTouchListener(layoutVipCenter, SettingsItemClickListener(this, 9))
        TouchAnimationHelper.bindTouchListener(layoutThemeSettings, SettingsItemClickListener(this, 10))
        TouchAnimationHelper.bindTouchListener(layoutBindWechat, SettingsItemClickListener(this, 11))
        TouchAnimationHelper.bindTouchListener(layoutBindPhone, SettingsItemClickListener(this, 12))

        TouchAnimationHelper.bindTouchListener(layoutSyncData, SettingsItemClickListener(this, 1))
        
        // 版本号项点击显示关于弹窗
        TouchAnimationHelper.bindTouchListener(layoutAppVersion, SettingsItemClickListener(this, 3))
        TouchAnimationHelper.bindTouchListener(layoutUserAgreement, SettingsItemClickListener(this, 4))
        TouchAnimationHelper.bindTouchListener(layoutPrivacyPolicy, SettingsItemClickListener(this, 5))
        TouchAnimationHelper.bindTouchListener(layoutRecordInfo, SettingsItemClickListener(this, 6))
        TouchAnimationHelper.bindTouchListener(layoutContactService, SettingsItemClickListener(this, 7))
        // 注销账户先确认（SettingsConfirmListener 0）
        TouchAnimationHelper.bindTouchListener(layoutDeleteAccount, SettingsItemClickListener(this, 8))

        // 判断VIP会员状态（含过期判断）
        loadVipStatus()

        // 获取当前主题信息并显示
        val currentThemeColor = themeManager.getThemeColor()
        // currentMode is only logged; the label shows just the theme color's name.
        val currentMode = if (themeManager.isFollowSystem()) "跟随系统" else if (themeManager.isNightMode()) "夜间" else "日间"
        
        // 显示主题名称
        tvThemeStatus.text = currentThemeColor.name
        Log.d("SettingsDialogFragment", "当前主题: ${currentThemeColor.name}，模式: $currentMode")

        // 加载绑定状态
        loadUserBindingStatus()

        // 显示实际的应用版本
        try {
            // Flag 0 requests no extra package data. The fallback label is shown only when the
            // package lookup throws NameNotFoundException.
            val packageInfo = requireContext().packageManager.getPackageInfo(requireContext().packageName, 0)
            val versionName = packageInfo.versionName
            tvAppVersion.text = "v$versionName"
            Log.d("SettingsDialogFragment", "应用版本: ${packageInfo.versionName}")
        } catch (e: PackageManager.NameNotFoundException) {
            tvAppVersion.text = "v1.0.0" // 备用版本号
            Log.e("SettingsDialogFragment", "获取应用版本失败", e)
        }

        // 添加账户信息监听器：当accountInfo变化时，立即更新UI
        viewLifecycleOwner.lifecycleScope.launch {
            // Collected in the view's lifecycleScope, so collection stops when the view is
            // destroyed. Each new account value the flow emits reruns the same WeChat and phone
            // logic as loadUserBindingStatus, without waiting for onResume.
            userPreferences.userAccountInfo.collect { accountInfo ->
                val phoneNumber = accountInfo?.phoneNumber
                Log.d("SettingsDialogFragment", "📱 [AccountInfoListener] accountInfo发生变化，phoneNumber=$phoneNumber")
                
                // 从 SharedPreferences 读取微信绑定状态
                val prefs = requireContext().getSharedPreferences("user_settings", Context.MODE_PRIVATE)
                val isWechatBound = prefs.getBoolean("wechat_bound", false)
                tvWechatStatus.text = if (isWechatBound) "已绑定" else "未绑定"
                
                // 更新手机号绑定状态
                if (!phoneNumber.isNullOrEmpty() && isValidPhoneNumber(phoneNumber)) {
                    // Same cleaning and masking as in loadUserBindingStatus: "+86 13812345678"
                    // ends up as "138****5678".
                    val cleanedPhone = phoneNumber.replace("+86", "").trim()
                    val displayText = if (cleanedPhone.length >= 11) {
                        val prefix = cleanedPhone.substring(0, 3)
                        val suffix = cleanedPhone.substring(cleanedPhone.length - 4)
                        "$prefix****$suffix"
                    } else {
                        "已绑定"
                    }
                    tvPhoneStatus.text = displayText
                    tvPhoneDescription.text = "已绑定"
                    Log.d("SettingsDialogFragment", "✅ [AccountInfoListener] 显示手机号绑定状态: $displayText")
                } else {
                    tvPhoneStatus.text = "未绑定"
                    tvPhoneDescription.text = "绑定后可通过短信验证登录"
                    Log.d("SettingsDialogFragment", "❌ [AccountInfoListener] accountInfo.phoneNumber 为空或无效，显示未绑定状态")
                }
            }
        }
        Log.d("SettingsDialogFragment", "✅ [SettingsDialog] accountInfo监听器已注册")


        // 隐藏微信和账号同步功能
        layoutBindWechat.visibility = View.GONE
        // Both rows are hidden after their touch bindings are set, so their actions exist but
        // can't be reached from the screen. They still receive the night-mode text and icon
        // styling below.
        layoutSyncData.visibility = View.GONE
        
        // 获取主题颜色和模式
        val isNightMode = themeManager.isNightMode()
        val primaryColor = ThemeUtils.getPrimaryColor(requireContext())
        val primaryDarkColor = ThemeUtils.getPrimaryDarkColor(requireContext())
        
        // 修改头部背景为浅一点的渐变色
        val headerBackground = view.findViewById<View>(R.id.header_background)
        headerBackground?.let {
            // In night mode, the first two stops mix the dark base 15% toward the primary color,
            // and the last stop mixes it 10% toward the dark primary. In day mode, the stops are a
            // brightened primary, then the primary, then the dark primary.
            val headerColors = if (isNightMode) {
                // 黑暗模式：使用深灰色混合主题色
                val darkBase = Color.parseColor("#1A1A1A")
                val blendedPrimary = blendColors(0.15f, darkBase, primaryColor)
                val blendedDark = blendColors(0.1f, darkBase, primaryDarkColor)
                intArrayOf(blendedPrimary, blendedPrimary, blendedDark)
            } else {
                // 白天模式：使用更浅的渐变色（提高亮度）
                val lighterPrimary = Color.rgb(
                    (Color.red(primaryColor) * 1.1f).toInt().coerceIn(0, 255),
                    (Color.green(primaryColor) * 1.1f).toInt().coerceIn(0, 255),
                    (Color.blue(primaryColor) * 1.1f).toInt().coerceIn(0, 255)
                )
                // Brightening multiplies each channel by 1.1 and clamps the result. For example,
                // 200 becomes 220 and 240 becomes 255, while 0 stays 0, so empty channels never
                // gain any light.
                intArrayOf(lighterPrimary, primaryColor, primaryDarkColor)
            }
            // Replaces whatever background the header had in the layout, and only runs if the
            // header view was found.
            headerBackground.background = DialogStyleUtils.createGradientDrawable(
                requireContext(),
                headerColors,
                24f
            )
        }
        
        // 设置ScrollView背景色
        val scrollView = view.findViewById<androidx.core.widget.NestedScrollView>(R.id.settings_scroll_view)
        // If the layout lacks this NestedScrollView, the ?. call skips the color.
        scrollView?.setBackgroundColor(if (isNightMode) Color.parseColor("#1E1E1E") else Color.WHITE)

        // 修改列表项字体颜色（夜间模式下使用浅色字体）
        if (isNightMode) {
            val textColorPrimary = Color.parseColor("#E0E0E0") // 黑暗模式：浅色主文字
            val textColorSecondary = Color.parseColor("#B0B0B0") // 黑暗模式：浅色次文字
            // textSize is in pixels, so the threshold is 16sp converted with scaledDensity. With
            // scaledDensity 3.0 the threshold is 48px: a 16sp title (48px) gets the primary color
            // and a 14sp subtitle (42px) gets the secondary color.
            val sizeTitle = 16 * resources.displayMetrics.scaledDensity
            // layoutDeleteAccount is not in this list, so its texts keep their layout colors in
            // night mode.
            val allLists = listOf(
                layoutEditProfile, layoutVipCenter, layoutThemeSettings,
                layoutBindWechat, layoutBindPhone, layoutSyncData, layoutAppVersion,
                layoutUserAgreement, layoutPrivacyPolicy, layoutRecordInfo, layoutContactService
            )
            // Only two levels are scanned: TextViews directly in a row, and TextViews inside a
            // LinearLayout that is directly in the row. Deeper views and other container types are
            // left alone.
            for (list in allLists) {
                for (i in 0 until list.childCount) {
                    val child = list.getChildAt(i)
                    if (child is TextView) {
                        if (child.textSize >= sizeTitle) {
                            child.setTextColor(textColorPrimary)
                        } else {
                            child.setTextColor(textColorSecondary)
                        }
                    } else if (child is LinearLayout) {
                        for (j in 0 until child.childCount) {
                            val subChild = child.getChildAt(j)
                            if (subChild is TextView) {
                                if (subChild.textSize >= sizeTitle) {
                                    subChild.setTextColor(textColorPrimary)
                                } else {
                                    subChild.setTextColor(textColorSecondary)
                                }
                            }
                        }
                    }
                }
            }
        }
        
        // 修改图标透明度
        if (isNightMode) {
            // Only the first direct ImageView of each row is dimmed, and day mode sets each of
            // those icons back to full opacity.
            findFirstImageView(layoutVipCenter)?.alpha = 0.85f
            findFirstImageView(layoutEditProfile)?.alpha = 0.85f
            findFirstImageView(layoutThemeSettings)?.alpha = 0.85f
            findFirstImageView(layoutBindWechat)?.alpha = 0.85f
            findFirstImageView(layoutBindPhone)?.alpha = 0.85f
            findFirstImageView(layoutSyncData)?.alpha = 0.85f
            findFirstImageView(layoutAppVersion)?.alpha = 0.85f
            findFirstImageView(layoutUserAgreement)?.alpha = 0.85f
            findFirstImageView(layoutPrivacyPolicy)?.alpha = 0.85f
            findFirstImageView(layoutRecordInfo)?.alpha = 0.85f
            findFirstImageView(layoutContactService)?.alpha = 0.85f
            findFirstImageView(layoutDeleteAccount)?.alpha = 0.85f
        } else {
            findFirstImageView(layoutVipCenter)?.alpha = 1.0f
            findFirstImageView(layoutEditProfile)?.alpha = 1.0f
            findFirstImageView(layoutThemeSettings)?.alpha = 1.0f
            findFirstImageView(layoutBindWechat)?.alpha = 1.0f
            findFirstImageView(layoutBindPhone)?.alpha = 1.0f
            findFirstImageView(layoutSyncData)?.alpha = 1.0f
            findFirstImageView(layoutAppVersion)?.alpha = 1.0f
            findFirstImageView(layoutUserAgreement)?.alpha = 1.0f
            findFirstImageView(layoutPrivacyPolicy)?.alpha = 1.0f
            findFirstImageView(layoutRecordInfo)?.alpha = 1.0f
            findFirstImageView(layoutContactService)?.alpha = 1.0f
            findFirstImageView(layoutDeleteAccount)?.alpha = 1.0f
        }
        
        // 特殊处理VIP会员图标和文字颜色
        val vipGoldColor = Color.parseColor("#FFD700") // 金色高亮色
        // Runs after the alpha blocks, so it overrides the VIP icon's alpha set there and also
        // sets its tint. Night mode clears any color filter, while day mode tints the icon orange
        // with SRC_IN, which keeps the icon's shape and replaces its colors.
        if (isNightMode) {
            // 黑暗模式：移除图标着色
            findFirstImageView(layoutVipCenter)?.let {
                it.alpha = 0.85f
                it.clearColorFilter()
            }
            // VIP文字为金色高亮色
            tvVipStatus.setTextColor(vipGoldColor)
        } else {
            // 白天模式：橙色图标
            findFirstImageView(layoutVipCenter)?.let {
                it.alpha = 1.0f
                it.setColorFilter(Color.parseColor("#FF9800"), PorterDuff.Mode.SRC_IN)
            }
            // VIP文字为橙色
            tvVipStatus.setTextColor(Color.parseColor("#FF9800"))
        }
        
        Log.d("SettingsDialogFragment", "已为VIP图标和文字${if (isNightMode) "恢复金色 (#FFD700)" else "应用橙色 (#FF9800)"}")

        // 使用统一的主题应用工具类
        com.obvetro.grownup.ui.theme.ThemeUtils.applyThemeToFragment(this)
    }

    /**
     * 判断VIP会员状态（含过期判断）：打开时，以及收到 "vip_status_changed" 时（SettingsVipStatusListener）
     */
    fun loadVipStatus() {
        // Reads the account cached by UserService. The label shows "已开通" only when vip is true, an
        // expiry date is present, the date parses as yyyy-MM-dd, and the start of that day lies in
        // the future.
        lifecycleScope.launch {
            try {
                val cachedUserInfo = userService.getUserAccountInfo()
                if (cachedUserInfo != null) {
                    var isVip = cachedUserInfo.vip
                    val expireDate = cachedUserInfo.vipExpireDate
                    // 过期判断
                    if (isVip && expireDate.isNotEmpty()) {
                        try {
                            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                            expireDate.let {
                            val date = sdf.parse(expireDate)
                            // The parsed date is midnight at the start of the expiry day in the
                            // default time zone, so on the expiry day itself the membership
                            // already counts as expired. A null parse result is treated as 0 and
                            // therefore as expired.
                            isVip = (date?.time ?: 0L) > System.currentTimeMillis()
                            }
                        } catch (e: Exception) {
                            // Any parse error, including a date written in another format, counts
                            // as not VIP.
                            isVip = false
                        }
                    } else {
                        // vip false, or vip true with an empty expiry date, both count as not VIP.
                        isVip = false
                    }
                    if (isVip) {
                        tvVipStatus.text = "已开通"
                        Log.d("SettingsDialogFragment", "VIP状态: 已开通，到期时间: ${cachedUserInfo.vipExpireDate}")
                    } else {
                        tvVipStatus.text = "开通"
                        Log.d("SettingsDialogFragment", "VIP状态: 未开通")
                    }
                } else {
                    tvVipStatus.text = "开通"
                    Log.d("SettingsDialogFragment", "VIP状态: 未开通")
                }
            } catch (e: Exception) {
                // A failure while reading the account also falls back to the not-VIP label.
                tvVipStatus.text = "开通"
                Log.e("SettingsDialogFragment", "加载VIP状态失败: ${e.message}")
            }
        }
    }

    internal fun handleDataSync() {
        // The success toast is shown once restoreAndMergeDataFromServer returns. A failure toast
        // appears only if the host is not MainActivity or an exception reaches the catch.
        lifecycleScope.launch {
            try {
                Log.d("SettingsDialogFragment", "🔄 开始执行数据同步...")
                showToast("正在同步数据...")
                
                // 直接获取MainActivity实例并调用方法
                val mainActivity = activity as? MainActivity
                if (mainActivity != null) {
                    Log.d("SettingsDialogFragment", "🚀 通过MainActivity执行数据双向合并...")
                    mainActivity.restoreAndMergeDataFromServer()
                    
                    Log.d("SettingsDialogFragment", "✅ 数据同步执行完成")
                    showToast("数据同步成功")
                } else {
                    Log.e("SettingsDialogFragment", "❌ 无法获取MainActivity实例")
                    showToast("数据同步失败: 无法获取MainActivity")
                }
                
            } catch (e: Exception) {
                Log.e("SettingsDialogFragment", "❌ 数据同步异常", e)
                showToast("数据同步失败: ${e.message}")
            }
        }
    }
    
    /**
     * Works server first, then local. If logoutUser's Result is a failure, the method returns with
     * local data untouched and the dialog still open; only after success is local user data
     * cleared and the app restarted.
     */
    fun performDeleteAccount() {
        lifecycleScope.launch {
            try {
                Log.d("SettingsDialogFragment", "开始执行注销账户...")
                
                // 第一步：调用 userService.logoutUser() 注销API
                val result = userService.logoutUser()
                
                if (result.isSuccess) {
                    Log.d("SettingsDialogFragment", "✅ 注销账户API调用成功")
                } else {
                    Log.e("SettingsDialogFragment", "❌ 注销账户失败: ${result.exceptionOrNull()?.message}")
                    showToast("注销失败: ${result.exceptionOrNull()?.message}")
                    return@launch
                }
                
                // 第二步：清除所有本地数据
                userService.clearAllUserData()
                
                Log.d("SettingsDialogFragment", "✅ 用户数据已清除")
                showToast("账户已注销")
                
                // 第三步：关闭对话框并重启应用
                dismiss()
                
                // 重新启动MainActivity
                val intent = Intent(requireContext(), MainActivity::class.java)
                // CLEAR_TASK together with NEW_TASK removes every existing activity in the task
                // before MainActivity starts, so no earlier screen stays behind it. finish() then
                // closes the current activity as well.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                
                // 关闭当前Activity
                requireActivity().finish()
                
                Log.d("SettingsDialogFragment", "✅ 注销账户流程完成，应用已重启")
                
            } catch (e: Exception) {
                Log.e("SettingsDialogFragment", "❌ 注销账户异常", e)
                showToast("注销失败: ${e.message}")
            }
        }
    }
    
    /**
     * 解绑手机号
     */
    fun performUnbindPhone() {
        // On success the labels are refreshed through loadUserBindingStatus. A failed Result
        // without an exception message shows "未知错误".
        lifecycleScope.launch {
            try {
                Log.d("SettingsDialogFragment", "开始执行解绑手机号...")
                
                showToast("正在解绑...")
                
                // 调用解绑接口
                val result = userService.unbindPhone()
                
                if (result.isSuccess) {
                    Log.d("SettingsDialogFragment", "✅ 解绑手机号成功")
                    showToast("手机号已解绑")
                    
                    // 刷新绑定状态
                    loadUserBindingStatus()
                } else {
                    val error = result.exceptionOrNull()?.message ?: "未知错误"
                    Log.e("SettingsDialogFragment", "❌ 解绑手机号失败: $error")
                    showToast("解绑失败: $error")
                }
                
            } catch (e: Exception) {
                Log.e("SettingsDialogFragment", "❌ 解绑手机号异常", e)
                showToast("解绑失败: ${e.message}")
            }
        }
    }

    internal fun showEditProfileDialog() {
        lifecycleScope.launch {
            try {
                // The account is loaded before the dialog is built, and getUserAccountInfo's
                // result is handed to the dialog unchanged.
                val userAccountInfo = userService.getUserAccountInfo()

                val dialog = EditProfileDialogFragment().apply {
                    this.userInfo = userAccountInfo
                    // onSaveSuccess only logs, so nothing in this dialog is refreshed after a
                    // save.
                    this.onSaveSuccess = {
                        Log.d("SettingsDialogFragment", "个人资料保存成功")
                    }
                }

                // Shown on parentFragmentManager, like the phone binding dialog, so it is a
                // sibling of this dialog rather than its child.
                dialog.show(parentFragmentManager, "EditProfileDialog")
                Log.d("SettingsDialogFragment", "显示编辑个人资料对话框")

            } catch (e: Exception) {
                Log.e("SettingsDialogFragment", "显示编辑对话框失败", e)
                showToast("打开编辑对话框失败")
            }
        }
    }
}
