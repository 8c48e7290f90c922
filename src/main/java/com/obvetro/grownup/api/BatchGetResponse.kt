package com.obvetro.grownup.api

/**
 * 批量获取用户属性的响应
 * code 为字符串类型
 */
data class BatchGetResponse(
    val code: String,
    val reason: String,
    val obj: Map<String, Any?>? = null
)
