/*
 * Holds a RequestWithCallback or a CaptureNode in b. As a future resolver it hands the completer
 * to one of two RequestWithCallback hooks chosen by a; as an image-reader listener it forwards the
 * reader to CaptureNode.a.
 */
package androidx.camera.core.imagecapture;

import androidx.camera.core.impl.ImageReaderProxy;
import androidx.concurrent.futures.CallbackToFutureAdapter;

public final class e implements CallbackToFutureAdapter.Resolver, ImageReaderProxy.OnImageAvailableListener {
    public final int a;
    public final Object b;

    public e(int i, Object obj) {
        this.a = i;
        this.b = obj;
    }

    @Override
    public final Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        switch (this.a) {
            case 0:
                return RequestWithCallback.a((RequestWithCallback) this.b, completer);
            // Any a other than 0 selects the b hook.
            default:
                return RequestWithCallback.b((RequestWithCallback) this.b, completer);
        }
    }

    @Override
    public final void onImageAvailable(ImageReaderProxy imageReaderProxy) {
        CaptureNode.a((CaptureNode) this.b, imageReaderProxy);
    }
}
