/*
 * Returns true for every long press, consuming it, so no context menu or other long-press handling
 * follows.
 */
package com.obvetro.grownup.ui.profile;

import android.view.View;

public final class ConsumeLongClickListener implements View.OnLongClickListener {
    @Override
    public final boolean onLongClick(View view) {
        return true;
    }
}
