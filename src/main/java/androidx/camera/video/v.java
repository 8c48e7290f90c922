/*
 * Runnable over one stored object: 0 calls a VideoEncoderSession hook, 1 an Encoder hook through
 * Recorder, and any other a a VideoCapture hook.
 */
package androidx.camera.video;

import androidx.camera.video.internal.encoder.Encoder;

public final class v implements Runnable {
    public final int a;
    public final Object b;

    public v(int i, Object obj) {
        this.a = i;
        this.b = obj;
    }

    @Override
    public final void run() {
        switch (this.a) {
            case 0:
                VideoEncoderSession.e((VideoEncoderSession) this.b);
                return;
            case 1:
                Recorder.b((Encoder) this.b);
                return;
            default:
                VideoCapture.d((VideoCapture) this.b);
                return;
        }
    }
}
