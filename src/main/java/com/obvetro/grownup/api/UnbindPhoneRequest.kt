package com.obvetro.grownup.api

import com.google.gson.annotations.SerializedName

/**
 * 解绑手机号请求
 */
data class UnbindPhoneRequest(
    @SerializedName("id")
    val id: Long
)
