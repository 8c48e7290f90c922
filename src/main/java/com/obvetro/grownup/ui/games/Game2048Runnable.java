/*
 * A Runnable for the 2048 fragment that redraws the board for modes 0 and 1 and restarts the game
 * for any other mode.
 */
package com.obvetro.grownup.ui.games;

public final class Game2048Runnable implements Runnable {
    /**
     * Only 0 and 1 lead to updateBoard; every other value, negative ones included, restarts.
     */
    public final int mode;
    public final Game2048DialogFragment fragment;

    public Game2048Runnable(Game2048DialogFragment game2048DialogFragment, int i) {
        this.mode = i;
        this.fragment = game2048DialogFragment;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.fragment.updateBoard();
                return;
            case 1:
                this.fragment.updateBoard();
                return;
            default:
                this.fragment.restartGame();
                return;
        }
    }
}
