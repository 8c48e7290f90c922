/*
 * Suspends the caller for three seconds, then runs the user system status check.
 */
package com.obvetro.grownup.ui

import kotlinx.coroutines.delay

/**
 * 延迟检查用户系统状态
 */
suspend fun MainActivity.delayedUserSystemCheck() {
    delay(3000) // 延迟3秒
    checkUserSystemStatus()
}
