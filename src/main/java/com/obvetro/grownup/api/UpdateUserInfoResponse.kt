package com.obvetro.grownup.api

import com.google.gson.annotations.SerializedName

/**
 * 更新用户信息响应
 */
data class UpdateUserInfoResponse(
    @SerializedName("code")
    val code: String,
    @SerializedName("reason")
    val reason: String,
    @SerializedName("obj")
    val obj: CreateUserResponse?
)
