/*
 * Picks the ViewModelProvider.Factory: the owner's default factory when the owner provides one,
 * otherwise the default factory of the thisViewModels fragment.
 */
package com.obvetro.grownup.ui.record

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

    class ViewModelFactoryProducer : () -> ViewModelProvider.Factory {
        /**
         * Both lateinit fields must be set before invoke, or reading them throws
         * UninitializedPropertyAccessException.
         */
        lateinit var thisViewModels: Fragment
        lateinit var ownerDelegate: Lazy<ViewModelStoreOwner>

        override fun invoke(): ViewModelProvider.Factory {
            val owner = ownerDelegate.value

            return when {
                owner is HasDefaultViewModelProviderFactory -> {
                    owner.defaultViewModelProviderFactory
                        ?: thisViewModels.defaultViewModelProviderFactory
                }

                else -> {
                    thisViewModels.defaultViewModelProviderFactory
                }
            }
        }
    }
