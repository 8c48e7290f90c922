package com.obvetro.grownup.api

import com.google.gson.annotations.SerializedName

/**
 * 初始化用户属性请求参数
 */
data class InitializeUserAttributeRequest(
    @SerializedName("userId") val userId: Long
)
