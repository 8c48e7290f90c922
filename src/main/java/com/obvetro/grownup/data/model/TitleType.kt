/*
 * Defines a fixed ladder of 50 level titles: BEGINNER at level 1, then one title every five levels
 * from 5 to 245, each with a display name, emoji icon and short description. Entries are declared
 * in ascending level order. The companion functions scan values() in that order to find the title
 * a level has earned, every title at or below that level, and the next title to reach.
 */
package com.obvetro.grownup.data.model

/**
 * 称号类型定义
 */
enum class TitleType(
    val level: Int,
    val titleName: String,
    val icon: String,
    val description: String
) {
    // 1-50级称号
    BEGINNER(1, "初心者", "💫", "刚踏上成长之路"),
    /**
     * Apart from BEGINNER, every level here is a multiple of 5. The lookups in the companion match
     * on exact multiples of 5, so an entry placed off that step would never be returned by
     * getTitleByLevel or getNextTitle.
     */
    EXPLORER(5, "探索者", "🔍", "开始探索自我"),
    APPRENTICE(10, "学徒", "🎯", "初步掌握技能"),
    STUDENT(15, "修习者", "📚", "勤奋学习成长"),
    PROGRESSIVE(20, "进取者", "⚡", "积极向上进步"),
    PERSEVERANT(25, "坚持者", "💪", "坚持不懈努力"),
    GROWER(30, "成长者", "🌱", "稳步持续成长"),
    STRIDER(35, "奋斗者", "🔥", "努力奋斗拼搏"),
    BREAKER(40, "突破者", "🚀", "勇于突破自我"),
    REFINER(45, "精进者", "⭐", "精益求精提升"),
    PRACTITIONER(50, "实践者", "🛠️", "知行合一实践"),
    
    // 51-100级称号
    EXCELLENT(55, "优秀者", "🏆", "表现优秀出色"),
    OUTSTANDING(60, "卓越者", "💎", "追求卓越品质"),
    PIONEER(65, "先锋者", "🗡️", "勇做时代先锋"),
    NAVIGATOR(70, "领航者", "🧭", "引领方向前进"),
    CONQUEROR(75, "征服者", "⚔️", "征服困难挑战"),
    SAGE(80, "智者", "🧠", "智慧超群出众"),
    STRONG(85, "强者", "💪", "实力强大过人"),
    KING(90, "王者", "👑", "王者风范气质"),
    OVERLORD(95, "霸者", "🦅", "霸气凌然威武"),
    GRANDMASTER(100, "宗师", "🏛️", "一代宗师境界"),
    
    // 101-150级称号
    LEGEND(105, "传奇", "🌟", "传奇人物典范"),
    HERO(110, "英雄", "🦸", "英雄豪杰气概"),
    SAINT(115, "圣者", "🕊️", "圣贤品德高尚"),
    WARGOD(120, "武神", "⚡", "武艺超凡入圣"),
    IMMORTAL(125, "仙人", "🌙", "超脱凡俗境界"),
    EMPEROR(130, "帝王", "👑", "帝王威严气度"),
    PRODIGY(135, "天骄", "🌈", "天之骄子天赋"),
    MYTH(140, "神话", "🔮", "神话传说存在"),
    CREATOR(145, "创世者", "🌍", "开天辟地创造"),
    INFINITE(150, "无极者", "♾️", "无极境界超然"),
    
    // 151-200级称号
    ETERNAL(155, "永恒者", "💫", "永恒不朽存在"),
    SUPREME(160, "至尊", "👑", "至高无上地位"),
    DOMINATOR(165, "主宰", "🔱", "主宰一切力量"),
    HEAVENLY_EMPEROR(170, "天帝", "🏔️", "天帝至尊威严"),
    ANCESTOR(175, "道祖", "🕉️", "道法始祖根源"),
    CHAOS_KING(180, "混沌王", "🌌", "混沌之王统治"),
    CREATION_GOD(185, "创造神", "⚡", "创造万物神力"),
    DESTRUCTION_GOD(190, "毁灭神", "💥", "毁灭重生神威"),
    SPACETIME_GOD(195, "时空神", "⏰", "掌控时空神通"),
    UNIVERSAL_LORD(200, "万界尊", "🌟", "万界至尊主宰"),
    
    // 201-245级超越称号
    TRANSCENDENT(205, "超越者", "🚀", "超越一切存在"),
    ULTIMATE(210, "终极者", "💎", "终极完美境界"),
    ORIGIN(215, "本源", "🔆", "万物本源起点"),
    VOID(220, "虚无", "🕳️", "虚无缥缈境界"),
    TRUTH(225, "真理", "📜", "绝对真理体现"),
    UNIQUE(230, "唯一", "👁️", "独一无二存在"),
    NAMELESS(235, "无名", "❓", "无名无相状态"),
    OMNISCIENT(240, "全知", "🧿", "全知全能智慧"),
    SUPREME_ULTIMATE(245, "无上", "✨", "无上至极巅峰");
    
    companion object {
        /**
         * 根据等级获取对应的称号类型
         */
        fun getTitleByLevel(level: Int): TitleType? {
            // Rounds the level down to a multiple of 5 with integer division, so 37 maps to 35
            // (STRIDER). Levels 1 to 4 give BEGINNER; any other result with no matching entry,
            // such as 250 from level 250, returns null.
            return values().find { it.level == (level / 5 * 5) } ?: if (level in 1..4) BEGINNER else null
        }
        
        /**
         * 获取已解锁的称号列表
         */
        fun getUnlockedTitles(level: Int): List<TitleType> {
            // The result keeps declaration order, so it is sorted by level. For example, level 12
            // gives BEGINNER, EXPLORER and APPRENTICE, and any level below 1 gives an empty list.
            return values().filter { it.level <= level }
        }
        
        /**
         * 获取下一个待解锁的称号
         */
        fun getNextTitle(level: Int): TitleType? {
            // This is the next multiple of 5 strictly above the level, so both 35 and 37 give 40
            // (BREAKER) and levels 1 to 4 give 5 (EXPLORER). From level 245 upward no entry
            // matches, and the result is null.
            val nextLevel = ((level / 5) + 1) * 5
            return values().find { it.level == nextLevel }
        }
    }
}
