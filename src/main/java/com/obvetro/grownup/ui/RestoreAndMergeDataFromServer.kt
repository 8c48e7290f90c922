/*
 * Runs userService's two-way merge with the server and logs the result. Any Exception is caught
 * and logged instead of reaching the caller.
 */
package com.obvetro.grownup.ui

import android.util.Log

/**
 * 从服务端恢复记录并与本地数据双向合并
 */
suspend fun MainActivity.restoreAndMergeDataFromServer() {
    try {
        userService.restoreAndMergeDataFromServer()
        Log.d("MainActivity", "✅ [MainActivity] 数据双向合并执行完成")
    } catch (e: Exception) {
        Log.e("MainActivity", "❌ [MainActivity] 数据双向合并失败", e)
    }
}
