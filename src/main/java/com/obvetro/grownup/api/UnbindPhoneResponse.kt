package com.obvetro.grownup.api

import com.google.gson.annotations.SerializedName

/**
 * 解绑手机号响应
 */
data class UnbindPhoneResponse(
    @SerializedName("code")
    val code: String,
    @SerializedName("reason")
    val reason: String,
    @SerializedName("obj")
    val obj: CreateUserResponse?
)
