/*
 * Serves as a lazy factory whose mode picks the result: 0 builds a StatisticsViewModelFactory and
 * 1 builds a DailyStatisticsViewModelFactory from the fragment's context, while any other mode
 * calls initializeViews and returns Unit.
 */
package com.obvetro.grownup.ui.profile

import android.content.Context

import com.obvetro.grownup.ui.statistics.DailyStatisticsViewModelFactory
import com.obvetro.grownup.ui.statistics.StatisticsViewModelFactory

/**
 * 提供 ViewModel Factory 或初始化 Views
 */
class ProfileViewModelFactoryProvider(private val fragment: ProfileFragment, private val mode: Int) :
    () -> Any {
    override fun invoke(): Any {
        return when (mode) {
            0 -> {
                // requireContext throws IllegalStateException when the fragment is not attached.
                val contextRef: Context =
                    fragment.requireContext()
                StatisticsViewModelFactory(contextRef)
            }
            1 -> {
                val context2: Context =
                    fragment.requireContext()
                DailyStatisticsViewModelFactory(context2)
            }
            else -> {
                fragment.initializeViews()
                Unit
            }
        }
    }
}
