/*
 * Tracks experience and level for one attribute as a Room row keyed by its type, and every change
 * returns a new copy instead of mutating. addExp raises both the level-relative and lifetime
 * totals, then calls levelUp while canLevelUp holds, so one gain can cross several levels. levelUp
 * takes its next threshold from the companion's cost curve.
 */
package com.obvetro.grownup.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity
data class UserAttribute(
    @PrimaryKey
    val attributeType: AttributeType,
    val currentLevel: Int = 0,
    val currentExp: Int = 0,
    val expToNextLevel: Int = 10, // 0级升1级需要10经验
    val totalExp: Int = 0,
    val lastUpdated: Long = System.currentTimeMillis()
) : Serializable {
    companion object {
        // 计算属性升级经验的公式：每升一级，所需经验增加
        // 0级升1级需要10经验，其余每级需要 (level + 1) * 5 经验
        fun calculateExpForNextLevel(currentLevel: Int): Int {
            // Level 0 and level 1 both cost 10, level 2 costs 15 and level 3 costs 20.
            return if (currentLevel == 0) 10 else (currentLevel + 1) * 5
        }
        
        // 计算达到某等级所需的总经验
        fun calculateExpForLevel(level: Int): Int {
            if (level <= 0) return 0
            
            var totalExp = 0
            for (i in 0 until level) {
                totalExp += calculateExpForNextLevel(i)
            }
            return totalExp
        }
        
        // 每5级增加一个技能槽位
        fun calculateSkillSlots(level: Int): Int {
            return 1 + (level / 5) // 0级有1个槽位，5级有2个，10级有3个...
        }
    }
    
    fun addExp(exp: Int): UserAttribute {
        val newCurrentExp = currentExp + exp
        val newTotalExp = totalExp + exp
        
        var updated = copy(
            currentExp = newCurrentExp,
            totalExp = newTotalExp,
            lastUpdated = System.currentTimeMillis()
        )
        
        // 检查是否可以升级
        while (updated.canLevelUp()) {
            updated = updated.levelUp()
        }
        
        return updated
    }
    
    fun canLevelUp(): Boolean {
        return currentExp >= expToNextLevel
    }
    
    fun levelUp(): UserAttribute {
        if (!canLevelUp()) return this
        
        val newLevel = currentLevel + 1
        val newExpToNextLevel = calculateExpForNextLevel(newLevel)
        
        // Surplus over the old threshold carries into the new level, and the guard above turns a
        // direct call with too little exp into a no-op.
        return copy(
            currentLevel = newLevel,
            currentExp = currentExp - expToNextLevel,
            expToNextLevel = newExpToNextLevel,
            lastUpdated = System.currentTimeMillis()
        )
    }
    
    fun getProgress(): Float {
        return currentExp.toFloat() / expToNextLevel.toFloat()
    }
}
