/*
 * Saves and loads the user's tool order as a comma-joined id string under one key in a private
 * SharedPreferences file. getSavedOrder returns the raw string, or null if nothing was saved, and
 * splitting it is left to the caller. The companion list gives the default id order.
 */
package com.obvetro.grownup.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * 工具排序管理器
 * 负责保存工具的排序顺序
 */
class ToolOrderManager(context: Context) {
    
    /**
     * All instances read and write the same preferences file, so the latest save wins.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("tool_order_prefs", Context.MODE_PRIVATE)
    
    companion object {
        // 默认排序
        val defaultOrder = listOf(
            "sudoku",
            "twenty_four",
            "game_2048",
            "memory_match",
            "math_challenge",
            "idiom_learning",
            "english_learning",
            "breathing_exercise",
            "exercise_timer",
            "fitness_challenge",
            "reaction_test",
            "color_match",
            "whack_a_mole",
            "tongue_twister",
            "humor_training",
            "mirror_practice",
            "meditation_guide",
            "daily_reflection"
        )
    }
    
    /**
     * 保存排序顺序
     */
    fun saveOrder(order: List<String>) {
        // The ids must not contain commas, or they would split incorrectly when the string is read
        // back.
        val orderString = order.joinToString(",")
        // apply writes in the background, and later reads through the same preferences already see
        // the new value.
        prefs.edit().putString("tool_order", orderString).apply()
        println("💾 [ToolOrderManager] 保存工具排序: $orderString")
    }

    /** 读取保存的排序（逗号分隔的工具 id），未保存时为 null */
    fun getSavedOrder(): String? = prefs.getString("tool_order", null)
}
