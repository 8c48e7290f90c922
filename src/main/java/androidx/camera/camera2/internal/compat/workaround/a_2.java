/*
 * Bundles five unrelated callbacks in one object: a drag-handle accessibility action, a
 * camera-provider async step, future resolvers, a window-insets listener for the welcome screen
 * and an HTTP event-listener factory. Each callback casts the stored object b to the type it needs
 * and forwards to a method on that type. Only attachCompleter reads a; the other callbacks ignore
 * it. An instance therefore works only for the interface whose cast matches b, and calling any
 * other one throws ClassCastException.
 */
package androidx.camera.camera2.internal.compat.workaround;

import android.view.View;

import androidx.camera.core.CameraX;
import androidx.camera.core.impl.CameraRepository;
import androidx.camera.core.impl.LiveDataObservable;
import androidx.camera.core.impl.utils.futures.AsyncFunction;
import androidx.camera.core.impl.utils.futures.Futures;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.video.internal.audio.AudioSource;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.common.util.concurrent.ListenableFuture;
import com.obvetro.grownup.ui.welcome.WelcomeActivity;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.internal.Util;

// Shared callback object; field a selects which target the resolver call is routed to.
public final class a_2 implements CallbackToFutureAdapter.Resolver, AsyncFunction, AccessibilityViewCommand, OnApplyWindowInsetsListener, EventListener.Factory {
    /**
     * Route selector read only by attachCompleter: 0 to 3 pick fixed targets and every other value
     * falls to the AudioSource branch.
     */
    public final int a;
    /**
     * Target of every callback; its runtime type must match the cast in whichever method is
     * invoked.
     */
    public final Object b;

    public a_2(int i, Object obj) {
        this.a = i;
        this.b = obj;
    }

    @Override
    public final boolean a(View view) {
        BottomSheetDragHandleView bottomSheetDragHandleView = (BottomSheetDragHandleView) this.b;
        int i = BottomSheetDragHandleView.m;
        return bottomSheetDragHandleView.c();
    }

    @Override
    public final ListenableFuture apply(Object obj) {
        // The incoming value is cast to Void, so any non-null input throws ClassCastException.
        return ProcessCameraProvider.b((CameraX) this.b, (Void) obj);
    }

    @Override
    public final Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        switch (this.a) {
            case 0:
                return WaitForRepeatingRequestStart.b((WaitForRepeatingRequestStart) this.b, completer);
            case 1:
                return CameraRepository.b((CameraRepository) this.b, completer);
            case 2:
                return LiveDataObservable.a((LiveDataObservable) this.b, completer);
            case 3:
                return Futures.a((ListenableFuture) this.b, completer);
            // Any a other than 0 to 3, negatives included, lands here.
            default:
                return AudioSource.a((AudioSource) this.b, completer);
        }
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat compat) {
        WelcomeActivity welcomeActivity = (WelcomeActivity) this.b;
        WelcomeActivity.Companion companion = WelcomeActivity.Companion;
        Insets insets = compat.d(519);
        int i = insets.d;
        // Both branches give 16 dp, so the base stays 16 dp whatever i is.
        int dpToPx = i > 0 ? welcomeActivity.dpToPx(16) : welcomeActivity.dpToPx(16);
        int dpToPx2 = welcomeActivity.dpToPx(24);
        int dpToPx3 = welcomeActivity.dpToPx(24);
        // Worked example: if i is 48 and 16 dp converts to 42 px, the bottom padding i2 is 90 px.
        int i2 = dpToPx + i;
        // Left and right each get 24 dp, top is cleared to 0, and only the bottom carries i.
        view.setPadding(dpToPx2, 0, dpToPx3, i2);
        System.out.println((Object) ("\ud83d\udccf [WelcomeActivity] 导航栏高度: " + i + "px, 底部总内边距: " + i2 + "px"));
        // Returns the insets it was given, unchanged.
        return compat;
    }

    @Override
    public final EventListener create(Call call) {
        return Util.a((EventListener) this.b, call);
    }
}
