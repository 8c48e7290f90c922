/*
 * Gives the animation manager a deferred callback that, once invoked, reports playback as
 * finished. The stored mode is never read.
 */
package com.obvetro.grownup.ui.celebration;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CelebrationManagerTask implements Function0 {
    public final int mode;
    public final CelebrationAnimationManager manager;

    public CelebrationManagerTask(CelebrationAnimationManager celebrationAnimationManager, int i) {
        mode = i;
        manager = celebrationAnimationManager;
    }

    @Override
    public final Object invoke() {
        // Runs only when the holder invokes this task, so it acts as the completion hook passed to
        // playback.
        manager.onPlaybackFinished();
        return Unit.INSTANCE;
    }
}
