/*
 * Positive-button handler for delete confirmations in three dialogs, picked by mode. Mode 0
 * deletes a comment in DeepStudyDialogFragment, and mode 1 deletes an annotation in
 * DetailExplanationDialogFragment. Any other mode launches deleteQuote for a FavoriteQuote in
 * FavoritesDialogFragment's lifecycle scope. Fragment and item are held as general types and cast
 * in onClick, so each must match its mode.
 */
package com.obvetro.grownup.ui.record;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LifecycleOwnerKt;

import com.obvetro.grownup.data.model.ActivityComment;
import com.obvetro.grownup.data.model.FavoriteQuote;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

public final class CommentDeleteListener implements DialogInterface.OnClickListener {
    public final int mode;
    /**
     * Held as DialogFragment and cast in onClick to the concrete fragment for the mode. A mismatch
     * throws ClassCastException.
     */
    public final DialogFragment fragment;
    /**
     * An ActivityComment for modes 0 and 1, and a FavoriteQuote for any other mode.
     */
    public final Object item;

    public CommentDeleteListener(DialogFragment dialogFragment, Object obj, int i) {
        this.mode = i;
        this.fragment = dialogFragment;
        this.item = obj;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The button index passed in is ignored; only the mode given at construction decides what
        // is deleted.
        switch (this.mode) {
            case 0:
                DeepStudyDialogFragment deepStudyFragment = (DeepStudyDialogFragment) this.fragment;
                ActivityComment comment = (ActivityComment) this.item;
                deepStudyFragment.deleteComment(comment);
                return;
            case 1:
                DetailExplanationDialogFragment detailFragment = (DetailExplanationDialogFragment) this.fragment;
                ActivityComment activityComment = (ActivityComment) this.item;
                detailFragment.deleteAnnotation(activityComment);
                return;
            default:
                FavoritesDialogFragment favoritesFragment = (FavoritesDialogFragment) this.fragment;
                FavoriteQuote favorite = (FavoriteQuote) this.item;
                // The quote delete runs as a coroutine tied to the favorites fragment's lifecycle.
                // The dialog callback returns without waiting for it.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(favoritesFragment), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> DeleteQuoteActionKt.deleteQuote(favoritesFragment, favorite, continuation));
                return;
        }
    }
}
