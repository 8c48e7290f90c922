/*
 * A no-argument callback with two separate actions chosen by mode. Mode 0 spends one free
 * deep-read use through SysParamManager, opens an example in DeepStudyDialogFragment, and logs how
 * many free uses remain. Any other mode starts two animators, then hands the count to an
 * IconAdapter listener as an Integer.
 */
package com.obvetro.grownup.ui.record;

import android.animation.ObjectAnimator;
import android.content.Context;

import com.obvetro.grownup.service.SysParamManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DeepStudyActionCallback implements Function0<Unit> {
    public final int mode;
    /**
     * In mode 0 this is a Context. In other modes it is the first ObjectAnimator.
     */
    public final Object first;
    /**
     * In mode 0 this is the DeepStudyDialogFragment. In other modes it is the second
     * ObjectAnimator.
     */
    public final Object second;
    /**
     * In mode 0 this is the example id String. In other modes it is the IconAdapter.
     */
    public final Object third;
    /**
     * In mode 0 this is the number of free uses before this one. In other modes it is the value
     * passed to the icon listener.
     */
    public final int count;

    public DeepStudyActionCallback(int count, int mode, Object first, Object second, Object third) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
        this.count = count;
    }

    @Override
    public final Unit invoke() {
        int mode = this.mode;
        Unit unit = Unit.INSTANCE;
        int count = this.count;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        switch (mode) {
            case 0:
                Context context = (Context) first;
                DeepStudyDialogFragment deepStudyFragment = (DeepStudyDialogFragment) second;
                String exampleId = (String) third;
                // The free use is recorded first, and only then is the example opened.
                SysParamManager.Companion.getInstance(context).recordFreeDeepReadUsed();
                deepStudyFragment.navigateToExample(exampleId);
                // The remaining count is only computed for the log and is not stored: with count 3
                // the message reports 2 remaining.
                int remaining = count - 1;
                String message = "✅ [DeepStudy] 使用免费次数导航,剩余" + remaining + "次";
                System.out.println((Object) message);
                return unit;
            default:
                ObjectAnimator animatorX = (ObjectAnimator) first;
                ObjectAnimator animatorY = (ObjectAnimator) second;
                IconAdapter iconAdapter = (IconAdapter) third;
                // start returns at once, so the icon listener is called while both animations are
                // still playing.
                animatorX.start();
                animatorY.start();
                iconAdapter.getListener().invoke(Integer.valueOf(count));
                return unit;
        }
    }
}
