/*
 * Handles two memory match buttons: action 0 asks for confirmation before restarting, and any
 * other value goes through the fragment's exit confirmation.
 */
package com.obvetro.grownup.ui.games;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class MemoryMatchNewGameListener implements View.OnClickListener {
   public final int action;
   public final MemoryMatchGameDialogFragment fragment;


   public MemoryMatchNewGameListener(MemoryMatchGameDialogFragment fragment, int action) {
      this.action = action;
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      switch(this.action) {
      case 0: {
         MemoryMatchGameDialogFragment fragment = this.fragment;
         Context context = fragment.getContext();
         // Without a context the tap is ignored and no dialog appears.
         if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("\u65b0\u5f00\u59cb");
            builder.setMessage("\u786e\u5b9a\u8981\u65b0\u5f00\u59cb\u5417\uff1f\u5f53\u524d\u8fdb\u5ea6\u5c06\u4f1a\u4e22\u5931\u3002");
            // Confirming runs MemoryMatchDialogClickListener action 2, which starts a new game;
            // the negative button only closes the question.
            builder.setPositiveButton("\u786e\u5b9a", new MemoryMatchDialogClickListener(fragment, 2));
            builder.setNegativeButton("\u53d6\u6d88", null);
            builder.show();
         }
         return;
      }
      default:
         this.fragment.confirmExit();
         return;
      }
   }
}
