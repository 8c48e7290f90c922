/*
 * Slides a text view back to translationY 0 over durationMs with ease-in-out, then hands it to
 * WelcomeTextRunnable kind 0. That runnable starts the fragment's float-up animation with the same
 * index and label.
 */
package app.welcome;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.obvetro.grownup.ui.welcome.WelcomePageFragment;

public final class TextSlideInRunnable implements Runnable {
    public final TextView textView;
    public final long durationMs;
    public final WelcomePageFragment fragment;
    public final int index;
    public final String label;

    public TextSlideInRunnable(TextView textView, long durationMs, WelcomePageFragment fragment,
                               int index, String label) {
        this.textView = textView;
        this.durationMs = durationMs;
        this.fragment = fragment;
        this.index = index;
        this.label = label;
    }

    @Override
    public void run() {
        // The float-up starts only from the end action, so it never overlaps the slide. An end
        // action is not run if the animation is cancelled.
        TextView textView = this.textView;

        // 纵向滑回原位（translationY动画）
        textView.animate()
                .translationY(0f)
                .setDuration(durationMs)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .withEndAction(new WelcomeTextRunnable(fragment, textView, index, label, 0))
                .start();
    }
}
