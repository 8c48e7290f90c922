/*
 * Supplies CreationExtras for ViewModel creation from the lazily resolved owner.
 */
package com.obvetro.grownup.ui.record

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

    class ViewModelCreationExtrasProducer(private val ownerDelegate: Lazy<ViewModelStoreOwner>) :
        () -> CreationExtras {
        private val extrasProducer: (() -> CreationExtras)? = null

        override fun invoke(): CreationExtras {
            // extrasProducer is always null here, so the owner decides: its default extras when it
            // has a default factory, otherwise CreationExtras.Empty. Reading ownerDelegate.value
            // resolves the lazy on the first call.
            return extrasProducer?.invoke() ?: ownerDelegate.value.let { owner ->
                if (owner is HasDefaultViewModelProviderFactory) {
                    owner.defaultViewModelCreationExtras
                } else {
                    CreationExtras.Empty
                }
            }
        }
    }
