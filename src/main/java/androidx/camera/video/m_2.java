/*
 * Consumer with two stored arguments. When a is 0 it passes MediaStore options, a Context and the
 * accepted Uri to a recording hook; otherwise it hands a Recorder, a completer and the accepted
 * Throwable to Recorder.e.
 */
package androidx.camera.video;

import android.content.Context;
import android.net.Uri;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.util.Consumer;

public final class m_2 implements Consumer {
    public final int a;
    public final Object b;
    public final Object c;

    public m_2(int i, Object obj, Object obj2) {
        this.a = i;
        this.b = obj;
        this.c = obj2;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.a) {
            case 0:
                Recorder.RecordingRecord.d((MediaStoreOutputOptions) this.b, (Context) this.c, (Uri) obj);
                return;
            default:
                Recorder.e((Recorder) this.b, (CallbackToFutureAdapter.Completer) this.c, (Throwable) obj);
                return;
        }
    }
}
