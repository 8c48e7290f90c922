/*
 * A Runnable that shows a short toast with the experience amount captured at construction.
 */
package com.obvetro.grownup.ui.games;

import android.widget.Toast;

public final class MeditationExpToastRunnable implements Runnable {
   public final MeditationGuideDialogFragment fragment;
   public final int exp;


   public MeditationExpToastRunnable(MeditationGuideDialogFragment fragment, int exp) {
      this.fragment = fragment;
      this.exp = exp;
   }

   @Override
   public final void run() {
      // requireContext throws if the fragment is no longer attached when this runs.
      Toast.makeText(fragment.requireContext(), "\u83b7\u5f97 " + exp + " \u70b9\u5fc3\u5883\u7ecf\u9a8c\u503c", 0).show();
   }
}
