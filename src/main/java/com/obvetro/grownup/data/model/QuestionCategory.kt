package com.obvetro.grownup.data.model

// 问题分类
enum class QuestionCategory {
    /**
     * There are only two categories, so a when on this enum must cover both.
     */
    NEGATIVE_TRAIT,  // 负面特质
    POSITIVE_VIRTUE  // 正面美德
}
