/*
 * Handles the Tetris dialog's start, restart and quit buttons, chosen by type. Restart and quit
 * first stop a game that is running, so startGame and dismiss never act while the old game is
 * still marked as running.
 */
package com.obvetro.grownup.ui.games;

import android.content.DialogInterface;

public final class TetrisDialogClickListener implements DialogInterface.OnClickListener {
    // 0: start, 1: restart, otherwise quit
    public final int type;
    public final TetrisDialogFragment fragment;

    public TetrisDialogClickListener(TetrisDialogFragment tetrisDialogFragment, int i) {
        this.type = i;
        this.fragment = tetrisDialogFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.type) {
            case 0:
                // Only the start button closes the prompt itself before the game begins. Restart
                // leaves its dialog to the framework.
                dialogInterface.dismiss();
                this.fragment.startGame();
                return;
            case 1: {
                TetrisDialogFragment tetrisDialogFragment = this.fragment;
                if (tetrisDialogFragment.getRunning()) {
                    // The stop happens only while running, so restarting a finished game goes
                    // straight to startGame.
                    tetrisDialogFragment.stopGame();
                }
                tetrisDialogFragment.startGame();
                return;
            }
            default: {
                TetrisDialogFragment tetrisDialogFragment = this.fragment;
                if (tetrisDialogFragment.getRunning()) {
                    tetrisDialogFragment.stopGame();
                }
                tetrisDialogFragment.dismiss();
                return;
            }
        }
    }
}
