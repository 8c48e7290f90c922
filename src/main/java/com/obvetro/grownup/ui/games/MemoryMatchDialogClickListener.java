/*
 * Dialog-button listener for the memory match game: action 1 dismisses the fragment, while action
 * 0 and every other value start a new game.
 */
package com.obvetro.grownup.ui.games;

import android.content.DialogInterface;

public final class MemoryMatchDialogClickListener implements DialogInterface.OnClickListener {
   public final int action;
   public final MemoryMatchGameDialogFragment fragment;


   public MemoryMatchDialogClickListener(MemoryMatchGameDialogFragment fragment, int action) {
      this.action = action;
      this.fragment = fragment;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      switch(action) {
      case 0:
         fragment.startNewGame();
         return;
      case 1:
         fragment.dismiss();
         return;
      // Action 2, which the new-game confirmation uses, lands here.
      default:
         fragment.startNewGame();
         return;
      }
   }
}
