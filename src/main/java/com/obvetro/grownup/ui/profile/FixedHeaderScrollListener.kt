/*
 * Toggles a header view held by the fragment as its page scrolls, and pairs each show or hide with
 * the matching fragment status-bar call.
 */
package com.obvetro.grownup.ui.profile

import android.view.View

// Shows the fixed header once the page is scrolled past 150px and hides it again above that
class FixedHeaderScrollListener(
    private val fragment: ProfileFragment
) : View.OnScrollChangeListener {
    override fun onScrollChange(
        view: View,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        // Does nothing once the fragment has no activity or window, since the status-bar calls
        // need the window.
        val activity = fragment.activity ?: return
        val window = activity.window ?: return
        if (scrollY > 150) {
            if (fragment.fixedHeader.visibility != View.VISIBLE) {
                fragment.fixedHeader.visibility = View.VISIBLE
                // Alpha is reset on show, so the header appears fully opaque whatever alpha it had
                // before.
                fragment.fixedHeader.alpha = 1f
                fragment.showFixedHeaderStatusBar(window)
            }
        } else if (fragment.fixedHeader.visibility == View.VISIBLE) {
            fragment.fixedHeader.visibility = View.GONE
            fragment.hideFixedHeaderStatusBar(window)
        }
    }
}
