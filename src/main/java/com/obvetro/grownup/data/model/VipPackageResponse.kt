/*
 * Pairs a package list with a result code and reason.
 */
package com.obvetro.grownup.data.model

data class VipPackageResponse(
    val code: String,
    val reason: String,
    val obj: List<VipPackage>
)
