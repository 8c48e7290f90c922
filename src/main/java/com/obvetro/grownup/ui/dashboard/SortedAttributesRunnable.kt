package com.obvetro.grownup.ui.dashboard

import com.obvetro.grownup.data.model.UserAttribute

/**
 * Hands the attributes, already in the saved order, to the attribute tab (DashboardLevelObserver kind 1).
 */
class SortedAttributesRunnable(
    private val dashboard: DashboardFragment,
    private val attributes: List<UserAttribute>,
    private val kind: Int
) : Runnable {
    override fun run() {
        dashboard.attributesTabFragment?.updateAttributes(attributes)
    }
}
