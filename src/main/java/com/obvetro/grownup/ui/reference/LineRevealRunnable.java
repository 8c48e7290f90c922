/*
 * Fades in one more line of a text that a dialog reveals line by line. run() copies characters 0
 * to end of content into a new SpannableStringBuilder, then runs a 150 ms ValueAnimator from 0 to
 * 1. Its update listener, ColorFadeAnimatorListener, gets that copy, the start to end range, the
 * view's current text color, the view and a small int; its end listener, LineOpacityEndListener,
 * gets the copy and the view. The two variants differ only in that int, 0 or 2, and in the tag of
 * the log line.
 */
package com.obvetro.grownup.ui.reference;

import android.animation.ValueAnimator;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.obvetro.grownup.ui.tools.LineOpacityEndListener;

public final class LineRevealRunnable implements Runnable {
    // 0 reveals a line in the reference dialog, anything else in the tools dialog
    public final int variant;
    /**
     * The full text, of which each step shows only the prefix up to end, so end must not exceed
     * its length or subSequence throws IndexOutOfBoundsException.
     */
    public final SpannableStringBuilder content;
    public final int end;
    public final TextView textView;
    /**
     * start and end bound the newly revealed line inside the copied prefix.
     */
    public final int start;
    /**
     * Zero-based line number, used only for the log output.
     */
    public final int line;

    public LineRevealRunnable(SpannableStringBuilder content, int end, DialogFragment fragment, TextView textView, int start, int line, int variant) {
        this.variant = variant;
        this.content = content;
        this.end = end;
        this.textView = textView;
        this.start = start;
        this.line = line;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int currentLineIndex;
        switch (this.variant) {
            case 0: {
                SpannableStringBuilder visibleWhyContent = this.content;
                int visibleLength = 0;
                int targetEnd = this.end;
                TextView target = this.textView;
                int targetStart = this.start;
                int lineIndex = this.line;
                SpannableStringBuilder source = visibleWhyContent;
                int startIndex = 0;
                int endIndex = targetEnd;
                // A fresh builder on each run, so spans added during the fade go on the copy and
                // leave content itself unchanged.
                SpannableStringBuilder visibleText = new SpannableStringBuilder(source.subSequence(startIndex, endIndex));
                ValueAnimator animator = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f});
                ValueAnimator valueAnimator = animator;
                valueAnimator.setDuration(150L);
                TextView targetView = target;
                // The text color is read once here, before the animator starts, and handed to the
                // listener.
                valueAnimator.addUpdateListener(new ColorFadeAnimatorListener(visibleText, targetStart, targetEnd, targetView.getCurrentTextColor(), targetView, visibleLength));
                valueAnimator.addListener(new LineOpacityEndListener(visibleText, targetView));
                valueAnimator.start();
                currentLineIndex = lineIndex + 1;
                System.out.println("\ud83d\udcdd [ReferenceMotivationDialog] \u663e\u793a\u7b2c" + currentLineIndex + "\u884c");
                return;
            }
            default: {
                SpannableStringBuilder visibleWhyContent = this.content;
                int visibleLength = 2;
                int targetEnd = this.end;
                TextView target = this.textView;
                int targetStart = this.start;
                int lineIndex = this.line;
                SpannableStringBuilder source = visibleWhyContent;
                int startIndex = 0;
                int endIndex = targetEnd;
                SpannableStringBuilder visibleText = new SpannableStringBuilder(source.subSequence(startIndex, endIndex));
                ValueAnimator animator = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f});
                ValueAnimator valueAnimator = animator;
                valueAnimator.setDuration(150L);
                TextView targetView = target;
                valueAnimator.addUpdateListener(new ColorFadeAnimatorListener(visibleText, targetStart, targetEnd, targetView.getCurrentTextColor(), targetView, visibleLength));
                valueAnimator.addListener(new LineOpacityEndListener(visibleText, targetView));
                valueAnimator.start();
                currentLineIndex = lineIndex + 1;
                System.out.println("\ud83d\udcdd [ToolsMotivationDialog] \u663e\u793a\u7b2c" + currentLineIndex + "\u884c");
                return;
            }
        }
    }
}
