/*
 * Casts the producer's fragment to ViewModelStoreOwner; since Fragment implements that interface,
 * the cast succeeds.
 */
package com.obvetro.grownup.ui.dashboard

import androidx.lifecycle.ViewModelStoreOwner

public class ViewModelOwnerProvider (private val ownerProducer: FragmentOwnerProducer)  : Function0<ViewModelStoreOwner> {
    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer() as ViewModelStoreOwner
    }
}
