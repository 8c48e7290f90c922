/*
 * Sizes a ScrollView in the record dialog to fit the text it wraps, up to a fixed height cap. The
 * mode picks which text view is measured and which cap applies. Each run measures the text at the
 * scroll view's current width, sets the scroll view's layout height to the smaller of the measured
 * height and the cap, and logs all three numbers. Because it reads getWidth, a run before the
 * scroll view is laid out measures at width 0.
 */
package com.obvetro.grownup.ui.mirror;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvetro.grownup.R;

public final class ScrollViewHeightAdjuster implements Runnable {
    public final MirrorPracticeRecordDialogFragment fragment;
    public final ScrollView scrollView;
    public final View rootView;
    public final int mode;

    public ScrollViewHeightAdjuster(MirrorPracticeRecordDialogFragment mirrorPracticeRecordDialogFragment, View view, ScrollView scrollView, int i) {
        this.mode = i;
        this.fragment = mirrorPracticeRecordDialogFragment;
        this.rootView = view;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                {
                    // limit the script area to its content height, at most 200dp
                    int maxHeight = (int) (200 * this.fragment.getResources().getDisplayMetrics().density);
                    int tv_script_content = R.id.tv_script_content;
                    View view = (TextView) this.rootView.findViewById(tv_script_content);
                    View scrollView = this.scrollView;
                    // Width mode 1073741824 is MeasureSpec.EXACTLY, so the text wraps at exactly
                    // the scroll view's width. Height spec 0 is UNSPECIFIED, which lets the text
                    // report its full height however many lines it needs.
                    view.measure(View.MeasureSpec.makeMeasureSpec(scrollView.getWidth(), 1073741824), 0);
                    int measuredHeight = view.getMeasuredHeight();
                    // Example at density 2.0: the cap is 400px. Content of 620px gives a height of
                    // 400px and the rest scrolls. Content of 150px gives 150px, so no empty space
                    // is left below the text. The int cast truncates, so density 2.625 gives
                    // 525px.
                    int min = Math.min(measuredHeight, maxHeight);
                    ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
                    layoutParams.height = min;
                    // Passing the changed params back through setLayoutParams requests a new
                    // layout pass, so the new height takes effect.
                    scrollView.setLayoutParams(layoutParams);
                    String message = new StringBuilder("\ud83d\udcf9 \u6717\u8bfb\u5185\u5bb9\u9ad8\u5ea6\u9650\u5236: \u5185\u5bb9\u9ad8\u5ea6=")
                            .append(measuredHeight).append("px, \u6700\u5927\u9ad8\u5ea6=").append(maxHeight)
                            .append("px, \u6700\u7ec8\u9ad8\u5ea6=").append(min).append("px").toString();
                    System.out.println((Object) message);
                    return;
                }
            default:
                {
                    // limit the tips area to its content height, at most 80dp
                    int maxHeight = (int) (80 * this.fragment.getResources().getDisplayMetrics().density);
                    int tv_script_tips = R.id.tv_script_tips;
                    View view = (TextView) this.rootView.findViewById(tv_script_tips);
                    View scrollView = this.scrollView;
                    // The same exact-width, unspecified-height measurement as mode 0, here applied
                    // to the tips text.
                    view.measure(View.MeasureSpec.makeMeasureSpec(scrollView.getWidth(), 1073741824), 0);
                    int measuredHeight = view.getMeasuredHeight();
                    // At density 3.0 the cap is 240px. Tips text measuring 300px is held to 240px
                    // and scrolls. Text measuring 90px keeps 90px.
                    int min = Math.min(measuredHeight, maxHeight);
                    ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
                    layoutParams.height = min;
                    scrollView.setLayoutParams(layoutParams);
                    String message = new StringBuilder("\ud83d\udcf9 \u7ec3\u4e60\u63d0\u793a\u9ad8\u5ea6\u9650\u5236: \u5185\u5bb9\u9ad8\u5ea6=")
                            .append(measuredHeight).append("px, \u6700\u5927\u9ad8\u5ea6=").append(maxHeight)
                            .append("px, \u6700\u7ec8\u9ad8\u5ea6=").append(min).append("px").toString();
                    System.out.println((Object) message);
                    return;
                }
        }
    }
}
