/*
 * After a one-second pause, starts speech on the fragment only if it is neither speaking nor
 * paused at that moment.
 */
package com.obvetro.grownup.ui.record

import android.util.Log
import kotlinx.coroutines.delay

/**
 * 执行自动播放任务
 */
internal suspend fun runAutoPlay(fragment: DetailExplanationDialogFragment) {
    delay(1000)
    if (!fragment.isSpeaking && !fragment.isPaused) {
        fragment.startSpeaking()
        Log.d("DetailExplanation", "✅ [自动播放] 已自动开始播放")
    }
}
