package com.obvetro.grownup.data.model

/**
 * Declaration order fixes each ordinal, so reordering changes any stored ordinal values.
 */
enum class PresetTaskCategory {
    GENERAL,        // 通用任务
    INTELLIGENCE,   // 智力任务
    PHYSIQUE,       // 魄力任务
    AGILITY,        // 敏捷任务
    CHARISMA,       // 魅力任务
    MENTALITY       // 心态任务
}
