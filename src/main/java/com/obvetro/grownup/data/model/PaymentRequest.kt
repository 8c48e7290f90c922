/*
 * Payment order request with the package and user ids, plus an optional channel and extra order
 * info.
 */
package com.obvetro.grownup.data.model

data class PaymentRequest(
    val sellPackageId: Int,
    val userId: Int,
    val channel: String?,
    val orderFromAddInfo: String?
)
