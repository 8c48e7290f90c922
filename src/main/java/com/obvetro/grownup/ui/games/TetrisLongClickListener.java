package com.obvetro.grownup.ui.games;

import android.view.View;

/**
 * Three buttons share this class. Actions 0, 1 and any other value repeat TetrisMoveAction codes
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
         // When not playing, the long press is still consumed but nothing repeats.
         if (fragment.isPlaying) {
            TetrisMoveAction move = new TetrisMoveAction(fragment, 1);
            fragment.isLongPressing = true;
            // longPressRunnable holds only the latest repeater. A new long press overwrites it.
            TetrisDialogFragment$startLongPress$1 repeater = fragment.longPressRunnable = new TetrisDialogFragment$startLongPress$1(fragment, move);
            fragment.handler.post(repeater);
         }
         // Returning true keeps a regular click from firing after the long press.
         return true;
      }
      case 1: {
         TetrisDialogFragment fragment = this.fragment;
         if (fragment.isPlaying) {
            TetrisMoveAction move = new TetrisMoveAction(fragment, 3);
            fragment.isLongPressing = true;
            TetrisDialogFragment$startLongPress$1 repeater = fragment.longPressRunnable = new TetrisDialogFragment$startLongPress$1(fragment, move);
            fragment.handler.post(repeater);
         }
         return true;
      }
      default: {
         TetrisDialogFragment fragment = this.fragment;
         if (fragment.isPlaying) {
            TetrisMoveAction move = new TetrisMoveAction(fragment, 2);
            fragment.isLongPressing = true;
            TetrisDialogFragment$startLongPress$1 repeater = fragment.longPressRunnable = new TetrisDialogFragment$startLongPress$1(fragment, move);
            fragment.handler.post(repeater);
         }
         return true;
      }
      }
   }
}
