/*
 * Acts as a no-argument callback that performs one phone-binding dialog action chosen by an
 * integer code. Code 0 validates the inputs and starts binding, 1 requests a verification code,
 * and anything else dismisses the dialog.
 */
package com.obvetro.grownup.ui.settings

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * 通用的手机号绑定 Action (0: 确认绑定, 1: 获取验证码, 其他: 取消)
 */
class PhoneBindingAction(
    private val fragment: PhoneBindingDialogFragment,
    private val action: Int
) : Function0<Unit> {

    override fun invoke() {
        when (action) {
            0 -> {
                // 绑定按钮验证与执行
                val phone = fragment.etPhone.text?.toString() ?: ""
                val code = fragment.etVerificationCode.text?.toString() ?: ""
                
                // Accepts exactly 11 digits that start with 1 followed by 3–9, e.g. 13800000000
                // passes and 12800000000 fails; a failure only marks the phone field with an error
                // and stops.
                if (phone.length == 11 && phone.matches(Regex("^1[3-9]\\d{9}$"))) {
                    // The code must be 4 to 6 digits, e.g. 1234 passes and 12a4 fails; the
                    // agreement checkbox is checked only after both fields are valid.
                    if (code.length in 4..6 && code.matches(Regex("^\\d{4,6}$"))) {
                        if (!fragment.cbAgreement.isChecked) {
                            Toast.makeText(fragment.context, "请先同意用户协议和隐私政策", Toast.LENGTH_SHORT).show()
                            return
                        }
                        
                        // Disabling the button before launching keeps repeated taps from starting
                        // a second binding while this one runs.
                        fragment.btnConfirm.isEnabled = false
                        fragment.btnConfirm.text = "绑定中..."
                        
                        // 在生命周期协程中执行绑定
                        fragment.lifecycleScope.launch {
                            fragment.handleConfirmBinding(phone, code)
                        }
                    } else {
                        Toast.makeText(fragment.context, "请输入4-6位验证码", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    fragment.etPhone.error = "请输入正确的手机号码"
                }
            }
            1 -> {
                // 获取验证码点击
                fragment.handleGetVerificationCode()
            }
            else -> {
                // 取消按钮点击
                fragment.dismiss()
            }
        }
    }
}
