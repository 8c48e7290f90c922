package com.obvetro.grownup.data.model

import kotlinx.serialization.Serializable

// 用户账号信息模型
@Serializable
data class UserAccountInfo(
    val userId: Long,
    val nickName: String = "",
    val vip: Boolean = false,
    val diamonds: Int = 0,
    val freeCount: Int = 0,
    val vipExpireDate: String = "",
    val headImgUrl: String = "",
    val createTime: String = "",
    val deviceId: String? = null,
    val registerUuid: String? = null,
    val gender: String? = null,
    val birthday: String? = null,
    val phoneNumber: String? = null,
    val usedFreeDeepReadTimes: Int = 0,
    val label: String? = null
)
