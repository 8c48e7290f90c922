/*
 * Returns the viewModelStore of the owner in ownerDelegate, resolving that lazy on the first call.
 */
package com.obvetro.grownup.ui.record

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

    class ViewModelStoreProducer(private val ownerDelegate: Lazy<ViewModelStoreOwner>) :
        () -> ViewModelStore {
        override fun invoke(): ViewModelStore = ownerDelegate.value.viewModelStore
    }
