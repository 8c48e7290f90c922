/*
 * Builds a VipViewModel for ViewModelProvider, giving each instance a new VipService, and throws
 * IllegalArgumentException for any other requested class.
 */
package com.obvetro.grownup.ui.vip

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.obvetro.grownup.network.VipService

/**
 * VipViewModel 工厂
 */
class VipViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(VipViewModel::class.java)) {
            // The isAssignableFrom check above makes this unchecked cast hold at runtime.
            @Suppress("UNCHECKED_CAST")
            return VipViewModel(VipService()) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
