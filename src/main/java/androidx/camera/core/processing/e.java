/*
 * Runnable that calls DefaultSurfaceProcessor.a() when a is 0 and otherwise only prints a fixed
 * log line.
 */
package androidx.camera.core.processing;

public final class e implements Runnable {
    public final int a;

    public e(int i) {
        this.a = i;
    }

    @Override
    public final void run() {
        switch (this.a) {
            case 0:
                DefaultSurfaceProcessor.a();
                return;
            default:
                System.out.println((Object) "✨ [AboutDialog] 入场动画完成");
                return;
        }
    }
}
