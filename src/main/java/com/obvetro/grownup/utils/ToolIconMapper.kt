/*
 * Chooses a drawable for a tool by finding Chinese keywords in its description text.
 */
package com.obvetro.grownup.utils

import com.obvetro.grownup.R

object ToolIconMapper {
    fun getToolIcon(description: String): Int? {
        // The when branches are tested top to bottom and the first match wins. For example, a
        // description containing both "数独" and "方块" gets the sudoku icon, because that branch
        // comes first. Reordering branches can therefore change which icon a description gets.
        return when {
            description.contains("数独") -> R.drawable.ic_tool_sudoku
            description.contains("24点") -> R.drawable.ic_tool_twenty_four
            description.contains("2048") -> R.drawable.ic_tool_2048
            // The shorter keyword "配对" alone is enough to match, so any description containing it
            // gets this icon.
            description.contains("记忆配对") || description.contains("配对") -> R.drawable.ic_tool_memory_match
            description.contains("速算") || description.contains("数学") -> R.drawable.ic_tool_math_challenge
            description.contains("俄罗斯方块") || description.contains("方块") -> R.drawable.ic_tool_tetris
            description.contains("成语") -> R.drawable.ic_tool_idiom
            description.contains("英语") || description.contains("单词") -> R.drawable.ic_tool_english
            description.contains("呼吸") -> R.drawable.ic_tool_breathing
            description.contains("冥想") -> R.drawable.ic_tool_meditation
            description.contains("三省") || description.contains("自检") -> R.drawable.ic_tool_reflection
            description.contains("运动计时") || description.contains("计时器") -> R.drawable.ic_tool_exercise_timer
            description.contains("体能") || description.contains("健身") -> R.drawable.ic_tool_fitness
            description.contains("反应测试") -> R.drawable.ic_tool_reaction
            description.contains("颜色匹配") -> R.drawable.ic_tool_color_match
            description.contains("眼手配练习") -> R.drawable.ic_tool_whack_mole
            description.contains("绕口令") -> R.drawable.ic_tool_tongue_twister
            // Any of these eight humor phrases selects the humor icon.
            description.contains("幽默练习") || description.contains("幽默训练") || 
            description.contains("反转幽默") || description.contains("自嘲幽默") ||
            description.contains("夸张幽默") || description.contains("对比幽默") ||
            description.contains("谐音幽默") || description.contains("吐槽幽默") -> R.drawable.ic_tool_humor
            // Descriptions containing "赞美" reuse the humor icon.
            description.contains("赞美") -> R.drawable.ic_tool_humor
            description.contains("对镜") || description.contains("镜子") -> R.drawable.ic_tool_mirror
            // The sliding puzzle keywords reuse the sudoku icon.
            description.contains("滑块拼图") || description.contains("华容道") -> R.drawable.ic_tool_sudoku
            // This shares the reaction test icon.
            description.contains("手速点击") -> R.drawable.ic_tool_reaction
            else -> null
        }
    }
}
