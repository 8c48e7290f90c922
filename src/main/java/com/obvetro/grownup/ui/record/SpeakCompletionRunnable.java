/*
 * Applies text-to-speech events to the deep-study dialog, with kind naming the event. Kind 0
 * handles finished playback: it clears all speaking state, starts auto-play when a later example
 * exists, then requests the automatic experience check. Kind 1 starts pulsing animations on the
 * speak button. Any other kind clears the same state after a failure and shows a toast. Kind 0 and
 * the default reset identically, so the next read starts at character 0 with empty spoken and
 * pending text.
 */
package com.obvetro.grownup.ui.record;

import android.animation.ObjectAnimator;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

/**
 * 深度研读的朗读回调：
 * 0 播放完成时重置朗读状态，检查是否自动播放下一篇，并触发+2EXP检测（checkAndAutoExecuteAddExp）；
 * 1 启动朗读动画；
 * 其他 朗读失败时重置朗读状态并弹出Toast提示
 */
public final class SpeakCompletionRunnable implements Runnable {

    public final int kind;
    public final DeepStudyDialogFragment fragment;

    public SpeakCompletionRunnable(DeepStudyDialogFragment fragment, int i) {
        this.kind = i;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        int i = this.kind;
        DeepStudyDialogFragment deepStudyDialogFragment = this.fragment;
        switch (i) {
            case 0:
                // An exception anywhere in completion handling is caught and logged. The remaining
                // steps are skipped, and the exception does not reach the caller.
                try {
                    deepStudyDialogFragment.stopSpeakingAnimation();
                    deepStudyDialogFragment.setSpeaking(false);
                    deepStudyDialogFragment.setPaused(false);
                    deepStudyDialogFragment.setCurrentCharIndex(0);
                    deepStudyDialogFragment.setSpeakOffset(0);
                    deepStudyDialogFragment.setSpokenText("");
                    deepStudyDialogFragment.setPendingText("");
                    deepStudyDialogFragment.updateSpeakButtonIcon();
                    Log.d("DeepStudy", "🎯 [自动播放] 检查是否可以自动播放下一个活动");
                    // A next example exists only when currentIndex is between 0 and size - 2. With
                    // 4 examples, index 2 launches auto-play, while index 3 or any negative index
                    // only logs that there is none.
                    if (deepStudyDialogFragment.getCurrentIndex() < 0 || deepStudyDialogFragment.getCurrentIndex() >= deepStudyDialogFragment.getExamples().size() - 1) {
                        Log.d("DeepStudy", "📌 [自动播放] 没有下一篇，不自动播放");
                    } else {
                        // autoPlayNext runs as a coroutine in the fragment's lifecycle scope.
                        // launch returns at once, so the experience check below does not wait for
                        // it.
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(deepStudyDialogFragment), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> AutoPlayNextKt.autoPlayNext(deepStudyDialogFragment, continuation));
                    }
                    System.out.println((Object) "🎵 [TTS] 音频播放完成，触发自动+2EXP检测");
                    deepStudyDialogFragment.checkAndAutoExecuteAddExp();
                    return;
                } catch (Exception e) {
                    System.out.println((Object) "❌ [TTS] onDone处理失败: " + e.getMessage());
                    e.printStackTrace();
                    return;
                }
            case 1:
                ImageButton imageButton = deepStudyDialogFragment.getSpeakButton();
                if (imageButton != null) {
                    Log.d("DeepStudy", "🎬 [动画] 启动朗读动画");
                    // The icon switch is posted to the button's message queue instead of running
                    // immediately.
                    imageButton.post(new SpeakIconSwitchRunnable(deepStudyDialogFragment, imageButton));
                    ObjectAnimator ofFloat = ObjectAnimator.ofFloat(imageButton, "scaleX", new float[]{1.0f, 1.1f, 1.0f});
                    ofFloat.setDuration(1000L);
                    // -1 is ValueAnimator.INFINITE, so the 1 s scale pulse from 1.0 to 1.1 and
                    // back repeats until it is stopped. The animator is kept on the fragment.
                    ofFloat.setRepeatCount(-1);
                    ofFloat.addUpdateListener(new PulseUpdateListener(imageButton, 0));
                    ofFloat.start();
                    deepStudyDialogFragment.setSpeakPulseAnimator(ofFloat);
                    ObjectAnimator ofFloat2 = ObjectAnimator.ofFloat(imageButton, "alpha", new float[]{1.0f, 0.85f, 1.0f});
                    ofFloat2.setDuration(1000L);
                    ofFloat2.setRepeatCount(-1);
                    // The alpha pulse uses the same 1 s infinite cycle as the scale pulse and
                    // starts right after it.
                    ofFloat2.start();
                    deepStudyDialogFragment.setSpeakWaveAnimator(ofFloat2);
                    Log.d("DeepStudy", "🎬 [动画] 朗读动画启动完成");
                    return;
                }
                return;
            default:
                deepStudyDialogFragment.stopSpeakingAnimation();
                deepStudyDialogFragment.setSpeaking(false);
                deepStudyDialogFragment.setPaused(false);
                deepStudyDialogFragment.setCurrentCharIndex(0);
                deepStudyDialogFragment.setSpeakOffset(0);
                deepStudyDialogFragment.setSpokenText("");
                deepStudyDialogFragment.setPendingText("");
                deepStudyDialogFragment.updateSpeakButtonIcon();
                // Toast duration 0 is Toast.LENGTH_SHORT. requireContext throws if the fragment is
                // no longer attached.
                Toast.makeText(deepStudyDialogFragment.requireContext(), "朗读失败", 0).show();
                return;
        }
    }
}
