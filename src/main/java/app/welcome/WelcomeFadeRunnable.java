/*
 * Makes the welcome overlay fully opaque, then schedules an IconRingRunnable with the same
 * captured views and fragment (plus a trailing 0) to run 500 ms later via the state view.
 */
package app.welcome;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvetro.grownup.ui.welcome.WelcomePageFragment;

import java.util.ArrayList;

public final class WelcomeFadeRunnable implements Runnable {
    /**
     * All six references are fixed at construction; run() uses the overlay directly and only
     * forwards the other five unchanged.
     */
    public final FrameLayout overlay;
    public final WelcomePageFragment fragment;
    public final FrameLayout stateView;
    public final View visualContainer;
    public final TextView stateTitle;
    public final ArrayList stateItems;

    public WelcomeFadeRunnable(FrameLayout frameLayout, WelcomePageFragment welcomePageFragment, FrameLayout frameLayout2, View view, TextView textView, ArrayList arrayList) {
        this.overlay = frameLayout;
        this.fragment = welcomePageFragment;
        this.stateView = frameLayout2;
        this.visualContainer = view;
        this.stateTitle = textView;
        this.stateItems = arrayList;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // An alpha of 1.0 is full opacity, so the overlay is completely visible before the delayed
        // step begins.
        this.overlay.setAlpha(1.0f);
        View visualContainer = this.visualContainer;
        TextView stateTitle = this.stateTitle;
        ArrayList stateItems = this.stateItems;
        // The next step is posted through this view's message queue, so it runs on that view's
        // thread 500 ms after run() returns.
        FrameLayout stateView = this.stateView;
        WelcomePageFragment fragment = this.fragment;
        // Continue the welcome sequence after a short pause
        stateView.postDelayed(new IconRingRunnable(visualContainer, stateTitle, stateItems, stateView, fragment, 0), 500L);
    }
}
