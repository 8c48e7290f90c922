/*
 * Holds a fixed table of titles, four for each attribute at levels 5, 10, 20 and 30, and answers
 * which titles an attribute level has reached and which title comes next. All three lookups scan
 * values() in declaration order. In that order each attribute's entries are grouped together and
 * listed by rising level, so a filtered result is already ascending.
 */
package com.obvetro.grownup.data.model

/**
 * 维度称号类型定义：每个维度在 5、10、20、30 级各有一个称号
 */
enum class AttributeTitleType(
    val attributeType: AttributeType,
    val level: Int,
    val titleName: String,
    val icon: String,
    val description: String
) {
    /**
     * Keep each attribute's entries in rising level order. getNextTitleByAttribute returns the
     * first match in this order, so an entry out of place would be returned too early or skipped.
     */
    INTELLIGENCE_5(AttributeType.INTELLIGENCE, 5, "求知者", "📖", "开始主动求知"),
    INTELLIGENCE_10(AttributeType.INTELLIGENCE, 10, "博学者", "📚", "学识日渐广博"),
    INTELLIGENCE_20(AttributeType.INTELLIGENCE, 20, "思想家", "💡", "善于独立思考"),
    INTELLIGENCE_30(AttributeType.INTELLIGENCE, 30, "智者", "🧠", "智慧通达明理"),
    PHYSIQUE_5(AttributeType.PHYSIQUE, 5, "锻炼者", "🏃", "开始坚持锻炼"),
    PHYSIQUE_10(AttributeType.PHYSIQUE, 10, "健将", "💪", "体魄日益强健"),
    PHYSIQUE_20(AttributeType.PHYSIQUE, 20, "铁人", "🛡️", "耐力非同一般"),
    PHYSIQUE_30(AttributeType.PHYSIQUE, 30, "力士", "🏋️", "力量超群出众"),
    AGILITY_5(AttributeType.AGILITY, 5, "灵动者", "🐇", "反应开始变快"),
    AGILITY_10(AttributeType.AGILITY, 10, "敏捷者", "⚡", "身手灵活敏捷"),
    AGILITY_20(AttributeType.AGILITY, 20, "疾风", "🌪️", "迅捷如风"),
    AGILITY_30(AttributeType.AGILITY, 30, "闪电", "🌩️", "快如闪电"),
    CHARISMA_5(AttributeType.CHARISMA, 5, "亲和者", "😊", "待人亲切友善"),
    CHARISMA_10(AttributeType.CHARISMA, 10, "交际家", "🤝", "善于沟通交往"),
    CHARISMA_20(AttributeType.CHARISMA, 20, "魅力之星", "🌟", "举止令人信服"),
    CHARISMA_30(AttributeType.CHARISMA, 30, "领袖", "👑", "众人愿意追随"),
    MENTALITY_5(AttributeType.MENTALITY, 5, "静心者", "🍃", "学会安顿内心"),
    MENTALITY_10(AttributeType.MENTALITY, 10, "自律者", "🎯", "能够约束自我"),
    MENTALITY_20(AttributeType.MENTALITY, 20, "坚毅者", "⛰️", "心志坚定不移"),
    MENTALITY_30(AttributeType.MENTALITY, 30, "宗师", "🕊️", "心境澄明通达");

    /**
     * Example: INTELLIGENCE at level 12 unlocks [INTELLIGENCE_5, INTELLIGENCE_10]. Its current
     * title is INTELLIGENCE_10, the last of that list, and its next title is INTELLIGENCE_20. At
     * level 4 the unlocked list is empty, so the current title is null and the next is
     * INTELLIGENCE_5. At level 30 or above the next title is null.
     */
    companion object {
        /** 已达到的最高称号；未达到任何称号时为 null */
        fun getCurrentTitleByAttribute(attributeType: AttributeType, level: Int): AttributeTitleType? =
            getUnlockedTitlesByAttribute(attributeType, level).lastOrNull()

        /** 下一个待解锁的称号；已是最高称号时为 null */
        fun getNextTitleByAttribute(attributeType: AttributeType, level: Int): AttributeTitleType? =
            values().firstOrNull { it.attributeType == attributeType && it.level > level }

        /** 该维度在此等级已解锁的称号，按等级升序 */
        fun getUnlockedTitlesByAttribute(attributeType: AttributeType, level: Int): List<AttributeTitleType> =
            values().filter { it.attributeType == attributeType && it.level <= level }
    }
}
