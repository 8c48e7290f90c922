/*
 * Forwards each agreement-checkbox toggle to the phone-binding dialog, which then re-evaluates
 * whether its confirm button is enabled.
 */
package com.obvetro.grownup.ui.settings

import android.widget.CompoundButton

/**
 * 通用的协议复选框监听器
 */
class AgreementCheckListener(
    private val fragment: PhoneBindingDialogFragment
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // 复选框状态变化时更新确认按钮状态
        fragment.updateConfirmButtonState()
    }
}
