package app.guide.reveal;

import android.animation.ValueAnimator;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.obvetro.grownup.ui.guide.WelcomeGuideDialogFragment;
import com.obvetro.grownup.ui.guide.WelcomeGuideDialogFragment$animateLineOpacity$2;
import com.obvetro.grownup.ui.reference.ColorFadeAnimatorListener;

/**
 * Builds the text revealed so far and starts a short highlight animation over it. The fragment
 * argument is not stored.
 */
public final class RevealTextRunnable implements Runnable {
    public final SpannableStringBuilder text;
    public final int endIndex;
    public final TextView textView;
    public final int highlightColor;

    public RevealTextRunnable(SpannableStringBuilder text, int endIndex,
                             WelcomeGuideDialogFragment fragment, TextView textView, int highlightColor) {
        this.text = text;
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
        final TextView textView = this.textView;
        // Read once, before the animator starts, and handed to the update listener together with
        // the highlight color.
        final int originalColor = textView.getCurrentTextColor();

        animator.addUpdateListener(new ColorFadeAnimatorListener(currentText, highlightColor, endIndex, originalColor, textView, 1));

        animator.addListener(new WelcomeGuideDialogFragment$animateLineOpacity$2(currentText, textView));

        animator.start();
    }
}
