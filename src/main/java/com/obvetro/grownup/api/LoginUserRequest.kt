/*
 * Login payload that Gson serializes to JSON, with each property written under the key named in
 * its SerializedName annotation.
 */
package com.obvetro.grownup.api

import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to an empty string, so Kotlin also generates a no-argument constructor
 * and callers may set only the fields they have; unset ones are still sent as empty strings
 * instead of being dropped, as Gson drops nulls by default.
 */
data class LoginUserRequest(
    @SerializedName("id")
    val id: String = "",
    
    @SerializedName("application")
    val application: String = "",
    
    @SerializedName("registerUuid")
    val registerUuid: String = "",
    
    @SerializedName("language")
    val language: String = "",
    
    @SerializedName("countryCode")
    val countryCode: String = "",
    
    @SerializedName("lastDeviceId")
    val lastDeviceId: String = "",
    
    @SerializedName("deviceToken")
    val deviceToken: String = "",
    
    @SerializedName("loginSubChannel")
    val loginSubChannel: String = "",
    
    @SerializedName("osVersion")
    val osVersion: String = "",
    
    @SerializedName("clientVersion")
    val clientVersion: String = "",
    
    @SerializedName("deviceModel")
    val deviceModel: String = "",
    
    @SerializedName("loginChannel")
    val loginChannel: String = "",
    
    @SerializedName("mobileBrand")
    val mobileBrand: String = "",
    
    @SerializedName("androidId")
    val androidId: String = ""
)
