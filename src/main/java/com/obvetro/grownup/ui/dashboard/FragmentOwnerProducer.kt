/*
 * Returns the wrapped dashboard fragment, as a Fragment, on every call.
 */
package com.obvetro.grownup.ui.dashboard

import androidx.fragment.app.Fragment

public class FragmentOwnerProducer(
    private val fragment: DashboardFragment
) : Function0<Fragment> {
    override fun invoke(): Fragment = fragment
}
