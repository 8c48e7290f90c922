/*
 * Runnable that calls one video-pipeline handler with two stored arguments, b being the owning
 * object and c its input. The inputs are recording events, session config builders, surfaces,
 * source states, encoders or deferrable surfaces. Nothing is cast until run(), so the pair must
 * already match the branch that a selects.
 */
package androidx.camera.video;

import android.view.Surface;

import androidx.camera.core.impl.DeferrableSurface;
import androidx.camera.core.impl.SessionConfig;
import androidx.camera.video.internal.encoder.Encoder;

public final class p_2 implements Runnable {
    public final int a;
    public final Object b;
    public final Object c;

    public p_2(int i, Object obj, Object obj2) {
        this.a = i;
        this.b = obj;
        this.c = obj2;
    }

    @Override
    public final void run() {
        switch (this.a) {
            case 0:
                Recorder.RecordingRecord.m((Recorder.RecordingRecord) this.b, (VideoRecordEvent) this.c);
                return;
            case 1:
                VideoCapture$2.a((VideoCapture$2) this.b, (SessionConfig.Builder) this.c);
                return;
            case 2:
                VideoEncoderSession.c((VideoEncoderSession) this.b, (Surface) this.c);
                return;
            case 3:
                Recorder.h((Recorder) this.b, (VideoOutput.SourceState) this.c);
                return;
            case 4:
                Recorder.k((Recorder) this.b, (Encoder) this.c);
                return;
            // Covers an a of 5 and every value outside 0 to 4.
            default:
                VideoCapture.c((VideoCapture) this.b, (DeferrableSurface) this.c);
                return;
        }
    }
}
