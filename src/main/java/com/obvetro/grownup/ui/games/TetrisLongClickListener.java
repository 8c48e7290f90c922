/*
 * Starts a repeating Tetris move on a long press by wrapping a TetrisActionFunction in the
 * fragment's LongPressRunnable and posting it to the fragment's long-press handler. Each branch
 * marks the fragment as long-pressing and stores the runnable as its long-press task before
 * posting. While the game is not running nothing is scheduled, but the press is still consumed.
 */
package com.obvetro.grownup.ui.games;

import android.view.View;

import kotlin.Unit;

/**
 * Three buttons share this class. Actions 0, 1 and any other value repeat TetrisActionFunction modes
 * 1, 3 and 2 while pressed.
 */
public final class TetrisLongClickListener implements View.OnLongClickListener {
   public final int action;
   public final TetrisDialogFragment fragment;


   public TetrisLongClickListener(TetrisDialogFragment fragment, int action) {
      this.action = action;
      this.fragment = fragment;
   }

   @Override
   public final boolean onLongClick(View view) {
      switch(this.action) {
      case 0: {
         TetrisDialogFragment fragment = this.fragment;
         if (fragment.getRunning()) {
            // The action function is built once per press, so every step of that press reuses the
            // same instance.
            TetrisActionFunction move = new TetrisActionFunction(fragment, 1);
            fragment.setLongPressing(true);
            // longPressTask holds only the latest repeater. A new long press overwrites it.
            TetrisDialogFragment.LongPressRunnable repeater = new TetrisDialogFragment.LongPressRunnable(fragment, () -> { move.invoke(); return Unit.INSTANCE; });
            fragment.setLongPressTask(repeater);
            // The runnable is posted rather than run inline, so its first step runs on a later
            // pass of the handler's looper.
            fragment.getLongPressHandler().post(repeater);
         }
         // Returning true consumes the long press even when nothing started, so no click follows
         // it.
         return true;
      }
      case 1: {
         TetrisDialogFragment fragment = this.fragment;
         if (fragment.getRunning()) {
            TetrisActionFunction move = new TetrisActionFunction(fragment, 3);
            fragment.setLongPressing(true);
            TetrisDialogFragment.LongPressRunnable repeater = new TetrisDialogFragment.LongPressRunnable(fragment, () -> { move.invoke(); return Unit.INSTANCE; });
            fragment.setLongPressTask(repeater);
            fragment.getLongPressHandler().post(repeater);
         }
         return true;
      }
      default: {
         TetrisDialogFragment fragment = this.fragment;
         if (fragment.getRunning()) {
            TetrisActionFunction move = new TetrisActionFunction(fragment, 2);
            fragment.setLongPressing(true);
            TetrisDialogFragment.LongPressRunnable repeater = new TetrisDialogFragment.LongPressRunnable(fragment, () -> { move.invoke(); return Unit.INSTANCE; });
            fragment.setLongPressTask(repeater);
            fragment.getLongPressHandler().post(repeater);
         }
         return true;
      }
      }
   }
}
