/*
 * Exposes a ViewModelOwnerProducer as a ViewModelStoreOwner supplier, calling it afresh on each
 * invoke.
 */
package com.obvetro.grownup.ui.record

import androidx.lifecycle.ViewModelStoreOwner

    class ViewModelStoreOwnerProducer(private val ownerProducer: ViewModelOwnerProducer) :
        () -> ViewModelStoreOwner {
        override fun invoke(): ViewModelStoreOwner = ownerProducer()
    }
