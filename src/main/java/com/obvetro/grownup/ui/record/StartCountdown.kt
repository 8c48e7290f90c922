package com.obvetro.grownup.ui.record

import com.google.android.material.button.MaterialButton
import com.obvetro.grownup.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

// ==================== 倒计时 ====================

private suspend fun DeepStudyDialogFragment.startCountdown() {
    // Looked up once; if the view is gone, the countdown still runs and only the UI updates are
    // skipped.
    val addExpButton = view?.findViewById<MaterialButton>(R.id.btn_add_exp_2)

    // addExpSeconds is decremented in place and ends at 0; starting from 3 shows "3秒", "2秒", "1秒"
    // over about three seconds.
    while (addExpSeconds > 0) {
        withContext(Dispatchers.Main) {
            addExpButton?.apply {
                text = "${addExpSeconds}秒"
                isEnabled = false
                alpha = 0.5f
            }
        }

        delay(1000)
        addExpSeconds--
    }

    // If addExpSeconds is already 0 or less, the button is enabled at once.
    withContext(Dispatchers.Main) {
        addExpButton?.apply {
            text = "+2 EXP"
            isEnabled = true
            alpha = 1.0f
        }

        println("⏰ [倒计时] 倒计时结束，按钮已启用")
    }
}
