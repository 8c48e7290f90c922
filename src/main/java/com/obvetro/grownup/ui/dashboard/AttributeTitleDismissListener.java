/*
 * Click listener that dismisses the held AttributeTitleDialogFragment; action 0 and every other
 * value make the same dismiss call.
 */
package com.obvetro.grownup.ui.dashboard;

import android.view.View;

public final class AttributeTitleDismissListener implements View.OnClickListener {
   public final int action;
   public final AttributeTitleDialogFragment fragment;


   public AttributeTitleDismissListener(AttributeTitleDialogFragment fragment, int action) {
      this.action = action;
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      // Both branches match, so the action code only tags the listener.
      switch(this.action) {
      case 0:
         this.fragment.dismiss();
         return;
      default:
         this.fragment.dismiss();
         return;
      }
   }
}
