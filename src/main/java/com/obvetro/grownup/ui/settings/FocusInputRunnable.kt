/*
 * Runs one UI action chosen by the integer code given at construction. Codes 0 and 1 show the soft
 * keyboard for the phone field or the verification-code field of a phone-binding dialog. Any other
 * code reloads a settings dialog's binding status.
 */
package com.obvetro.grownup.ui.settings

import android.content.Context
import android.util.Log
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.DialogFragment

/**
 * 通用 Runnable
 * 0: 为手机号输入框弹出软键盘
 * 1: 为验证码输入框弹出软键盘
 * 其他: 刷新设置页的手机号绑定状态
 */
class FocusInputRunnable(
    private val fragment: DialogFragment,
    private val action: Int
) : Runnable {

    override fun run() {
        when (action) {
            0 -> {
                // Each branch casts the fragment without a check, so a code that does not match
                // the fragment's actual type throws ClassCastException when the runnable runs.
                val frag = fragment as PhoneBindingDialogFragment
                val imm = frag.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(frag.etPhone, InputMethodManager.SHOW_IMPLICIT)
            }
            1 -> {
                val frag = fragment as PhoneBindingDialogFragment
                val imm = frag.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(frag.etVerificationCode, InputMethodManager.SHOW_IMPLICIT)
            }
            else -> {
                val frag = fragment as SettingsDialogFragment
                frag.loadUserBindingStatus()
                Log.d("SettingsDialogFragment", "✅ UI刷新完成，手机号绑定状态已更新")
            }
        }
    }
}
