/*
 * Handles the 2048 game's buttons by action code. Action 0 asks for confirmation before
 * restarting, and 1 goes through the fragment's close confirmation. Action 2 undoes one move from
 * the saved previous board and score, and any other value shows a short hint toast.
 */
package com.obvetro.grownup.ui.games;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

public final class Game2048ClickListener implements View.OnClickListener {
   public final int action;
   public final Game2048DialogFragment fragment;


   public Game2048ClickListener(Game2048DialogFragment fragment, int action) {
      this.action = action;
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      switch(this.action) {
      case 0: {
         Game2048DialogFragment fragment = this.fragment;
         Context context = fragment.getContext();
         // Without a context no confirmation dialog is built, and the tap does nothing.
         if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("\u65b0\u5f00\u59cb");
            builder.setMessage("\u786e\u5b9a\u8981\u65b0\u5f00\u59cb\u5417\uff1f\u5f53\u524d\u8fdb\u5ea6\u5c06\u4f1a\u4e22\u5931\u3002");
            // Only the positive button acts, through Game2048ClickListener2 action 1. The
            // negative button just closes the dialog.
            builder.setPositiveButton("\u786e\u5b9a", new Game2048ClickListener2(fragment, 1));
            builder.setNegativeButton("\u53d6\u6d88", null);
            builder.show();
         }
         return;
      }
      case 1:
         this.fragment.confirmClose();
         return;
      case 2: {
         // Undo: restore the previous board and score
         Game2048DialogFragment fragment = this.fragment;
         // The 4 by 4 board is copied cell by cell into the existing array rather than swapping
         // references, so board and previousBoard stay separate arrays.
         for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
               fragment.getBoard()[row][col] = fragment.getPreviousBoard()[row][col];
            }
         }
         fragment.setScore(fragment.getPreviousScore());
         // The board and score views are refreshed only after both the cells and the score are
         // restored.
         fragment.updateBoard();
         fragment.updateScore();
         return;
      }
      default:
         Toast.makeText(this.fragment.requireContext(),
               "\u5c1d\u8bd5\u5c06\u76f8\u540c\u6570\u5b57\u5408\u5e76\u5230\u89d2\u843d", 0).show();
         return;
      }
   }
}
