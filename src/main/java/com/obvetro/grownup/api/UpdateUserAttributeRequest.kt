/*
 * Bundles a user id with arbitrary attributes and flattens them into a single map.
 */
package com.obvetro.grownup.api

/**
 * 更新用户属性请求
 */
data class UpdateUserAttributeRequest(
    val userId: Int,
    val attributes: Map<String, Any>
) {
    fun toMap(): Map<String, Any> {
        val map = mutableMapOf<String, Any>("userId" to userId)
        // putAll replaces existing keys, so an attribute named "userId" overrides the id placed
        // first.
        map.putAll(attributes)
        return map
    }
}
