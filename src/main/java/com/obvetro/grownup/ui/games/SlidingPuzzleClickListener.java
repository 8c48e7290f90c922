/*
 * Click listener for the sliding puzzle: action 0 closes the dialog, and any other value starts a
 * new game.
 */
package com.obvetro.grownup.ui.games;

import android.view.View;

public final class SlidingPuzzleClickListener implements View.OnClickListener {
   public final int action;
   public final SlidingPuzzleDialogFragment fragment;


   public SlidingPuzzleClickListener(SlidingPuzzleDialogFragment fragment, int action) {
      this.action = action;
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      switch(action) {
      case 0:
         fragment.dismiss();
         return;
      // The restart happens at once, with no confirmation.
      default:
         fragment.startNewGame();
         return;
      }
   }
}
