/*
 * Wraps another no-argument callback, runs it, and returns Unit whatever it produced; invoke never
 * reads the stored mode.
 */
package com.obvetro.grownup.ui.celebration;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CelebrationCallbackWrapper implements Function0 {
    public final int mode;
    public final Function0 callback;

    public CelebrationCallbackWrapper(Function0 callback, int i) {
        mode = i;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        // The wrapped callback's return value is discarded.
        callback.invoke();
        return Unit.INSTANCE;
    }
}
