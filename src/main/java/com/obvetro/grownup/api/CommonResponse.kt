package com.obvetro.grownup.api

/**
 * 通用响应类
 */
data class CommonResponse(
    val code: String,
    val reason: String
)
