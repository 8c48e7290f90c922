/*
 * Intercepts the back key on seven game dialogs, and the action code decides which fragment type
 * the stored fragment is cast to. Each branch reacts only to the back key's up event and returns
 * true to consume it. Any other key, and the back key's down event, returns false and is left to
 * the dialog. Action 0 asks before leaving a running breathing session and dismisses at once
 * otherwise; the other branches hand off to each game's own exit or close routine.
 */
package com.obvetro.grownup.ui.games;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;

import com.obvetro.grownup.ui.CelebrationTestClickListener;

public final class GameBackKeyListener implements DialogInterface.OnKeyListener {
   public final int action;
   public final DialogFragment fragment;


   public GameBackKeyListener(DialogFragment fragment, int action) {
      this.action = action;
      this.fragment = fragment;
   }

   // Key code 4 is the back key, action 1 is key up
   @Override
   public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
      switch(action) {
      case 0: {
         BreathingExerciseDialogFragment breathing = (BreathingExerciseDialogFragment)fragment;
         if (keyCode == 4) {
            // Acting only on key up means one press produces one response.
            if (event.getAction() == 1) {
               if (breathing.getRunning()) {
                  // The positive button goes to CelebrationTestClickListener action 1. The
                  // negative button goes to GameDialogButtonListener action 0, which stops the
                  // session and then dismisses.
                  new AlertDialog.Builder(breathing.requireContext()).setTitle("\u9000\u51fa\u8bad\u7ec3")
                        .setMessage("\u8bad\u7ec3\u6b63\u5728\u8fdb\u884c\u4e2d\uff0c\u786e\u5b9a\u8981\u9000\u51fa\u5417\uff1f")
                        .setPositiveButton("\u7ee7\u7eed\u8bad\u7ec3", new CelebrationTestClickListener(1))
                        .setNegativeButton("\u9000\u51fa", new GameDialogButtonListener(breathing, 0)).show();
                  return true;
               }
               // A breathing session that is not running closes without asking.
               breathing.dismiss();
               return true;
            }
         }
         return false;
      }
      case 1: {
         ColorMatchGameDialogFragment colorMatch = (ColorMatchGameDialogFragment)fragment;
         if (keyCode == 4) {
            if (event.getAction() == 1) {
               colorMatch.showExitConfirmDialog();
               return true;
            }
         }
         return false;
      }
      case 2: {
         Game2048DialogFragment game2048 = (Game2048DialogFragment)fragment;
         if (keyCode == 4) {
            if (event.getAction() == 1) {
               game2048.confirmClose();
               return true;
            }
         }
         return false;
      }
      case 3: {
         MathChallengeGameDialogFragment mathChallenge = (MathChallengeGameDialogFragment)fragment;
         if (keyCode == 4) {
            if (event.getAction() == 1) {
               mathChallenge.showExitConfirmDialog();
               return true;
            }
         }
         return false;
      }
      case 4: {
         MemoryMatchGameDialogFragment memoryMatch = (MemoryMatchGameDialogFragment)fragment;
         if (keyCode == 4) {
            if (event.getAction() == 1) {
               memoryMatch.confirmExit();
               return true;
            }
         }
         return false;
      }
      case 5: {
         SudokuGameDialogFragment sudoku = (SudokuGameDialogFragment)fragment;
         if (keyCode == 4) {
            if (event.getAction() == 1) {
               sudoku.confirmExit();
               return true;
            }
         }
         return false;
      }
      default: {
         // Any action value above 5 is treated as the Tetris dialog.
         TetrisDialogFragment tetris = (TetrisDialogFragment)fragment;
         if (keyCode == 4) {
            if (event.getAction() == 1) {
               tetris.showExitDialog();
               return true;
            }
         }
         return false;
      }
      }
   }
}
