/*
 * Routes a string choice back into the settings dialog fragment, with the kind fixed at
 * construction deciding how the string is read. As a (String) -> Unit it can be assigned wherever
 * such a callback is expected. With kind 0 the string is a phone option: changing the binding
 * reopens the binding dialog, and unbinding asks for confirmation in an alert themed to the
 * current night mode. Any other kind treats the call as a finished phone binding: it posts a
 * delayed follow-up, publishes a fragment result and shows a toast.
 */
package com.obvetro.grownup.ui.settings

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.obvetro.grownup.R
import com.obvetro.grownup.ui.CelebrationTestClickListener

class ChoiceCallback(
    private val fragment: SettingsDialogFragment,
    private val kind: Int
) : (String) -> Unit {
    /**
     * With kind 0, any option string other than the two matched below does nothing.
     */
    override fun invoke(selectedOption: String) {
        when (kind) {
            0 -> {
                when (selectedOption) {
                    "change_binding" -> {
                        Log.d("SettingsDialogFragment", "用户选择更换绑定手机号")
                        fragment.showPhoneBindingDialog()
                    }
                    "unbind" -> {
                        Log.d("SettingsDialogFragment", "用户选择解绑手机号")
                        val isNight = fragment.themeManager.isNightMode()
                        // Night mode uses the platform dialog theme and is then repainted by hand
                        // below, while day mode relies on the app's own dialog style alone.
                        val themeResId = if (isNight) android.R.style.Theme_DeviceDefault_Dialog else R.style.CustomAlertDialog
                        val builder = AlertDialog.Builder(fragment.requireContext(), themeResId)

                        builder.setTitle("解绑手机号")
                        builder.setMessage("解绑后将无法通过手机号登录和找回账号，确定要解绑吗？")

                        builder.setPositiveButton("确定解绑", SettingsConfirmListener(fragment, 1))
                        builder.setNegativeButton("取消", CelebrationTestClickListener(11))

                        val dialog = builder.create()
                        // Restyling comes after show(), once the dialog's views exist; the
                        // null-safe calls below skip any view that is missing.
                        dialog.show()
                        if (isNight) {
                            dialog.getWindow()?.let { window ->
                                val background = GradientDrawable()
                                background.setColor(Color.parseColor("#1E1E1E"))
                                // The radius is in pixels, scaled from 16 dp, so at a density of
                                // 3.0 the corners are 48 px.
                                background.setCornerRadius(16 * fragment.requireContext().getResources().getDisplayMetrics().density)
                                window.setBackgroundDrawable(background)

                                val textView = dialog.findViewById<TextView>(android.R.id.message)
                                if (textView != null) {
                                    textView.setTextColor(Color.parseColor("#E0E0E0"))
                                }

                                // 对话框按钮颜色
                                val positiveButton = dialog.getButton(-1)
                        positiveButton?.setTextColor(Color.parseColor("#FF5252"))
                                // -2 is AlertDialog.BUTTON_NEGATIVE, just as -1 above is
                                // BUTTON_POSITIVE.
                                val negativeButton = dialog.getButton(-2)
                        negativeButton?.setTextColor(Color.parseColor("#B0B0B0"))
                            }
                        }
                    }
                }
            }
            else -> {
                // 手机号绑定成功回调
                Log.d("SettingsDialogFragment", "📱 手机号绑定成功回调: $selectedOption")

                // Because of the safe call, nothing is scheduled if the fragment has no view;
                // otherwise the runnable built with 2 runs about 500 ms later on the UI thread.
                fragment.view?.postDelayed(FocusInputRunnable(fragment, 2), 500)

                Log.d("SettingsDialogFragment", "✅ 手机号绑定成功，通知ProfileFragment刷新显示")

                // 通知ProfileFragment绑定状态已更改
                fragment.parentFragmentManager.setFragmentResult(
                    "phone_binding_changed",
                    Bundle().apply {
                        // Listeners registered on the parent fragment manager for the key above
                        // receive this bundle, and this branch only ever sets the flag to true.
                        putBoolean("phone_bound", true)
                    }
                )

                // 显示绑定成功提示
                fragment.showToast("手机号绑定成功")
            }
        }
    }
}
