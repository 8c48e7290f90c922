/*
 * Supplies CreationExtras for ViewModel creation. It resolves the lazy store owner only when
 * invoked, and uses that owner's default extras when it provides them.
 */
package com.obvetro.grownup.ui.dashboard

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.Lazy

public class CreationExtrasProvider(private val ownerDelegate: Lazy<ViewModelStoreOwner>)
    : Function0<CreationExtras> {
    public val extrasProducer: Function0<CreationExtras>? = null

    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke()
            ?: ownerDelegate.value.let { owner ->
                if (owner is HasDefaultViewModelProviderFactory) {
                    owner.defaultViewModelCreationExtras
                } else {
                    // An owner that does not implement HasDefaultViewModelProviderFactory gets
                    // empty extras rather than an error.
                    CreationExtras.Empty
                }
            }
    }
}
