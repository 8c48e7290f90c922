/*
 * Waits delay ms on the text view's queue, then starts the fragment's text sweep from startValue
 * with a duration that varies by index.
 */
package app.welcome;

import android.widget.TextView;

import com.obvetro.grownup.ui.welcome.WelcomePageFragment;

public final class DelayedFadeRunnable implements Runnable {
    public final TextView textView;
    public final int index;
    public final float startValue;
    public final long delay;

    public DelayedFadeRunnable(WelcomePageFragment fragment, TextView textView, int index,
                               float startValue, long delay) {
        this.textView = textView;
        this.index = index;
        this.startValue = startValue;
        this.delay = delay;
    }

    @Override
    public void run() {
        // 按序号为每个词设置不同的动画时长
        int baseDuration = 2200;
        // Example: index 0 gives 2200 × 0.667 = 1467 ms and index 4 gives 3400 × 0.667 = 2267 ms.
        // The pattern repeats every five indices.
        long animationDuration = (long)((baseDuration + (index % 5) * 300) * 0.667);
        TextView textView = this.textView;
        float startValue = this.startValue;
        textView.postDelayed(() -> {
            // 动画扫过效果
            WelcomePageFragment.animateTextSweep(textView, startValue, animationDuration);
        }, delay);
    }
}
