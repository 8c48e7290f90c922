package com.obvetro.grownup.api

// 操作请求
data class OperateListItemRequest(
    val userId: Int,
    val attributeName: String,
    val operation: String,
    val item: Map<String, Any>? = null,
    val filter: Map<String, Any>? = null
)
