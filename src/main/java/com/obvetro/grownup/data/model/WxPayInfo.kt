/*
 * Holds signed payment parameters, all as strings.
 */
package com.obvetro.grownup.data.model

import java.io.Serializable

/**
 * Backticks let the keyword package name a field.
 */
data class WxPayInfo(
    val `package`: String,
    val appid: String,
    val sign: String,
    val partnerid: String,
    val prepayid: String,
    val noncestr: String,
    val timestamp: String
) : Serializable
