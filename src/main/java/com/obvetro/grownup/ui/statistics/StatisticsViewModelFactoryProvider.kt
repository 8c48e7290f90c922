/*
 * Builds the factory from the fragment's context; requireContext throws if the fragment is not
 * attached.
 */
package com.obvetro.grownup.ui.statistics

/**
 * 统计ViewModel工厂提供器
 */
fun StatisticsViewModelFactoryProvider(fragment: StatisticsFragment): StatisticsViewModelFactory {
    return StatisticsViewModelFactory(fragment.requireContext())
}
