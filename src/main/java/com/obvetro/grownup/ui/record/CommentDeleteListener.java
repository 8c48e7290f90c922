package com.obvetro.grownup.ui.record;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LifecycleOwnerKt;

import com.obvetro.grownup.data.model.ActivityComment;
import com.obvetro.grownup.data.model.FavoriteQuote;

import kotlinx.coroutines.BuildersKt;

/**
 * Confirms a delete. Mode picks the fragment and item types: 0 is a DeepStudy comment, 1 is a
 * DetailExplanation comment, and any other value is a favorite quote.
 */
public final class CommentDeleteListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final DialogFragment fragment;
    public final Object item;

    public CommentDeleteListener(DialogFragment dialogFragment, Object obj, int i) {
        this.mode = i;
        this.fragment = dialogFragment;
        this.item = obj;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                // The fragment and item must match the mode, or the casts throw
                // ClassCastException.
                DeepStudyDialogFragment deepStudyFragment = (DeepStudyDialogFragment) this.fragment;
                ActivityComment comment = (ActivityComment) this.item;
                // Each branch hands its delete block to BuildersKt.b with that fragment's
                // lifecycle scope.
                BuildersKt.b(LifecycleOwnerKt.getLifecycleScope(deepStudyFragment), null, null, new DeepStudyDialogFragment$deleteComment$1$1(deepStudyFragment, comment, null), 3);
                return;
            case 1:
                DetailExplanationDialogFragment detailFragment = (DetailExplanationDialogFragment) this.fragment;
                ActivityComment activityComment = (ActivityComment) this.item;
                BuildersKt.b(LifecycleOwnerKt.getLifecycleScope(detailFragment), null, null, new DetailExplanationDialogFragment$deleteComment$1$1(detailFragment, activityComment, null), 3);
                return;
            default:
                FavoritesDialogFragment favoritesFragment = (FavoritesDialogFragment) this.fragment;
                FavoriteQuote favorite = (FavoriteQuote) this.item;
                // Here the item is a FavoriteQuote, not an ActivityComment.
                BuildersKt.b(LifecycleOwnerKt.getLifecycleScope(favoritesFragment), null, null, new FavoritesDialogFragment$deleteQuote$1$1(favoritesFragment, favorite, null), 3);
                return;
        }
    }
}
