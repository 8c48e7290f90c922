/*
 * Pairs a session id with an expiry time held as Long.
 */
package com.obvetro.grownup.api

data class SendCodeData(
    val sessionId: String,
    val expireTime: Long
)
