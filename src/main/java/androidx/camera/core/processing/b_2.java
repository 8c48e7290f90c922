/*
 * Holds three values whose meaning depends on the interface called. As a resolver they are a
 * DefaultSurfaceProcessor, a DynamicRange and a ShaderProvider, passed with the completer to
 * DefaultSurfaceProcessor.g. As a cancel listener they are an optional Runnable, a Transition and
 * a fallback Runnable.
 */
package androidx.camera.core.processing;

import androidx.camera.core.DynamicRange;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.os.CancellationSignal;
import androidx.transition.Transition;

public final class b_2 implements CallbackToFutureAdapter.Resolver, CancellationSignal.OnCancelListener {
    public final Object a;
    public final Object b;
    public final Object c;

    public b_2(Object obj, Object obj2, Object obj3) {
        this.a = obj;
        this.b = obj2;
        this.c = obj3;
    }

    @Override
    public final void onCancel() {
        Runnable runnable = (Runnable) this.a;
        Transition transition = (Transition) this.b;
        Runnable runnable2 = (Runnable) this.c;
        // A non-null first runnable replaces the default path entirely: the transition is not
        // cancelled and c never runs. Only when a is null is the transition cancelled before c
        // runs.
        if (runnable != null) {
            runnable.run();
            return;
        }
        transition.cancel();
        runnable2.run();
    }

    @Override
    public final Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        DefaultSurfaceProcessor defaultSurfaceProcessor = (DefaultSurfaceProcessor) this.a;
        return DefaultSurfaceProcessor.g(defaultSurfaceProcessor, (DynamicRange) this.b, (ShaderProvider) this.c, completer);
    }
}
