/*
 * Handles profile-screen events for ProfileFragment: a pull-to-refresh gesture, and fragment
 * results that report a VIP or phone-binding change. onRefresh ignores the mode and always calls
 * refreshUserInfo. onFragmentResult uses the mode given at construction to choose which result
 * keys to read. Both result paths log the request key, the values read and the fragment's
 * lifecycle state, then reload the user info. The VIP path also schedules a delayed second reload.
 */
package com.obvetro.grownup.ui.profile;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class ProfileEventListener implements FragmentResultListener, SwipeRefreshLayout.OnRefreshListener {
    public final ProfileFragment fragment;
    public final int mode;

    public ProfileEventListener(ProfileFragment profileFragment, int i) {
        this.mode = i;
        this.fragment = profileFragment;
    }

    @Override
    public void onRefresh() {
        // SwipeRefreshLayout keeps its spinner showing until setRefreshing(false) is called.
        // Nothing here stops it, so the refresh path must do so.
        System.out.println((Object) "\ud83d\udd04 [ProfileFragment] \u7528\u6237\u89e6\u53d1\u4e0b\u62c9\u5237\u65b0");
        ProfileFragment profileFragment = this.fragment;
        // refreshUserInfo reloads the profile in the fragment's lifecycle scope, so the work is
        // bound to the fragment's lifecycle.
        profileFragment.refreshUserInfo();
    }

    @Override
    public void onFragmentResult(String requestKey, Bundle result) {
        switch (this.mode) {
            case 0:
                {
                    // VIP status changed
                    System.out.println((Object) "\ud83d\udc51 [ProfileFragment] ========== \u6536\u5230Fragment Result\u901a\u77e5 ==========");
                    String keyLine = "   - requestKey: ".concat(requestKey);
                    System.out.println((Object) keyLine);
                    // Missing keys fall back to false and an empty string, so a result bundle
                    // without them still triggers the reload and only logs the defaults.
                    boolean vipStatus = result.getBoolean("vip_status", false);
                    String expireDate = result.getString("vip_expire_date", "");
                    String statusLine = "   - VIP\u72b6\u6001: " + vipStatus;
                    System.out.println((Object) statusLine);
                    String expireLine = "   - VIP\u5230\u671f\u65f6\u95f4: " + expireDate;
                    System.out.println((Object) expireLine);
                    ProfileFragment profileFragment = this.fragment;
                    // The lifecycle state is only logged. The reload below runs whatever the state
                    // is, because nothing here checks it.
                    String stateLine = "   - \u5f53\u524dFragment\u751f\u547d\u5468\u671f\u72b6\u6001: " + profileFragment.getLifecycle().getCurrentState();
                    System.out.println((Object) stateLine);
                    System.out.println((Object) "\ud83d\udd04 [ProfileFragment] \u51c6\u5907\u91cd\u65b0\u52a0\u8f7d\u7528\u6237\u4fe1\u606f\uff08\u7b2c1\u6b21\uff09...");
                    // loadUserInfo runs at once. The delayed second reload (delayedVipRefresh) is
                    // then started in the lifecycle scope.
                    profileFragment.loadUserInfo();
                    profileFragment.scheduleVipRefresh();
                    return;
                }
            default:
                {
                    // phone binding changed
                    System.out.println((Object) "\ud83d\udcf1 [ProfileFragment] ========== \u6536\u5230\u624b\u673a\u53f7\u7ed1\u5b9a\u53d8\u66f4\u901a\u77e5 ==========");
                    String keyLine = "   - requestKey: ".concat(requestKey);
                    System.out.println((Object) keyLine);
                    // These values are read with defaults of false and an empty string and only
                    // feed the log lines; loadUserInfo is called without them.
                    boolean phoneBound = result.getBoolean("phone_bound", false);
                    String phoneNumber = result.getString("phone_number", "");
                    String boundLine = "   - \u624b\u673a\u53f7\u7ed1\u5b9a\u72b6\u6001: " + phoneBound;
                    System.out.println((Object) boundLine);
                    String phoneLine = "   - \u624b\u673a\u53f7: " + phoneNumber;
                    System.out.println((Object) phoneLine);
                    ProfileFragment profileFragment = this.fragment;
                    String stateLine = "   - \u5f53\u524dFragment\u751f\u547d\u5468\u671f\u72b6\u6001: " + profileFragment.getLifecycle().getCurrentState();
                    System.out.println((Object) stateLine);
                    System.out.println((Object) "\ud83d\udd04 [ProfileFragment] \u624b\u673a\u53f7\u7ed1\u5b9a\u6210\u529f\uff0c\u91cd\u65b0\u52a0\u8f7d\u7528\u6237\u4fe1\u606f...");
                    // Unlike the VIP path, no delayed second reload is scheduled here.
                    profileFragment.loadUserInfo();
                    return;
                }
        }
    }
}
