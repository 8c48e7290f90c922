/*
 * Click listener that dismisses the held AlertDialog when its view is tapped; every action value,
 * including 0 and 1, takes the same dismiss path.
 */
package com.obvetro.grownup.ui.dashboard;

import android.app.AlertDialog;
import android.view.View;

public final class AlertDialogDismissListener implements View.OnClickListener {
   public final int action;
   public final AlertDialog dialog;


   public AlertDialogDismissListener(AlertDialog dialog, int action) {
      this.action = action;
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View view) {
      // The action code only selects a branch, and all three branches make the same dismiss call.
      switch(action) {
      case 0:
         dialog.dismiss();
         return;
      case 1:
         dialog.dismiss();
         return;
      default:
         dialog.dismiss();
         return;
      }
   }
}
