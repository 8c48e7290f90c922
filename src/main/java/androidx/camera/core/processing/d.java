/*
 * Keeps two ints and one object. As a resolver it passes a DefaultSurfaceProcessor with both ints
 * to DefaultSurfaceProcessor.b. As an insets listener the object is margin layout params whose
 * side margins are reset from the insets plus the stored ints.
 */
package androidx.camera.core.processing;

import android.view.View;
import android.view.ViewGroup;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.search.SearchView;

public final class d implements CallbackToFutureAdapter.Resolver, OnApplyWindowInsetsListener {
    public final Object c;
    public final int a;
    public final int b;

    /**
     * The object is the last constructor argument but is stored in c; i and i2 land in a and b.
     */
    public d(int i, int i2, Object obj) {
        this.c = obj;
        this.a = i;
        this.b = i2;
    }

    @Override
    public final Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        DefaultSurfaceProcessor defaultSurfaceProcessor = (DefaultSurfaceProcessor) this.c;
        return DefaultSurfaceProcessor.b(defaultSurfaceProcessor, this.a, this.b, completer);
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat compat) {
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) this.c;
        int i = SearchView.D;
        // Margins are assigned fresh on each call rather than added to, so repeated insets do not
        // accumulate: with a of 16 and h() returning 10, leftMargin is 26 every time.
        marginLayoutParams.leftMargin = compat.h() + this.a;
        marginLayoutParams.rightMargin = compat.i() + this.b;
        return compat;
    }
}
