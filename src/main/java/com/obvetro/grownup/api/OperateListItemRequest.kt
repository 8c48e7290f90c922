package com.obvetro.grownup.api

// 操作请求
data class OperateListItemRequest(
    val userId: Int,
    val list: String,
    val operate: String,
    val item: Map<String, Any?>? = null,
    val fields: Map<String, Any?>? = null
)
