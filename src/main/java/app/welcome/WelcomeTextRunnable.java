/*
 * Defers a call into the fragment's animateFloatUp with a fixed index, text view and label; every
 * kind makes the same call.
 */
package app.welcome;

import android.widget.TextView;

import com.obvetro.grownup.ui.welcome.WelcomePageFragment;

public final class WelcomeTextRunnable implements Runnable {
    public final int kind;
    public final WelcomePageFragment fragment;
    public final TextView textView;
    public final int index;
    public final String label;

    public WelcomeTextRunnable(WelcomePageFragment fragment, TextView textView, int index,
                               String label, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.textView = textView;
        this.index = index;
        this.label = label;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                // 动画漂浮
                int i = index;
                String str = label;
                // Runs against whatever state the fragment has at that moment, since no attachment
                // check is made here.
                fragment.animateFloatUp(i, textView, str);
                return;
            }
            default: {
                // 动画漂浮
                int i = index;
                String str = label;
                fragment.animateFloatUp(i, textView, str);
                return;
            }
        }
    }
}
