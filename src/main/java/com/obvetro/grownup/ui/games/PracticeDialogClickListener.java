/*
 * Dispatches the buttons of the tongue-twister practice dialog by type: close, step back, step
 * forward, finish, and a speech toggle. Finish works only once the viewed count reaches the
 * target. It then runs the fragment's dismiss callback before dismissing, so the caller's
 * completion work happens while the dialog still exists. The speech toggle either stops
 * TextToSpeech and resets the speaking flag, icon tint and animation, or starts reading the
 * current twister.
 */
package com.obvetro.grownup.ui.games;

import android.speech.tts.TextToSpeech;
import android.view.View;

import kotlin.jvm.functions.Function0;

public final class PracticeDialogClickListener implements View.OnClickListener {
    // 0: close, 1: previous, 2: next, 3: finish, otherwise toggle speech
    public final int type;
    public final TongueTwisterPracticeDialogFragment fragment;

    public PracticeDialogClickListener(TongueTwisterPracticeDialogFragment tongueTwisterPracticeDialogFragment, int i) {
        this.type = i;
        this.fragment = tongueTwisterPracticeDialogFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.type;
        TongueTwisterPracticeDialogFragment tongueTwisterPracticeDialogFragment = this.fragment;
        switch (i) {
            case 0:
                tongueTwisterPracticeDialogFragment.dismiss();
                return;
            case 1:
                // The argument is a relative step. navigateTwister decides what happens at the
                // first and last twister.
                tongueTwisterPracticeDialogFragment.navigateTwister(-1);
                return;
            case 2:
                tongueTwisterPracticeDialogFragment.navigateTwister(1);
                return;
            case 3:
                // A click before the target is reached returns without any effect or message from
                // here.
                if (tongueTwisterPracticeDialogFragment.getViewedCount() >= tongueTwisterPracticeDialogFragment.getTargetCount()) {
                    Function0 function0 = tongueTwisterPracticeDialogFragment.getDismissCallback();
                    // The callback is optional. When it is null, the dialog still closes.
                    if (function0 != null) {
                        function0.invoke();
                    }
                    tongueTwisterPracticeDialogFragment.dismiss();
                    return;
                }
                return;
            default:
                // The speaking flag alone drives the toggle. The reset steps run even when the TTS
                // engine is null, so the flag, tint and animation return to idle either way.
                if (tongueTwisterPracticeDialogFragment.isSpeaking()) {
                    TextToSpeech textToSpeech = tongueTwisterPracticeDialogFragment.getTts();
                    if (textToSpeech != null) {
                        textToSpeech.stop();
                    }
                    tongueTwisterPracticeDialogFragment.setSpeaking(false);
                    tongueTwisterPracticeDialogFragment.updateTtsIconTint();
                    tongueTwisterPracticeDialogFragment.stopSpeakingAnimation();
                    System.out.println((Object) "TTS: 停止朗读");
                    return;
                }
                tongueTwisterPracticeDialogFragment.speakCurrentTwister();
                return;
        }
    }
}
