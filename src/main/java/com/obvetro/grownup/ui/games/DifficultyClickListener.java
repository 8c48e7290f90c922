/*
 * A dialog-button listener that applies a chosen difficulty either to the memory match game
 * (action 0) or to the sudoku game (any other value). It then restarts that game and refreshes its
 * difficulty text and highlight. The fragment, difficulty, view and position are captured at
 * construction, so each listener applies one fixed choice every time it fires.
 */
package com.obvetro.grownup.ui.games;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.DialogFragment;

public final class DifficultyClickListener implements DialogInterface.OnClickListener {
   public final int action;
   public final DialogFragment fragment;
   public final Enum difficulty;
   public final View view;
   public final int position;


   public DifficultyClickListener(DialogFragment fragment, Enum difficulty, View view, int position, int action) {
      this.action = action;
      this.fragment = fragment;
      this.difficulty = difficulty;
      this.view = view;
      this.position = position;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      switch(action) {
      case 0: {
         MemoryMatchGameDialogFragment fragment = (MemoryMatchGameDialogFragment)this.fragment;
         // The difficulty, row count and column count are all assigned before startNewGame is
         // called.
         fragment.rowCount = (fragment.difficulty = (MemoryMatchGameDialogFragment.Difficulty)this.difficulty).getRowCount();
         fragment.columnCount = fragment.difficulty.getColumnCount();
         fragment.startNewGame();
         fragment.updateDifficultyText();
         fragment.highlightDifficulty(position, view);
         return;
      }
      default: {
         SudokuGameDialogFragment fragment = (SudokuGameDialogFragment)this.fragment;
         SudokuGameDialogFragment.Difficulty difficulty = (SudokuGameDialogFragment.Difficulty)this.difficulty;
         fragment.difficulty = difficulty;
         Context context = fragment.getContext();
         // The choice is saved under "difficulty" in the sudoku_settings preferences only while
         // the fragment still has a context; the game restarts either way.
         if (context != null) {
            context.getSharedPreferences("sudoku_settings", 0).edit().putString("difficulty", difficulty.getKey()).apply();
            String s = "\u6570\u72ec\u8bbe\u7f6e\uff1a\u5df2\u4fdd\u5b58\u96be\u5ea6\u8bbe\u7f6e - " + difficulty.getKey();
            System.out.println((Object)s);
         }
         fragment.startNewGame();
         fragment.updateDifficultyText();
         fragment.highlightDifficulty(position, view);
         return;
      }
      }
   }
}
