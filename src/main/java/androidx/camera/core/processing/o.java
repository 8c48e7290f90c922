/*
 * Runnable that acts on one surface-related object held in b, with the action chosen by a. The
 * actions are dropping a use count, completing through DefaultSurfaceProcessor, closing an output,
 * declining a surface request, or calling processor and node hooks.
 */
package androidx.camera.core.processing;

import androidx.camera.core.SurfaceOutput;
import androidx.camera.core.SurfaceRequest;
import androidx.concurrent.futures.CallbackToFutureAdapter;

public final class o implements Runnable {
    public final int a;
    public final Object b;

    public o(int i, Object obj) {
        this.a = i;
        this.b = obj;
    }

    @Override
    public final void run() {
        switch (this.a) {
            case 0:
                ((SurfaceEdge.SettableSurface) this.b).decrementUseCount();
                return;
            case 1:
                DefaultSurfaceProcessor.e((CallbackToFutureAdapter.Completer) this.b);
                return;
            case 2:
                ((SurfaceOutput) this.b).close();
                return;
            case 3:
                ((SurfaceRequest) this.b).willNotProvideSurface();
                return;
            case 4:
                DefaultSurfaceProcessor.h((DefaultSurfaceProcessor) this.b);
                return;
            // Values of 5 and up, or below 0, reach the SurfaceProcessorNode branch.
            default:
                SurfaceProcessorNode.c((SurfaceProcessorNode) this.b);
                return;
        }
    }
}
