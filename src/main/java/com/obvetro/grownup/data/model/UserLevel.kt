/*
 * Holds the single player-level row (id 1) and derives level, progress and task slots from
 * experience. The cost of each level-up grows linearly with level. calculateLevelFromTotalExp
 * walks that curve from level 1, subtracting each cost until the remainder falls short, and builds
 * a fresh object whose currentLevelExp is that remainder. Slot count and progress are read from
 * the current level and the level-relative exp.
 */
package com.obvetro.grownup.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity
data class UserLevel(
    @PrimaryKey
    val id: Int = 1,
    val currentLevel: Int = 1,
    val totalExp: Int = 0,
    val currentLevelExp: Int = 0, // 当前等级已获得的经验
    val expToNextLevel: Int = 25, // 升级到下一级需要的经验（初始25）
    val lastUpdated: Long = System.currentTimeMillis()
) : Serializable {
    companion object {
        // 计算升级到下一级需要的经验值
        // 1→2需要25经验，2→3需要40经验，每级增加15经验
        fun calculateExpForLevelUp(level: Int): Int {
            // Level 1 costs 25, level 2 costs 40 and level 3 costs 55.
            return 10 + (level * 15)
        }
        
        // 计算达到指定等级总共需要的经验
        fun calculateTotalExpForLevel(targetLevel: Int): Int {
            if (targetLevel <= 1) return 0
            
            var totalExp = 0
            for (level in 1 until targetLevel) {
                totalExp += calculateExpForLevelUp(level)
            }
            return totalExp
        }
        
        // 根据总经验计算等级
        fun calculateLevelFromTotalExp(totalExp: Int): UserLevel {
            var level = 1
            var currentExp = totalExp
            
            while (true) {
                // Example: 70 total exp spends 25, then 40, leaving 5, which is short of 55, so
                // the result is level 3 with 5 of 55. Negative totals stay at level 1.
                val expNeededForNextLevel = calculateExpForLevelUp(level)
                if (currentExp >= expNeededForNextLevel) {
                    currentExp -= expNeededForNextLevel
                    level++
                } else {
                    break
                }
            }
            
            val expToNextLevel = calculateExpForLevelUp(level)
            
            return UserLevel(
                currentLevel = level,
                totalExp = totalExp,
                currentLevelExp = currentExp,
                expToNextLevel = expToNextLevel,
                lastUpdated = System.currentTimeMillis()
            )
        }
        
        // 计算玩家可以装备的任务槽位数（每5级增加1个槽位）
        fun calculateTaskSlotsForLevel(level: Int): Int {
            // 1-4级：1个槽位
            // 5-9级：2个槽位
            // 10-14级：3个槽位
            // 15-19级：4个槽位
            // 以此类推...
            if (level < 5) return 1
            // Level 5 gives 2 slots and level 12 gives 3, while the early return also gives 1 to
            // zero or negative levels.
            return 1 + (level / 5)
        }
    }
    
    fun getAvailableTaskSlots(): Int {
        return calculateTaskSlotsForLevel(currentLevel)
    }
    
    fun getProgress(): Float {
        return if (expToNextLevel > 0) {
            currentLevelExp.toFloat() / expToNextLevel.toFloat()
        } else {
            1f
        }
    }
}
