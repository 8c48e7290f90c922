/*
 * Models a user account record as an immutable value that Gson maps to and from JSON, one property
 * per key given in its @SerializedName annotation. Properties cover membership flags and dates,
 * device and channel details, profile text and integer counters. Types marked with ? are the ones
 * the model lets be null; the rest are declared non-null.
 */
package com.obvetro.grownup.api

import com.google.gson.annotations.SerializedName

data class CreateUserResponse(
    @SerializedName("vip") val vip: Boolean,
    @SerializedName("enableGetPoint") val enableGetPoint: Int,
    @SerializedName("application") val application: String,
    @SerializedName("id") val id: Long,
    @SerializedName("registerUuid") val registerUuid: String?,
    @SerializedName("phoneNumber") val phoneNumber: String?,
    @SerializedName("language") val language: String,
    @SerializedName("countryCode") val countryCode: String,
    @SerializedName("vipExpireDate") val vipExpireDate: String?,
    @SerializedName("vipOpeningDate") val vipOpeningDate: String?,
    @SerializedName("lastDeviceId") val lastDeviceId: String?,
    @SerializedName("deviceToken") val deviceToken: String?,
    @SerializedName("regSubChannel") val regSubChannel: String,
    @SerializedName("loginSubChannel") val loginSubChannel: String,
    @SerializedName("createTime") val createTime: String?,
    @SerializedName("lastLoginTime") val lastLoginTime: String?,
    @SerializedName("remoteIp") val remoteIp: String,
    @SerializedName("osVersion") val osVersion: String,
    @SerializedName("clientVersion") val clientVersion: String,
    @SerializedName("deviceModel") val deviceModel: String,
    @SerializedName("totalPayAmount") val totalPayAmount: Double,
    @SerializedName("trialed") val trialed: Boolean,
    @SerializedName("regChannel") val regChannel: String,
    @SerializedName("loginChannel") val loginChannel: String,
    @SerializedName("headImgUrl") val headImgUrl: String?,
    @SerializedName("nickName") val nickName: String?,
    @SerializedName("ua") val ua: String?,
    @SerializedName("freeCount") val freeCount: Int,
    @SerializedName("diamonds") val diamonds: Int,
    @SerializedName("raffleCount") val raffleCount: Int,
    @SerializedName("mobileBrand") val mobileBrand: String,
    @SerializedName("gender") val gender: String?,
    @SerializedName("address") val address: String?,
    @SerializedName("personalSign") val personalSign: String?,
    @SerializedName("fansCount") val fansCount: Int,
    @SerializedName("followersCount") val followersCount: Int,
    @SerializedName("likedCount") val likedCount: Int,
    @SerializedName("releaseCount") val releaseCount: Int,
    @SerializedName("paintSameCount") val paintSameCount: Int,
    @SerializedName("recharged") val recharged: Boolean,
    @SerializedName("renewStatus") val renewStatus: String,
    @SerializedName("migration") val migration: Boolean,
    @SerializedName("birthday") val birthday: String?,
    @SerializedName("label") val label: String?=null
)
