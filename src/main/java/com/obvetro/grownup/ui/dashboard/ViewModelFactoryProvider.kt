/*
 * Picks the ViewModel factory: the lazily resolved owner's default factory when it has one,
 * otherwise the default factory of the fragment in thisViewModels.
 */
package com.obvetro.grownup.ui.dashboard

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.Lazy

public class ViewModelFactoryProvider :
    Function0<ViewModelProvider.Factory> {
    /**
     * ownerDelegate must be set before invoke. thisViewModels needs setting only when the owner
     * lacks a default factory; otherwise an unset field throws
     * UninitializedPropertyAccessException.
     */
    public lateinit var ownerDelegate: Lazy<ViewModelStoreOwner>
    public lateinit var thisViewModels: Fragment

    override fun invoke(): ViewModelProvider.Factory {
        return ownerDelegate.value.let { owner ->
            if (owner is HasDefaultViewModelProviderFactory) {
                owner.defaultViewModelProviderFactory
            } else {
                thisViewModels.defaultViewModelProviderFactory
            }
        }
    }
}
