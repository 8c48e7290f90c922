/*
 * Runs on each global layout pass of the tree it is registered on and checks the activity's
 * current fragment. The only effect is a console message when that fragment is a ProfileFragment,
 * so no status bar work happens here.
 */
package com.obvetro.grownup.ui;

import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;

import com.obvetro.grownup.ui.dashboard.DashboardFragment;
import com.obvetro.grownup.ui.profile.ProfileFragment;

public final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final MainActivity activity;

    public GlobalLayoutListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGlobalLayout() {
        Fragment fragment = activity.getCurrentFragment();
        // A null fragment fails both instanceof tests, so it prints nothing, and the branch is
        // taken only for a ProfileFragment that is not a DashboardFragment.
        if (!(fragment instanceof DashboardFragment) && 
            fragment instanceof ProfileFragment) {
            // 完全跳过ProfileFragment
            System.out.println((Object) "📱 [MainActivity] UI布局变化，完全跳过ProfileFragment状态栏处理");
        }
    }
}
