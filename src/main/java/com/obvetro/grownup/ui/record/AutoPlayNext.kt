/*
 * Waits two seconds, then switches the dialog to the example after currentIndex. Any exception
 * from the lookup, the delay or the switch is logged and not rethrown.
 */
package com.obvetro.grownup.ui.record

import android.util.Log

/**
 * ✅ 自动播放下一个活动
 */
internal suspend fun DeepStudyDialogFragment.autoPlayNext() {
    try {
        // ✅ 获取下一个活动
        val nextIndex = currentIndex + 1
        val nextExample = examples[nextIndex]

        Log.d("DeepStudy", "✅ [自动播放] 自动加载下一个活动: $nextExample")

        // ✅ 等待2秒后自动切换（实现自动播放）
        kotlinx.coroutines.delay(2000)

        // ✅ 自动切换到下一个活动
        autoSwitchToExample(nextExample)

    } catch (e: Exception) {
        Log.e("DeepStudy", "❌ [自动播放] 自动播放失败: ${e.message}")
    }
}
