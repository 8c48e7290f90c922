/*
 * Waits one second, then starts speech playback only if nothing is already speaking or paused.
 */
package com.obvetro.grownup.ui.record

import android.util.Log
import kotlinx.coroutines.delay

// 🔥 自动播放：延迟1秒后开始播放
internal suspend fun DeepStudyDialogFragment.autoStartSpeakingAfterDelay() {
    delay(1000) // 延迟1秒
    if (!isSpeaking && !isPaused) {
        startSpeaking()
        Log.d("DeepStudy", "✅ [自动播放] 已自动开始播放")
    }
}
