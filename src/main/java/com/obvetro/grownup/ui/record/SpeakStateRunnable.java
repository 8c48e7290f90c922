/*
 * Applies text-to-speech events to the activity detail dialog through this fragment's own setters.
 * Kind 0 resets speaking state after playback ends, launches checkAndAutoPlayNext when a later
 * example exists, then requests the automatic experience check. Kind 1 starts the infinite scale
 * and alpha pulses on the speak button. Any other kind resets state after a failure and shows a
 * toast. Kind 0 has no try block here, so an exception in it reaches the caller.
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
 * 活动详情的朗读回调：
 * 0 播放完成时重置朗读状态，检查是否自动播放下一篇，并触发+1EXP检测（checkAndAutoExecuteAddExp）；
 * 1 启动朗读动画；
 * 其他 朗读失败时重置朗读状态并弹出Toast提示
 */
public final class SpeakStateRunnable implements Runnable {

    public final int kind;
    public final DetailExplanationDialogFragment fragment;

    public SpeakStateRunnable(DetailExplanationDialogFragment fragment, int i) {
        this.kind = i;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        int i = this.kind;
        DetailExplanationDialogFragment detailExplanationDialogFragment = this.fragment;
        switch (i) {
            case 0:
                // The animation stops first and the button refreshes last, so updateSpeakButton
                // runs only after every flag, offset and text is back to idle.
                detailExplanationDialogFragment.stopSpeakAnimation();
                detailExplanationDialogFragment.setSpeaking(false);
                detailExplanationDialogFragment.setPaused(false);
                detailExplanationDialogFragment.setSpokenOffset(0);
                detailExplanationDialogFragment.setSpeakBaseOffset(0);
                detailExplanationDialogFragment.setTextToSpeak("");
                detailExplanationDialogFragment.setSpeakContent("");
                detailExplanationDialogFragment.updateSpeakButton();
                Log.d("DetailExplanation", "🎯 [自动播放] 检查是否可以自动播放下一个活动");
                // Example with 3 examples: index 0 or 1 launches the next-item coroutine. Index 2,
                // the last, and any negative index only log that there is nothing next.
                if (detailExplanationDialogFragment.getCurrentIndex() < 0 || detailExplanationDialogFragment.getCurrentIndex() >= detailExplanationDialogFragment.getExamplesList().size() - 1) {
                    Log.d("DetailExplanation", "📌 [自动播放] 没有下一篇，不自动播放");
                } else {
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(detailExplanationDialogFragment), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> CheckAndAutoPlayNextKt.checkAndAutoPlayNext(detailExplanationDialogFragment, continuation));
                }
                System.out.println((Object) "🎵 [TTS] 音频播放完成，触发自动+1EXP检测");
                // The experience check runs whether or not the coroutine was launched, because
                // launch does not block this call.
                detailExplanationDialogFragment.checkAndAutoExecuteAddExp();
                return;
            case 1:
                ImageButton imageButton = detailExplanationDialogFragment.getSpeakButton();
                if (imageButton != null) {
                    Log.d("DetailExplanation", "🎬 [动画] 启动朗读动画");
                    // The icon switch is posted to the button's queue and runs later, not inside
                    // this call.
                    imageButton.post(new DetailSpeakIconSwitchRunnable(detailExplanationDialogFragment, imageButton));
                    ObjectAnimator ofFloat = ObjectAnimator.ofFloat(imageButton, "scaleX", new float[]{1.0f, 1.1f, 1.0f});
                    ofFloat.setDuration(1000L);
                    ofFloat.setRepeatCount(-1);
                    // PulseUpdateListener is built with kind 1 here and with kind 0 for deep
                    // study.
                    ofFloat.addUpdateListener(new PulseUpdateListener(imageButton, 1));
                    ofFloat.start();
                    detailExplanationDialogFragment.setPulseAnimator(ofFloat);
                    ObjectAnimator ofFloat2 = ObjectAnimator.ofFloat(imageButton, "alpha", new float[]{1.0f, 0.85f, 1.0f});
                    ofFloat2.setDuration(1000L);
                    ofFloat2.setRepeatCount(-1);
                    ofFloat2.start();
                    // Both animators are stored on the fragment, as pulse and secondary animators,
                    // after they start.
                    detailExplanationDialogFragment.setSecondaryAnimator(ofFloat2);
                    Log.d("DetailExplanation", "🎬 [动画] 朗读动画启动完成");
                    return;
                }
                return;
            default:
                detailExplanationDialogFragment.stopSpeakAnimation();
                detailExplanationDialogFragment.setSpeaking(false);
                detailExplanationDialogFragment.setPaused(false);
                detailExplanationDialogFragment.setSpokenOffset(0);
                detailExplanationDialogFragment.setSpeakBaseOffset(0);
                detailExplanationDialogFragment.setTextToSpeak("");
                detailExplanationDialogFragment.setSpeakContent("");
                detailExplanationDialogFragment.updateSpeakButton();
                // A failure leaves the same cleared state as completion, but skips auto-play and
                // the experience check and shows only the short toast.
                Toast.makeText(detailExplanationDialogFragment.requireContext(), "朗读失败", 0).show();
                return;
        }
    }
}
