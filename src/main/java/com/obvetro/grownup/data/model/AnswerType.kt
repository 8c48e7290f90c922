/*
 * Answer kinds pairing a stored value with a display label.
 */
package com.obvetro.grownup.data.model

/**
 * 回答类型枚举
 */
enum class AnswerType(val value: String, val displayName: String) {
    YES("YES", "是"),
    NO("NO", "否"),
    NA("NA", "暂不涉及");
    
    companion object {
        /**
         * 从字符串值获取回答类型
         */
        fun fromValue(value: String): AnswerType {
            // Unknown strings fall back to NA instead of throwing.
            return values().find { it.value == value } ?: NA
        }
    }
}
