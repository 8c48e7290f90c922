/*
 * Resolver that hands the completer to one of two VideoEncoderSession hooks.
 */
package androidx.camera.video;

import androidx.concurrent.futures.CallbackToFutureAdapter;

public final class w implements CallbackToFutureAdapter.Resolver {
    public final int a;
    public final VideoEncoderSession b;

    /**
     * Takes the session first and the selector second, the reverse of its sibling callbacks; any a
     * other than 0 picks hook f.
     */
    public w(VideoEncoderSession videoEncoderSession, int i) {
        this.a = i;
        this.b = videoEncoderSession;
    }

    @Override
    public final Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        switch (this.a) {
            case 0:
                return VideoEncoderSession.d(this.b, completer);
            default:
                return VideoEncoderSession.f(this.b, completer);
        }
    }
}
