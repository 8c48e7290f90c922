/*
 * Reveals a prefix of a text one step at a time. Each run copies the first endIndex characters and
 * runs a 150 ms animator whose listener fades the last of those characters out of the highlight
 * color. When the animator finishes, the copy is put into the TextView. Each run builds its own
 * copy, so several runs posted with a growing endIndex never share spans.
 */
package app.guide.reveal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.obvetro.grownup.ui.guide.WelcomeGuideDialogFragment;
import com.obvetro.grownup.ui.reference.ColorFadeAnimatorListener;

public final class RevealTextRunnable implements Runnable {
    public final SpannableStringBuilder text;
    public final int endIndex;
    public final TextView textView;
    public final int highlightColor;

    public RevealTextRunnable(SpannableStringBuilder text, int endIndex,
                             WelcomeGuideDialogFragment fragment, TextView textView, int highlightColor) {
        this.text = text;
        // Exclusive end of the shown prefix; subSequence needs 0 ≤ endIndex ≤ text.length(). For
        // example, "Hello" with 3 shows "Hel" and the fade covers the range 2..3.
        this.endIndex = endIndex;
        this.textView = textView;
        this.highlightColor = highlightColor;
    }

    @Override
    public void run() {
        // 创建当前显示的文本（包括当前字符）
        SpannableStringBuilder currentText = new SpannableStringBuilder(text.subSequence(0, endIndex));

        // 创建动画过程高亮效果
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(150);
        // Copied to a local so the anonymous end listener below uses the same view the update
        // listener draws on.
        final TextView textView = this.textView;
        // The newest character fades in with the highlight color; at the end the plain text
        // (in the view's own color) stays.
        animator.addUpdateListener(new ColorFadeAnimatorListener(currentText, endIndex - 1, endIndex, highlightColor, textView, 1));

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Sets the finished prefix again once the fade is over, leaving the view's own
                // color on the last character.
                textView.setText(currentText);
            }
        });

        animator.start();
    }
}
