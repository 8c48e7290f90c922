/*
 * One named string parameter value, scoped to an application name.
 */
package com.obvetro.grownup.data.model

data class SysParam(
    val application: String,
    val paramName: String,
    val paramValue: String
)
