/*
 * Reacts to a change in the checked chips of the favorites dialog by showing the matching list:
 * articles, quotes or daily quotes. For a match it loads that list, saves the tab key, and
 * restyles the chips inside the given view.
 */
package com.obvetro.grownup.ui.record;

import android.view.View;

import com.google.android.material.chip.ChipGroup;
import com.obvetro.grownup.R;

import java.util.List;

public final class FavoritesChipListener implements ChipGroup.OnCheckedStateChangeListener {
    public final FavoritesDialogFragment fragment;
    public final View view;

    public FavoritesChipListener(FavoritesDialogFragment favoritesDialogFragment, View view) {
        this.fragment = favoritesDialogFragment;
        this.view = view;
    }

    @Override
    public final void onCheckedChanged(ChipGroup chipGroup, List<Integer> arrayList) {
        // The checks run in a fixed order, so if several ids were present, articles would win over
        // quotes and quotes over daily quotes. An empty list or an unknown id leaves the dialog
        // unchanged.
        boolean contains = arrayList.contains(Integer.valueOf(R.id.chip_articles));
        FavoritesDialogFragment fragment = this.fragment;
        View view = this.view;
        if (contains) {
            fragment.showFavoriteActivities();
            // The tab keys are literal strings, and the same values must be used wherever the
            // saved tab is read back.
            fragment.saveSelectedTab("articles");
            // Styles are applied after the list switch, so the chip look follows the new
            // selection.
            fragment.applyChipStyles(view);
        } else if (arrayList.contains(Integer.valueOf(R.id.chip_quotes))) {
            fragment.showFavoriteQuotes();
            fragment.saveSelectedTab("quotes");
            fragment.applyChipStyles(view);
        } else if (arrayList.contains(Integer.valueOf(R.id.chip_daily_quotes))) {
            fragment.showFavoriteDailyQuotes();
            fragment.saveSelectedTab("daily_quotes");
            fragment.applyChipStyles(view);
        }
    }
}
