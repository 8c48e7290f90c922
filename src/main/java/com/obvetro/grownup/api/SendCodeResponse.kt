package com.obvetro.grownup.api

/**
 * 发送验证码响应
 */
data class SendCodeResponse(
    val success: Boolean,
    val code: Int,
    val message: String,
    val data: SendCodeData?
)
