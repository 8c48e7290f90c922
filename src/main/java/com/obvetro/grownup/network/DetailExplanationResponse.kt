package com.obvetro.grownup.network

/**
 * 详细解释API响应
 */
data class DetailExplanationResponse(
    val status: Boolean,
    val message: String,
    val content: String
)
