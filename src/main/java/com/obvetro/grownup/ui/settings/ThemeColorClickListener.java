/*
 * Click handler for one swatch in the theme colour list. It stores the clicked position as the
 * fragment's selected colour, then asks the adapter to rebind the old and the new row so both
 * redraw with the new selection.
 */
package com.obvetro.grownup.ui.settings;

import android.util.Log;
import android.view.View;

import com.obvetro.grownup.ui.theme.ThemeManager;

public final class ThemeColorClickListener implements android.view.View.OnClickListener {
    public final ThemeSelectionDialogFragment fragment;
    public final int position;
    public final ThemeSelectionDialogFragment.ThemeColorAdapter adapter;
    public final ThemeManager.ThemeColor color;

    public ThemeColorClickListener(ThemeSelectionDialogFragment themeSelectionDialogFragment, int i, ThemeSelectionDialogFragment.ThemeColorAdapter themeColorAdapter, ThemeManager.ThemeColor themeColor) {
        this.fragment = themeSelectionDialogFragment;
        this.position = i;
        this.adapter = themeColorAdapter;
        this.color = themeColor;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(android.view.View view) {
        ThemeSelectionDialogFragment fragment = this.fragment;
        // Read before setSelectedColor overwrites it, or the previous row would not be refreshed.
        // Example: with 2 selected, a click on position 5 refreshes rows 2 and 5; a click on the
        // row that is already selected refreshes that row twice.
        int previousPosition = fragment.getSelectedColor();
        fragment.setSelectedColor(this.position);
        int newPosition = this.position;
        this.adapter.notifyItemChanged(previousPosition);
        this.adapter.notifyItemChanged(newPosition);
        Log.d("ThemeSelection", "\u9009\u62e9\u4e3b\u9898\u8272: " + this.color.getName());
    }

}
