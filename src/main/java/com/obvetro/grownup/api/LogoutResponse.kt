/*
 * Gson-mapped logout reply where reason, unlike code, may be null.
 */
package com.obvetro.grownup.api

import com.google.gson.annotations.SerializedName

data class LogoutResponse(
    @SerializedName("code")
    val code: String,
    
    @SerializedName("reason")
    val reason: String?
)
