/*
 * Runs userService's server restore and logs completion. Any Exception it throws is caught and
 * logged instead of passed on.
 */
package com.obvetro.grownup.ui

import android.util.Log

/**
 * 从服务端恢复记录
 */
suspend fun MainActivity.restoreDataFromServer() {
    try {
        userService.restoreDataFromServer()
        Log.d("MainActivity", "✅ [MainActivity] 数据恢复执行完成")
    } catch (e: Exception) {
        Log.e("MainActivity", "❌ [MainActivity] 数据恢复失败", e)
    }
}
