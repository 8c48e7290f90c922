/*
 * Pairs an activity example with a selection flag that defaults to false.
 */
package com.obvetro.grownup.ui.record

import com.obvetro.grownup.data.model.ActivityExample

data class ExampleItem(
    val example: ActivityExample,
    val isSelected: Boolean = false
)
