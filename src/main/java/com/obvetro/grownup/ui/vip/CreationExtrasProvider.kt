/*
 * Supplies CreationExtras for a lazily built view model. It tries the caller's producer first and
 * falls back to the owner's defaults.
 */
package com.obvetro.grownup.ui.vip

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

private class CreationExtrasProvider(private val extrasProducer: (() -> CreationExtras)?, private val owner: Lazy<ViewModelStoreOwner>) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        val function = extrasProducer
        // A null producer skips straight to the owner.
        if (function != null) {
            val invoke = function()
            if (invoke != null) {
                return invoke
            }
        }
        // Reading owner.value resolves the lazy owner. Owners without default-factory support get
        // CreationExtras.Empty.
        val value = owner.value
        val hasDefaultViewModelProviderFactory = value as? HasDefaultViewModelProviderFactory
        if (hasDefaultViewModelProviderFactory != null) {
            return hasDefaultViewModelProviderFactory.defaultViewModelCreationExtras
        }
        return CreationExtras.Empty
    }
}
