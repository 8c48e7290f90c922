/*
 * Gson-mapped server reply whose untyped obj and extras fields arrive as generic maps, lists,
 * primitives or null.
 */
package com.obvetro.grownup.api

import com.google.gson.annotations.SerializedName

data class InitializeUserAttributeResponse(
    @SerializedName("code")
    val code: String,
    
    @SerializedName("reason")
    val reason: String,
    
    @SerializedName("obj")
    val obj: Any?,
    
    @SerializedName("extras")
    val extras: Any?
)
