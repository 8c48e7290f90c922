/*
 * An OnShowListener that restyles the AlertDialog's window once the dialog is shown. Every action
 * clears the window background to transparent, and actions 1 and 2 also set the window gravity to
 * 17 and write the attributes back.
 */
package com.obvetro.grownup.ui.dashboard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;

public final class DialogWindowStyler implements DialogInterface.OnShowListener {
   public final int action;
   public final AlertDialog dialog;


   public DialogWindowStyler(AlertDialog dialog, int action) {
      this.action = action;
      this.dialog = dialog;
   }

   @Override
   public final void onShow(DialogInterface dialogInterface) {
      switch(action) {
      case 0: {
         Window window = dialog.getWindow();
         // getWindow can return null, and each branch then skips styling.
         if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
         }
         return;
      }
      case 1: {
         Window window = dialog.getWindow();
         if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = 17;
            // Changing the params object alone does not update the window; the change takes effect
            // once it is passed back through setAttributes.
            window.setAttributes(attributes);
         }
         return;
      }
      case 2: {
         Window window = dialog.getWindow();
         if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = 17;
            window.setAttributes(attributes);
         }
         return;
      }
      case 3: {
         Window window = dialog.getWindow();
         if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
         }
         return;
      }
      default: {
         Window window = dialog.getWindow();
         if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
         }
         return;
      }
      }
   }
}
