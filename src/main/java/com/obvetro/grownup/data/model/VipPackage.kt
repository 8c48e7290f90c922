/*
 * Describes one purchasable package: its price, trial price and days, duration in months, bonus
 * coins, and optional display labels. Implementing Serializable lets instances go through Java
 * object serialization.
 */
package com.obvetro.grownup.data.model

import java.io.Serializable

/**
 * Each nullable String field is a label or link that may be absent; all other fields are required.
 */
data class VipPackage(
    val id: Int,                        // 功能包ID
    val application: String,            // 应用名
    val payAmount: Double,              // 功能包价格
    val monthDuration: Int,             // 购买时长
    val trailDays: Int,                 // 试用时长
    val coinCount: Int,                 // 赠送宝币数量
    val unit: String,                   // 单位
    val leftText: String?,               // 左浮动文字
    val rightText: String?,              // 右浮动文字
    val bottomText: String?,             // 底部虚线价格
    val bottomStrikeout: Boolean,       // 底部虚线价格是否删除线
    val topText: String?,                // 上部浮动文字
    val centerText: String?,
    val theLowestText: String?,          // [最低价]图标文字
    val trialAmount: Double,            // 试用价格
    val giftVipMonth: String?,
    val discountAmount: Double,         // 页面展示的优惠价格
    val effectsUrl: String?
) : Serializable
