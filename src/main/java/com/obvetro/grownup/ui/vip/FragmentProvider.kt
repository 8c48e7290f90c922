/*
 * Returns the same Fragment, captured at construction, on every invoke.
 */
package com.obvetro.grownup.ui.vip

import androidx.fragment.app.Fragment

private class FragmentProvider(private val thisViewModels: Fragment) : () -> Fragment {
    override fun invoke(): Fragment {
        return thisViewModels
    }
}
