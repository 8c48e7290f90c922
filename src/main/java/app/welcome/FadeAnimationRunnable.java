/*
 * Runs one of three view steps chosen by kind, with target cast to the type that kind requires.
 * Kind 0 raises a view's alpha toward 1 and chains kind 1 to settle it back to amount, both only
 * while the fragment is attached. Any other kind centres a view on a MaterialButton, using amount
 * as half of the view's size.
 */
package app.welcome;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.google.android.material.button.MaterialButton;
import com.obvetro.grownup.ui.dashboard.AttributesAdapter;
import com.obvetro.grownup.ui.welcome.WelcomePageFragment;

public final class FadeAnimationRunnable implements Runnable {
    public final int kind;
    /**
     * A WelcomePageFragment for kinds 0 and 1 and a MaterialButton otherwise; a mismatch fails at
     * the cast.
     */
    public final Object target;
    public final View view;
    public final float amount;

    public FadeAnimationRunnable(Object target, View view, float amount, int kind) {
        this.kind = kind;
        this.target = target;
        this.view = view;
        this.amount = amount;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                // 渐变出现
                WelcomePageFragment fragment = (WelcomePageFragment) target;
                View view = this.view;
                float amount = this.amount;
                if (fragment.isAdded() && fragment.getContext() != null) {
                    // Example: an amount of 0.5 rises to 0.8 and then returns to 0.5, while 0.9 is
                    // capped at 1.0. The end action starts the second 800 ms leg.
                    view.animate()
                            .alpha(Math.min(1f, amount + 0.3f))
                            .setDuration(800)
                            .setInterpolator(new AccelerateDecelerateInterpolator())
                            .withEndAction(new FadeAnimationRunnable(fragment, view, amount, 1))
                            .start();
                }
                return;
            }
            case 1: {
                // 渐变回到目标透明度
                WelcomePageFragment fragment = (WelcomePageFragment) target;
                View view = this.view;
                float amount = this.amount;
                if (fragment.isAdded() && fragment.getContext() != null) {
                    view.animate()
                            .alpha(amount)
                            .setDuration(800)
                            .setInterpolator(new AccelerateDecelerateInterpolator())
                            .start();
                }
                return;
            }
            default: {
                // 将视图中心对齐到按钮中心
                MaterialButton button = (MaterialButton) target;
                View markerView = this.view;
                float halfSize = this.amount;
                int sentinel = AttributesAdapter.AttributeViewHolder.TAG_SENTINEL;
                // getX includes translation, so the centre follows the button's drawn position.
                // For example, x 100, width 200 and halfSize 10 place the view at x 190.
                float centerX = button.getWidth() / 2.0F + button.getX();
                float centerY = button.getHeight() / 2.0F + button.getY();
                markerView.setX(centerX - halfSize);
                markerView.setY(centerY - halfSize);
                return;
            }
        }
    }
}
