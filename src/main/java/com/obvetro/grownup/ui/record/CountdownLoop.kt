/*
 * Counts reminderDelaySeconds down to zero in place, refreshing the button on the main thread once
 * per second, then enables it, so the field reads zero afterwards.
 */
package com.obvetro.grownup.ui.record

import com.obvetro.grownup.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

private suspend fun DetailExplanationDialogFragment.runCountdown() {
    // The button is looked up once; if the fragment has no view it is null, and both updates then
    // do nothing.
    val button = view?.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_add_exp_1)
    
    // 每秒更新一次倒计时
    while (reminderDelaySeconds > 0) {
        withContext(Dispatchers.Main) {
            updateCountdownButton(button)
        }
        delay(1000) // 每秒更新一次
        // The label is shown before the decrement: starting at 3 it shows 3, 2, 1, then enables,
        // and a start of zero enables at once.
        reminderDelaySeconds--
    }
    
    // 倒计时结束，启用按钮
    withContext(Dispatchers.Main) {
        enableCountdownButton(button)
    }
}
