/*
 * Re-runs the given owner producer on every invoke and adds no caching of its own.
 */
package com.obvetro.grownup.ui.vip

import androidx.lifecycle.ViewModelStoreOwner

private class ViewModelStoreOwnerProvider(private val ownerProducer: () -> ViewModelStoreOwner) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer()
    }
}
