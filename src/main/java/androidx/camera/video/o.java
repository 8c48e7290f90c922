/*
 * Consumer with no stored target: an a of 0 passes the accepted Uri to a recording hook, and any
 * other a treats the value as a VideoSpec.Builder.
 */
package androidx.camera.video;

import android.net.Uri;

import androidx.core.util.Consumer;

public final class o implements Consumer {
    public final int a;

    public o(int i) {
        this.a = i;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.a) {
            case 0:
                Recorder.RecordingRecord.b((Uri) obj);
                return;
            default:
                Recorder.j((VideoSpec.Builder) obj);
                return;
        }
    }
}
