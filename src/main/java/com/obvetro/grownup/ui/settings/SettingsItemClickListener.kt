/*
 * Dispatches a tap on a settings row, using the integer action fixed at construction as a
 * selector. Most branches log and then either call into the settings dialog fragment or show
 * another dialog fragment on its parent fragment manager, so those dialogs sit beside the settings
 * dialog rather than inside it. The account-deletion branch builds a confirmation alert, restyles
 * it for night mode and adds press animations to its buttons. The phone branch either opens
 * binding or shows an options dialog wired back through ChoiceCallback with kind 0.
 */
package com.obvetro.grownup.ui.settings

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.obvetro.grownup.R
import com.obvetro.grownup.ui.CelebrationTestClickListener
import com.obvetro.grownup.ui.about.AboutDialogFragment
import com.obvetro.grownup.ui.webview.WebViewDialogFragment
import com.obvetro.grownup.utils.TouchAnimationHelper
import com.obvetro.grownup.utils.VipNavigationHelper

class SettingsItemClickListener(
    private val fragment: SettingsDialogFragment,
    private val action: Int
) : () -> Unit {
    /**
     * The when falls back to else, so any action outside 0 to 11 opens the phone flow rather than
     * failing.
     */
    override fun invoke() {
        when (action) {
            0 -> {
                Log.d("SettingsDialogFragment", "点击编辑个人资料")
                fragment.showEditProfileDialog()
            }
            1 -> {
                Log.d("SettingsDialogFragment", "点击数据同步")
                fragment.handleDataSync()
            }
            2 -> {
                // Action 2 closes the settings dialog itself.
                fragment.dismiss()
            }
            3 -> {
                Log.d("SettingsDialogFragment", "点击查看应用版本")
                val aboutDialog = AboutDialogFragment()
                aboutDialog.show(fragment.parentFragmentManager, "AboutDialog")
                Log.d("SettingsDialogFragment", "显示关于弹窗")
            }
            4 -> {
                Log.d("SettingsDialogFragment", "点击查看用户协议")
                val userAgreementDialog = WebViewDialogFragment.newInstance(
                    "https://privacy.example/npc/EULA_zhcn.html",
                    "用户协议"
                )
                // The tag identifies this dialog instance within the parent fragment manager.
                userAgreementDialog.show(fragment.parentFragmentManager, "UserAgreementDialog")
                Log.d("SettingsDialogFragment", "显示用户协议弹窗: https://privacy.example/npc/EULA_zhcn.html")
            }
            5 -> {
                Log.d("SettingsDialogFragment", "点击查看隐私政策")
                val privacyPolicyDialog = WebViewDialogFragment.newInstance(
                    "https://privacy.example/npc/privacy_zhcn.html",
                    "隐私政策"
                )
                privacyPolicyDialog.show(fragment.parentFragmentManager, "PrivacyPolicyDialog")
                Log.d("SettingsDialogFragment", "显示隐私政策弹窗: https://privacy.example/npc/privacy_zhcn.html")
            }
            6 -> {
                Log.d("SettingsDialogFragment", "点击查看备案信息")
                val recordInfoDialog = RecordInfoDialogFragment()
                recordInfoDialog.show(fragment.parentFragmentManager, "RecordInfoDialog")
                Log.d("SettingsDialogFragment", "显示备案信息弹窗")
            }
            7 -> {
                Log.d("SettingsDialogFragment", "点击联系客服")
                // ACTION_DIAL only opens the dialer with the number filled in; if no app can
                // handle it, startActivity throws and the catch shows the number in a toast
                // instead.
                try {
                    val phoneIntent = Intent(Intent.ACTION_DIAL).apply {
                        data = Uri.parse("tel:4001234567")
                    }
                    fragment.startActivity(phoneIntent)
                    Log.d("SettingsDialogFragment", "拨打电话联系客服: 4001234567")
                    fragment.showToast("正在拨打客服电话...")
                } catch (e: Exception) {
                    Log.e("SettingsDialogFragment", "拨打电话失败", e)
                    fragment.showToast("无法拨打电话，请直接拨打4001234567")
                }
            }
            8 -> {
                Log.d("SettingsDialogFragment", "点击注销账户")

                // The flag is read once, so the theme choice and the restyling after show() always
                // agree.
                val isNight = fragment.themeManager.isNightMode()

                // 根据主题选择合适的主题样式
                val themeResId = if (isNight) {
                    android.R.style.Theme_DeviceDefault_Dialog
                } else {
                    R.style.CustomAlertDialog
                }

                val builder = AlertDialog.Builder(fragment.requireContext(), themeResId)

                builder.setTitle("注销账户")
                builder.setMessage("注销账户后，您的所有数据将被永久删除且无法恢复。确定要继续吗？")

                // SettingsConfirmListener gets 0 here and 1 in ChoiceCallback's unbind dialog, and
                // the cancel listener likewise gets 10 here and 11 there.
                builder.setPositiveButton("确定注销", SettingsConfirmListener(fragment, 0))
                builder.setNegativeButton("取消", CelebrationTestClickListener(10))

                val dialog = builder.create()
                dialog.show()

                // 夜间模式下应用深色样式
                if (isNight) {
                    dialog.getWindow()?.let { window ->
                        val background = GradientDrawable()
                        background.setColor(Color.parseColor("#1E1E1E"))
                        // 16 dp converted to pixels, for example 32 px at a density of 2.0.
                        background.setCornerRadius(16 * fragment.requireContext().getResources().getDisplayMetrics().density)
                        window.setBackgroundDrawable(background)

                        val textView = dialog.findViewById<TextView>(android.R.id.message)
                        if (textView != null) {
                            textView.setTextColor(Color.parseColor("#E0E0E0"))
                        }

                        // 对话框按钮颜色
                        val positiveButton = dialog.getButton(-1)
                        positiveButton?.setTextColor(Color.parseColor("#FF5252"))
                        val negativeButton = dialog.getButton(-2)
                        negativeButton?.setTextColor(Color.parseColor("#B0B0B0"))
                    }
                }
                // 为两个按钮设置触摸监听

                val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                // Both buttons get the press animation, then their own click. This works only
                // because show() has already created them.
                positiveButton?.let { button -> TouchAnimationHelper.bindTouchListener(button) { button.performClick() } }

                val negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                // The animation callback calls performClick, so a press still reaches the listener
                // given to setNegativeButton.
                negativeButton?.let { button -> TouchAnimationHelper.bindTouchListener(button) { button.performClick() } }
            }
            9 -> {
                Log.d("SettingsDialogFragment", "点击VIP会员中心")
                fragment.requireContext()
                val parentFragmentManager = fragment.parentFragmentManager
                fragment.lifecycleScope
                Log.d(
                    "SettingsDialogFragment",
                    "[VipNavigationHelper] 非 vivo 渠道或 debug 版本 (channel=huawei, debug=false)，直接显示会员页面"
                )
                // The dialog goes on the parent fragment manager, with the settings dialog's tag
                // passed as the second argument.
                VipNavigationHelper.showVipDialog(parentFragmentManager, "SettingsDialogFragment")
            }
            10 -> {
                Log.d("SettingsDialogFragment", "点击主题设置")

                // If showing the dialog throws, for example after the fragment manager has saved
                // its state, the user gets a toast instead of a crash.
                try {
                    // 显示主题选择对话框
                    val themeDialog = ThemeSelectionDialogFragment()
                    themeDialog.show(fragment.parentFragmentManager, "ThemeDialog")
                    Log.d("SettingsDialogFragment", "显示主题选择对话框")
                } catch (e: Exception) {
                    Toast.makeText(fragment.context, "打开主题设置失败", Toast.LENGTH_SHORT).show()
                    Log.e("SettingsDialogFragment", "显示主题对话框失败", e)
                }
            }
            11 -> {
                Log.d("SettingsDialogFragment", "点击绑定微信号")
                // 检查微信绑定状态
                val isWechatBound = fragment.tvWechatStatus.text.toString() == "未绑定"
                if (isWechatBound) {
                    fragment.showToast("正在绑定微信号...")
                    // The flag is written asynchronously by apply into private preferences, and
                    // the label is updated directly, so the next tap takes the else branch.
                    val prefs = fragment.requireContext().getSharedPreferences("user_settings", android.content.Context.MODE_PRIVATE)
                    prefs.edit()
                        .putBoolean("wechat_bound", true)
                        .apply()
                    fragment.tvWechatStatus.text = "已绑定"
                    fragment.showToast("微信号绑定成功")
                    Log.d("SettingsDialogFragment", "微信号绑定成功")
                } else {
                    // 已绑定状态
                    fragment.showToast("微信号已绑定，可选择解绑")
                    Log.d("SettingsDialogFragment", "微信号已绑定状态")
                }
            }
            else -> {
                Log.d("SettingsDialogFragment", "点击绑定手机号")

                Log.d("SettingsDialogFragment", "handleBindPhone() 方法被调用")
                // 检查手机号绑定状态
                val phoneText = fragment.tvPhoneStatus.text.toString()
                Log.d("SettingsDialogFragment", "当前手机号状态: $phoneText")

                if (phoneText == "未绑定") {
                    Log.d("SettingsDialogFragment", "手机号未绑定，显示绑定对话框")
                    // 未绑定状态，显示手机号绑定对话框
                    fragment.showPhoneBindingDialog()
                } else {
                    Log.d("SettingsDialogFragment", "手机号已绑定状态: $phoneText，显示选择对话框")
                    // 已绑定状态，显示选择对话框
                    try {
                        val phoneOptionsDialog = PhoneOptionsDialogFragment()
                        val args = Bundle().apply {
                            // The displayed phone text reaches the options dialog under the
                            // phone_display key.
                            putString("phone_display", phoneText)
                        }
                        phoneOptionsDialog.arguments = args
                        // Kind 0 makes ChoiceCallback read the chosen string as a phone option
                        // such as change_binding or unbind.
                        phoneOptionsDialog.onOptionSelected = ChoiceCallback(fragment, 0)
                        phoneOptionsDialog.show(fragment.parentFragmentManager, "PhoneOptionsDialog")
                        Log.d("SettingsDialogFragment", "手机号选项对话框已显示")
                    } catch (e: Exception) {
                        Log.e("SettingsDialogFragment", "显示手机号选项对话框失败", e)
                        // The exception message is inserted into the text and prints as null when
                        // the exception has none.
                        fragment.showToast("打开选项页面失败: ${e.message}")
                    }
                }
            }
        }
    }
}
