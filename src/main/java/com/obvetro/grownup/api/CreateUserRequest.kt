package com.obvetro.grownup.api

import com.google.gson.annotations.SerializedName

/**
 * 创建用户请求参数
 */
data class CreateUserRequest(
    @SerializedName("application") val application: String,
    @SerializedName("registerUuid") val registerUuid: String = "",
    @SerializedName("language") val language: String = "",
    @SerializedName("countryCode") val countryCode: String = "",
    @SerializedName("lastDeviceId") val lastDeviceId: String = "",
    @SerializedName("deviceToken") val deviceToken: String = "",
    @SerializedName("regSubChannel") val regSubChannel: String = "",
    @SerializedName("loginSubChannel") val loginSubChannel: String = "",
    @SerializedName("osVersion") val osVersion: String = "",
    @SerializedName("clientVersion") val clientVersion: String = "",
    @SerializedName("deviceModel") val deviceModel: String = "",
    @SerializedName("regChannel") val regChannel: String = "",
    @SerializedName("loginChannel") val loginChannel: String = "",
    @SerializedName("mobileBrand") val mobileBrand: String = "",
    @SerializedName("androidId") val androidId: String = ""
)
