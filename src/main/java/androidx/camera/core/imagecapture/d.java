/*
 * Runnable that defers one image-capture callback. Field a picks the static handler, and b and c
 * are the two arguments passed to it. The first is a ProcessingRequest, ProcessingNode,
 * TakePictureManager or TakePictureRequest; the second is a result, image, error, request or
 * packet. The casts run only inside run(), so a type mismatch surfaces as ClassCastException when
 * the task executes, not when it is built.
 */
package androidx.camera.core.imagecapture;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;

// Shared runnable; field a selects which call is made with targets b and c.
public final class d implements Runnable {
    /**
     * Cases 0 to 3 go to ProcessingNode, 4 to TakePictureManager and 5 and up to
     * TakePictureRequest; any value above 6 or below 0 takes the default error branch.
     */
    public final int a;
    public final Object b;
    public final Object c;

    public d(int i, Object obj, Object obj2) {
        this.a = i;
        this.b = obj;
        this.c = obj2;
    }

    @Override
    public final void run() {
        switch (this.a) {
            case 0:
                ProcessingNode.e((ProcessingRequest) this.b, (ImageCaptureException) this.c);
                return;
            case 1:
                ProcessingNode.b((ProcessingRequest) this.b, (ImageProxy) this.c);
                return;
            case 2:
                ProcessingNode.c((ProcessingRequest) this.b, (ImageCapture.OutputFileResults) this.c);
                return;
            case 3:
                ProcessingNode.d((ProcessingNode) this.b, (ProcessingNode.InputPacket) this.c);
                return;
            case 4:
                TakePictureManager.b((TakePictureManager) this.b, (RequestWithCallback) this.c);
                return;
            case 5:
                TakePictureRequest.c((TakePictureRequest) this.b, (ImageProxy) this.c);
                return;
            case 6:
                TakePictureRequest.b((TakePictureRequest) this.b, (ImageCapture.OutputFileResults) this.c);
                return;
            default:
                TakePictureRequest.a((TakePictureRequest) this.b, (ImageCaptureException) this.c);
                return;
        }
    }
}
