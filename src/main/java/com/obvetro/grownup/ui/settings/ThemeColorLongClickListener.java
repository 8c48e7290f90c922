/*
 * Long-press handler for a theme colour swatch. It shows the colour's name in a short toast and
 * takes the context from the view holder's item view.
 */
package com.obvetro.grownup.ui.settings;

import android.view.View;
import android.widget.Toast;

import com.obvetro.grownup.ui.theme.ThemeManager;

public final class ThemeColorLongClickListener implements android.view.View.OnLongClickListener {
    public final ThemeSelectionDialogFragment.ThemeColorAdapter.ColorViewHolder holder;
    public final ThemeManager.ThemeColor color;

    public ThemeColorLongClickListener(ThemeSelectionDialogFragment.ThemeColorAdapter.ColorViewHolder colorViewHolder, ThemeManager.ThemeColor themeColor) {
        this.holder = colorViewHolder;
        this.color = themeColor;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(android.view.View view) {
        Toast.makeText(this.holder.itemView.getContext(), this.color.getName(), 0).show();
        // Returning true marks the long press as consumed, so no click is delivered for the same
        // gesture.
        return true;
    }

}
