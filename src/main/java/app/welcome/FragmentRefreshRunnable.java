/*
 * Hands a list of views to the fragment's fadeInViews. Kind 0 does so only while the fragment is
 * attached with a context, and any other kind calls it unconditionally.
 */
package app.welcome;

import com.obvetro.grownup.ui.welcome.WelcomePageFragment;

import java.util.ArrayList;

public final class FragmentRefreshRunnable implements Runnable {
    public final int kind;
    public final WelcomePageFragment fragment;
    public final ArrayList views;

    public FragmentRefreshRunnable(WelcomePageFragment fragment, ArrayList views, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.views = views;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                // The guard matters for kind 0, which is posted with a delay and can fire after
                // the fragment has gone.
                if (fragment.isAdded() && fragment.getContext() != null) {
                    WelcomePageFragment.fadeInViews(fragment, views);
                }
                return;
            }
            default:
                WelcomePageFragment.fadeInViews(fragment, views);
                return;
        }
    }
}
