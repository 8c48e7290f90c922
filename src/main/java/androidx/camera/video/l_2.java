/*
 * Consumer that forwards the accepted value, together with b, to a Recorder or VideoEncoderSession
 * handler chosen by a.
 */
package androidx.camera.video;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.camera.core.SurfaceRequest;
import androidx.core.util.Consumer;

public final class l_2 implements Consumer {
    public final int a;
    public final Object b;

    public l_2(int i, Object obj) {
        this.a = i;
        this.b = obj;
    }

    @Override
    public final void accept(Object obj) {
        // The accepted value must be a Uri for cases 0, 1 and 3, a SurfaceRequest.Result for 2,
        // and a VideoSpec.Builder for any other a; a mismatch throws ClassCastException.
        switch (this.a) {
            case 0:
                Recorder.RecordingRecord.f((MediaStoreOutputOptions) this.b, (Uri) obj);
                return;
            case 1:
                Recorder.RecordingRecord.s((ParcelFileDescriptor) this.b, (Uri) obj);
                return;
            case 2:
                VideoEncoderSession.b((VideoEncoderSession) this.b, (SurfaceRequest.Result) obj);
                return;
            case 3:
                Recorder.g((Recorder) this.b, (Uri) obj);
                return;
            default:
                Recorder.Builder.a((QualitySelector) this.b, (VideoSpec.Builder) obj);
                return;
        }
    }
}
