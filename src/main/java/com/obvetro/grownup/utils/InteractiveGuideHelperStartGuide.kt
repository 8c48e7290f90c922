/*
 * Waits 500 ms in the calling coroutine and then shows the helper's current step; cancelling the
 * coroutine during the delay skips the step.
 */
package com.obvetro.grownup.utils

import kotlinx.coroutines.delay

suspend fun InteractiveGuideHelper.startGuide() {
    // 延迟500毫秒后再显示当前步骤
    delay(500)
    showCurrentStep()
}
