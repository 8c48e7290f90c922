package com.obvetro.grownup.api

/**
 * 批量获取用户属性的请求参数
 * POST /api/user-attr/batch-get
 */
data class BatchGetRequest(
    val userId: Int,
    val query: List<String>? = null
)
