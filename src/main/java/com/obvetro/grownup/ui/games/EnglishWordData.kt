/*
 * Holds English words grouped by level number in a process-wide map, together with a display name
 * and a source file name for each level, both keyed by the same level numbers. Lookups for a level
 * that is absent fall back to an empty list or the name 未知, for example level 0 or 11.
 */
package com.obvetro.grownup.ui.games

/**
 * 英语学习数据管理器
 */
object EnglishWordData {

    // 按等级存储单词列表
    val wordsByLevel = mutableMapOf<Int, List<EnglishWord>>()

    // 数据是否已加载
    var loaded = false

    /**
     * 等级名称映射
     */
    val levelNames = mapOf(
        1 to "初中",
        2 to "高中",
        3 to "四级",
        4 to "六级",
        5 to "考研",
        6 to "专八",
        7 to "托福",
        8 to "SAT",
        9 to "雅思",
        10 to "GRE",
        12 to "GMAT",
        13 to "商务",
        14 to "其他"
    )

    /**
     * 等级对应的文件名
     */
    val levelFileNames = mapOf(
        1 to "1 初中.txt",
        2 to "2 高中.txt",
        3 to "3 四级.txt",
        4 to "4 六级.txt",
        5 to "5 考研.txt",
        6 to "6专八.txt",
        7 to "7 托福.txt",
        8 to "8 SAT.txt",
        9 to "9 雅思.txt",
        10 to "10 GRE.txt",
        12 to "12 GMAT.txt",
        13 to "13商务.txt",
        14 to "14 其他.txt"
    )

    /**
     * 获取指定等级的单词列表
     */
    fun getWordsForLevel(level: Int): List<EnglishWord> {
        // Returns an empty list rather than null when nothing is stored for the level.
        return wordsByLevel[level] ?: emptyList()
    }

    /**
     * 获取等级名称
     */
    fun getLevelName(level: Int): String {
        return levelNames[level] ?: "未知"
    }
}
