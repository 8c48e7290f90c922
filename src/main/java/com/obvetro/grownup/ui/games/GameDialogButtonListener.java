/*
 * A dialog-button listener whose action code picks one of five game fragments to act on. It stops
 * and closes the breathing exercise, closes the color match or math challenge dialog, or completes
 * the fitness challenge. For any other code it stops whack-a-mole and closes it.
 */
package com.obvetro.grownup.ui.games;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

public final class GameDialogButtonListener implements DialogInterface.OnClickListener {
   public final int action;
   public final DialogFragment fragment;


   public GameDialogButtonListener(DialogFragment fragment, int action) {
      this.action = action;
      this.fragment = fragment;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      switch(action) {
      case 0: {
         BreathingExerciseDialogFragment breathing = (BreathingExerciseDialogFragment)this.fragment;
         // stopSession is called before dismiss.
         breathing.stopSession();
         breathing.dismiss();
         return;
      }
      case 1:
         ((ColorMatchGameDialogFragment)this.fragment).dismiss();
         return;
      case 2:
         ((FitnessChallengeDialogFragment)this.fragment).completeChallenge();
         return;
      case 3:
         ((MathChallengeGameDialogFragment)this.fragment).dismiss();
         return;
      default: {
         WhackAMoleGameDialogFragment whackAMole = (WhackAMoleGameDialogFragment)this.fragment;
         // running is cleared before dismiss.
         whackAMole.setRunning(false);
         whackAMole.dismiss();
         return;
      }
      }
   }
}
