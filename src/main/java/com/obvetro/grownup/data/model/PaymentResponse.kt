/*
 * Payment reply with a code and message, plus nullable Alipay or WeChat payment data.
 */
package com.obvetro.grownup.data.model

data class PaymentResponse(
    val code: String,
    val msg: String,
    val ALIPAY: String?, // 支付宝
    val WX: WxPayInfo?   // 微信
)
