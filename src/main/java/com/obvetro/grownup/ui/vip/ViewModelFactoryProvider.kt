/*
 * Picks the factory for a lazily built view model. It uses the owner's default factory when the
 * owner offers one and otherwise the fragment's own default factory.
 */
package com.obvetro.grownup.ui.vip

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner

private class ViewModelFactoryProvider(private val thisViewModels: Fragment, private val owner: Lazy<ViewModelStoreOwner>) : () -> androidx.lifecycle.ViewModelProvider.Factory {
    override fun invoke(): androidx.lifecycle.ViewModelProvider.Factory {
        // Reading owner.value resolves the lazy owner when the factory is first needed, not at
        // construction.
        val value = owner.value
        val hasDefaultViewModelProviderFactory = value as? HasDefaultViewModelProviderFactory
        if (hasDefaultViewModelProviderFactory != null) {
            val defaultViewModelProviderFactory = hasDefaultViewModelProviderFactory.defaultViewModelProviderFactory
            if (defaultViewModelProviderFactory != null) {
                return defaultViewModelProviderFactory
            }
        }
        return thisViewModels.defaultViewModelProviderFactory
    }
}
