package com.obvetro.grownup.api

import com.google.gson.annotations.SerializedName

/**
 * 更新用户信息请求
 */
data class UpdateUserInfoRequest(
    @SerializedName("id")
    val id: Long,
    @SerializedName("headImgUrl")
    val headImgUrl: String? = null,
    @SerializedName("gender")
    val gender: String? = null,
    @SerializedName("address")
    val address: String? = null,
    @SerializedName("headImgData")
    val headImgData: String? = null,
    @SerializedName("nickName")
    val nickName: String? = null,
    @SerializedName("personalSign")
    val personalSign: String? = null,
    @SerializedName("birthday")
    val birthday: String? = null
)
