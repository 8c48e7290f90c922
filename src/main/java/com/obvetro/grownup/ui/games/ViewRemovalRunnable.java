/*
 * Removes a temporary ImageView from its FrameLayout when run. The constructor's parameter order
 * chooses the mode: container first always removes, while view first removes only while the view
 * still has a parent.
 */
package com.obvetro.grownup.ui.games;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public final class ViewRemovalRunnable implements Runnable {
    // 0: always remove, 1: remove only if still attached
    public final int type;
    public final FrameLayout container;
    public final ImageView view;

    public ViewRemovalRunnable(FrameLayout frameLayout, ImageView imageView) {
        this.type = 0;
        this.container = frameLayout;
        this.view = imageView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                this.container.removeView(this.view);
                return;
            default:
                View view = this.view;
                // The check looks for any parent, not this container in particular.
                if (view.getParent() != null) {
                    this.container.removeView(view);
                    return;
                }
                return;
        }
    }

    public ViewRemovalRunnable(ImageView imageView, FrameLayout frameLayout) {
        this.type = 1;
        this.view = imageView;
        this.container = frameLayout;
    }
}
