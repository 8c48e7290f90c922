/*
 * Decides when the reader has scrolled to the end of an article inside a dialog, then asks the
 * fragment to check its automatic experience award. Kind 0 serves DetailExplanationDialogFragment:
 * it measures against the navigation bar when that bar is shown and starts a guide animation once.
 * Any other kind serves DeepStudyDialogFragment. Both compare a computed content edge with the
 * bottom of the scroll viewport and count a gap of 200 px or less as the end. The fragments'
 * running, done, requested and executed flags stop repeated work.
 */
package com.obvetro.grownup.ui.record;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LifecycleOwnerKt;

import com.obvetro.grownup.R;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

/**
 * 文章滚动到底部的回调监听器
 * 功能：
 * 1. 监听ScrollView滚动
 * 2. 检测是否滚动到文章底部
 * 3. 触发自动EXP检测（活动详情还会触发一次引导动画）
 */
public final class ScrollEndListener implements ViewTreeObserver.OnScrollChangedListener {

    public final int kind;
    public final DialogFragment fragment;
    public final ScrollView scrollView;

    public ScrollEndListener(DialogFragment fragment, ScrollView scrollView, int i) {
        this.kind = i;
        this.fragment = fragment;
        this.scrollView = scrollView;
    }

    @Override
    public final void onScrollChanged() {
        switch (this.kind) {
            case 0:
                DetailExplanationDialogFragment detailExplanationDialogFragment = (DetailExplanationDialogFragment) this.fragment;
                // While the fragment reports its automatic award as running, every scroll event is
                // ignored.
                if (detailExplanationDialogFragment.isAutoExpRunning()) {
                    return;
                }
                View view = detailExplanationDialogFragment.getView();
                TextView textView2 = view != null ? (TextView) view.findViewById(R.id.mv_detail_content) : null;
                View view2 = detailExplanationDialogFragment.getView();
                LinearLayout linearLayout = view2 != null ? (LinearLayout) view2.findViewById(R.id.ll_navigation) : null;
                // Without the content view there is nothing to measure. A missing navigation bar
                // only changes which edge is used.
                if (textView2 == null) {
                    return;
                }
                // The content edge is the text view's bottom plus its top offset.
                int bottom = textView2.getBottom() + textView2.getTop();
                int childBottom = this.scrollView.getScrollY() + this.scrollView.getHeight();
                // Visibility 0 is View.VISIBLE. When the bar is visible, the edge becomes the
                // bar's top plus the content's top, so the end counts once the bar comes into
                // view.
                int visibleBottom = linearLayout != null && linearLayout.getVisibility() == 0 ? linearLayout.getTop() + textView2.getTop() : bottom;
                // Example: with an edge of 3000, scrollY 1900 and height 1000, the gap is 3000 -
                // 2900 = 100, which is within 200, so the end is reached. With scrollY 1700 the
                // gap is 300 and nothing happens.
                int distanceToBottom = visibleBottom - childBottom;
                if (distanceToBottom <= 200) {
                    // The flag and log happen once, but checkAndAutoExecuteAddExp is called on every
                    // qualifying scroll event.
                    boolean firstReach = !detailExplanationDialogFragment.isAutoExpDone();
                    if (firstReach) {
                        detailExplanationDialogFragment.setAutoExpDone(true);
                        System.out.println((Object) "📜 [DetailExplanation] 用户已滚动到文章内容底部");
                    }
                    detailExplanationDialogFragment.checkAndAutoExecuteAddExp();
                    // The guide animation launches on the first reach of the end, so repeated
                    // scrolls near the end start it once.
                    if (firstReach) {
                        System.out.println((Object) "📜 [DetailExplanation] 触发引导动画");
                        // The reminder runs as a coroutine in the fragment's lifecycle scope, so
                        // it is cancelled when that lifecycle is destroyed.
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(detailExplanationDialogFragment), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new ScrollReminderTask(detailExplanationDialogFragment).run(continuation));
                        return;
                    }
                    return;
                }
                return;
            default:
                DeepStudyDialogFragment deepStudyDialogFragment = (DeepStudyDialogFragment) this.fragment;
                // Once the award is marked executed, every later event returns here and nothing is
                // measured.
                if (deepStudyDialogFragment.getAutoAddExpExecuted()) {
                    return;
                }
                TextView textView3 = null;
                View view3 = deepStudyDialogFragment.getView();
                if (view3 != null) {
                    textView3 = (TextView) view3.findViewById(R.id.mv_deep_study_content);
                }
                TextView textView4 = textView3;
                if (textView4 != null) {
                    // Here the edge is the text view's bottom plus its top, with no navigation bar
                    // adjustment.
                    int childBottom2 = textView4.getBottom() + textView4.getTop();
                    int visibleBottom2 = this.scrollView.getScrollY() + this.scrollView.getHeight();
                    int distanceToBottom2 = childBottom2 - visibleBottom2;
                    if (distanceToBottom2 <= 200) {
                        // The requested flag only limits the log line to one print. It does not
                        // gate the check below.
                        if (!deepStudyDialogFragment.getAutoAddExpRequested()) {
                            deepStudyDialogFragment.setAutoAddExpRequested(true);
                            System.out.println((Object) "📜 [DeepStudy] 用户已滚动到文章内容底部");
                        }
                        // checkAndAutoExecuteAddExp runs on every event within 200 px until
                        // autoAddExpExecuted is set.
                        deepStudyDialogFragment.checkAndAutoExecuteAddExp();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
