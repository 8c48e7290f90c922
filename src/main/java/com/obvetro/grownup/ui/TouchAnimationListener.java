/*
 * Gives a view a press and scale effect and fires a callback on release. The constructor used
 * picks the animation source: with an activity it is mode 0, using MainActivity.animateScale plus
 * console logs, and without one it is mode 1, using TouchAnimationHelper silently. Both modes
 * share the same timing and the same long click rule.
 */
package com.obvetro.grownup.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.obvetro.grownup.utils.TouchAnimationHelper;

import kotlin.jvm.functions.Function0;

/**
 * 触摸缩放动画：按下缩小，抬起恢复并执行回调，取消时恢复
 */
public final class TouchAnimationListener implements View.OnTouchListener {
    public final int mode;
    public final Function0 callback;
    /**
     * The view that is scaled; the long click checks in onTouch use the view passed to that call
     * instead.
     */
    public final View view;

    /**
     * The activity argument only selects mode 0 and is not stored.
     */
    public TouchAnimationListener(MainActivity activity, View view, Function0 callback) {
        mode = 0;
        this.view = view;
        this.callback = callback;
    }

    public TouchAnimationListener(View view, Function0 callback) {
        mode = 1;
        this.view = view;
        this.callback = callback;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (mode == 0) {
            // 使用 MainActivity 的缩放动画，并输出日志
            MainActivity.Companion companion = MainActivity.Companion;
            // getAction is compared against the plain down, up and cancel codes, so moves and
            // other actions cause no scaling.
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                // Press shrinks to 85 percent over 120 ms, and release or cancel restores full
                // size over 150 ms.
                MainActivity.animateScale(this.view, 0.85f, 120L);
                System.out.println("按下动画: " + this.view.getClass().getSimpleName());
            } else if (action == MotionEvent.ACTION_UP) {
                // The callback runs if the view is not long clickable or the press was shorter
                // than the long press timeout; with a 500 ms timeout, a 300 ms tap fires it and a
                // 600 ms hold does not.
                MainActivity.animateScale(this.view, 1.0f, 150L);
                // A hold that reached the view's long click is no tap
                if (!view.isLongClickable() || event.getEventTime() - event.getDownTime() < ViewConfiguration.getLongPressTimeout()) callback.invoke();
                System.out.println("抬起动画: " + this.view.getClass().getSimpleName());
            } else if (action == MotionEvent.ACTION_CANCEL) {
                // A cancelled gesture restores the size but never invokes the callback.
                MainActivity.animateScale(this.view, 1.0f, 150L);
                System.out.println("取消动画: " + this.view.getClass().getSimpleName());
            }
        } else {
            // 使用 TouchAnimationHelper 的缩放动画，不输出日志
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                TouchAnimationHelper.INSTANCE.animateScale(this.view, 0.85f, 120L);
            } else if (action == MotionEvent.ACTION_UP) {
                TouchAnimationHelper.INSTANCE.animateScale(this.view, 1.0f, 150L);
                // A hold that reached the view's long click is no tap
                if (!view.isLongClickable() || event.getEventTime() - event.getDownTime() < ViewConfiguration.getLongPressTimeout()) callback.invoke();
            } else if (action == MotionEvent.ACTION_CANCEL) {
                TouchAnimationHelper.INSTANCE.animateScale(this.view, 1.0f, 150L);
            }
        }
        // A long-clickable view gets the events too, so its own long press runs
        return !view.isLongClickable();
    }
}
