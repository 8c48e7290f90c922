/*
 * Handles the 2048 dialog's buttons: mode 4 dismisses the dialog, and every other mode, including
 * values outside 0 to 4, restarts the game.
 */
package com.obvetro.grownup.ui.games;

import android.content.DialogInterface;

public final class Game2048ClickListener2 implements DialogInterface.OnClickListener {
    /**
     * Modes 0 to 3 and the default do the same thing, so 4 is the only value that closes the
     * dialog rather than restarting.
     */
    public final int mode;
    public final Game2048DialogFragment fragment;

    public Game2048ClickListener2(Game2048DialogFragment game2048DialogFragment, int i) {
        this.mode = i;
        this.fragment = game2048DialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                this.fragment.restartGame();
                return;
            case 1:
                this.fragment.restartGame();
                return;
            case 2:
                this.fragment.restartGame();
                return;
            case 3:
                this.fragment.restartGame();
                return;
            case 4:
                this.fragment.dismiss();
                return;
            default:
                this.fragment.restartGame();
                return;
        }
    }
}
