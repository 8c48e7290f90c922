/*
 * Relays text-to-speech progress into the fragment. Start, done and error events each hop to the
 * UI thread and run a SpeakStateRunnable with the codes 1, 0 and 2. Range callbacks for the
 * fragment's current utterance update its spoken offsets.
 */
package com.obvetro.grownup.ui.record

import android.speech.tts.UtteranceProgressListener
import android.util.Log

class DetailUtteranceListener(
    private val fragment: DetailExplanationDialogFragment
) : UtteranceProgressListener() {
    override fun onStart(utteranceId: String?) {
        Log.d("DetailExplanation", "▶️ [TTS] 开始朗读: $utteranceId")
        // UtteranceProgressListener callbacks arrive off the main thread, so the state change is
        // posted to the UI thread. requireActivity throws if the fragment is no longer attached.
        fragment.requireActivity().runOnUiThread {
            SpeakStateRunnable(fragment, 1).run()
        }
    }

    override fun onDone(utteranceId: String?) {
        Log.d("DetailExplanation", "⏹️ [TTS] 朗读完成: $utteranceId")
        fragment.requireActivity().runOnUiThread {
            SpeakStateRunnable(fragment, 0).run()
        }
    }

    override fun onError(utteranceId: String?) {
        Log.e("DetailExplanation", "❌ [TTS] 朗读错误: $utteranceId")
        fragment.requireActivity().runOnUiThread {
            SpeakStateRunnable(fragment, 2).run()
        }
    }

    override fun onRangeStart(utteranceId: String?, start: Int, end: Int, frame: Int) {
        if (utteranceId == fragment.utteranceId) {
            fragment.callbackOffset = start
            // The start and end positions are relative to the text given to the engine, and adding
            // speakBaseOffset maps them into speakContent. For example, a base of 120 and a range
            // of 3-7 gives 123-127.
            val absoluteStart = fragment.speakBaseOffset + start
            val absoluteEnd = fragment.speakBaseOffset + end
            fragment.spokenOffset = absoluteStart
            // spokenOffset is already updated, and this check only keeps the substring in bounds
            // for logging.
            if (absoluteEnd <= fragment.speakContent.length) {
                Log.d("DetailExplanation", "📍 [TTS-Callback] 精确位置更新: 相对=${start}-${end}, 绝对=$absoluteStart-$absoluteEnd")
                val currentWord = fragment.speakContent.substring(absoluteStart, minOf(absoluteEnd, fragment.speakContent.length))
                Log.d("DetailExplanation", "📝 [TTS-Callback] 当前朗读: '$currentWord'")
            }
        }
    }
}
