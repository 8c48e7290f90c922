/*
 * Routes raw touch events for two game dialogs. Types 0–2 watch the Tetris control buttons so that
 * a held press stops when the finger lifts. Any other type feeds the 2048 board's touches to its
 * gesture detector. The fragment is stored as a plain DialogFragment and cast per type, so the
 * type must match the fragment passed in.
 */
package com.obvetro.grownup.ui.games;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;

public final class DialogTouchListener implements View.OnTouchListener {
    // 0-2: Tetris control buttons, otherwise the 2048 board
    public final int type;
    public final DialogFragment fragment;

    public DialogTouchListener(DialogFragment dialogFragment, int i) {
        this.type = i;
        this.fragment = dialogFragment;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.type) {
            case 0: {
                TetrisDialogFragment tetrisDialogFragment = (TetrisDialogFragment) fragment;
                int action = motionEvent.getAction();
                // Actions 1 and 3 are ACTION_UP and ACTION_CANCEL, so the long press stops whether
                // the finger lifts or the gesture is taken away.
                if (action == 1 || action == 3) {
                    tetrisDialogFragment.stopLongPress();
                }
                // Returning false leaves the event unconsumed, so the button's own click and
                // long-click handling still receives it.
                return false;
            }
            case 1: {
                TetrisDialogFragment tetrisDialogFragment = (TetrisDialogFragment) fragment;
                int action = motionEvent.getAction();
                if (action == 1 || action == 3) {
                    tetrisDialogFragment.stopLongPress();
                }
                return false;
            }
            case 2: {
                TetrisDialogFragment tetrisDialogFragment = (TetrisDialogFragment) fragment;
                int action = motionEvent.getAction();
                if (action == 1 || action == 3) {
                    tetrisDialogFragment.stopLongPress();
                }
                return false;
            }
            default: {
                Game2048DialogFragment game2048DialogFragment = (Game2048DialogFragment) fragment;
                // The event is consumed here, so performClick keeps click semantics for
                // accessibility. While the detector is still null, touches are dropped. Returning
                // true claims the whole gesture stream so that later moves keep arriving.
                view.performClick();
                GestureDetector gestureDetector = game2048DialogFragment.gestureDetector;
                if (gestureDetector != null) {
                    gestureDetector.onTouchEvent(motionEvent);
                }
                return true;
            }
        }
    }
}
