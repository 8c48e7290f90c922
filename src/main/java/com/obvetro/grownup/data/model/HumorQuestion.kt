/*
 * Holds one humor scenario prompt and its list of answer options.
 */
package com.obvetro.grownup.data.model

data class HumorQuestion(
    val scenario: String,
    val options: List<String>
)
