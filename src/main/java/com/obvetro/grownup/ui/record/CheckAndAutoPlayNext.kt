/*
 * After a two-second pause, passes the example after currentIndex to autoPlayNext; an index past
 * the end throws, and the error is only logged.
 */
package com.obvetro.grownup.ui.record

import android.util.Log
import kotlinx.coroutines.delay

suspend fun DetailExplanationDialogFragment.checkAndAutoPlayNext() {
    try {
        // 自动播放下一个活动
        val nextIndex = currentIndex + 1
        val nextExample = examplesList[nextIndex]
        Log.d("DetailExplanation", "✅ [自动播放] 自动加载下一个活动: $nextExample")
        // 延迟2秒后自动切换到下一个示例
        delay(2000)
        autoPlayNext(nextExample)
    } catch (e: Exception) {
        Log.e("DetailExplanation", "❌ [自动播放] 自动播放失败: ${e.message}")
    }
}
