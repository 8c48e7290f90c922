/*
 * Dims a TextView to 0.7 alpha while a pointer hovers and restores full alpha when the pointer
 * leaves.
 */
package com.obvetro.grownup.ui.games;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public final class HoverAlphaListener implements View.OnHoverListener {
   public final TextView textView;


   public HoverAlphaListener(TextView textView) {
      this.textView = textView;
   }

   @Override
   public final boolean onHover(View view, MotionEvent event) {
      int action = event.getAction();
      View target = this.textView;
      // 9 = hover enter, 10 = hover exit
      if (action != 9) {
         // Any other hover action returns false and leaves alpha alone. The alpha changes on the
         // stored textView, which need not be the view that received the event.
         if (action != 10) {
            return false;
         }
         target.setAlpha(1.0F);
         return true;
      }
      target.setAlpha(0.7F);
      return true;
   }
}
