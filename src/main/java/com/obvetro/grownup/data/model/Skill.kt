/*
 * A Room-persisted skill tied to an attribute type, tracking its level, experience within the
 * current level and lifetime experience. Its update methods never mutate; each returns a copy
 * stamped with a fresh lastUpdated time, which the caller must keep. addExp calls levelUp
 * repeatedly, and levelUp asks UserAttribute.calculateExpForNextLevel for each new threshold.
 */
package com.obvetro.grownup.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

// 技能模型
@Entity
data class Skill(
    @PrimaryKey
    val id: Long = 0,
    val attributeType: AttributeType,
    val name: String,
    val description: String,
    val currentLevel: Int = 0,
    val currentExp: Int = 0,
    val expToNextLevel: Int = 10,
    val totalExp: Int = 0,
    val nameModified: Boolean = false, // 名称是否已被修改
    val slotIndex: Int, // 槽位索引
    val isActive: Boolean = true, // 是否激活
    val createdAt: Long = System.currentTimeMillis(),
    val lastUpdated: Long = System.currentTimeMillis()
) : Serializable {
    // 增加经验，满足条件时连续升级
    fun addExp(amount: Int): Skill {
        var newExp = currentExp + amount
        var newTotalExp = totalExp + amount
        var updated = copy(currentExp = newExp, totalExp = newTotalExp, lastUpdated = System.currentTimeMillis())

        // 检查是否可以升级
        while (updated.canLevelUp()) {
            updated = updated.levelUp()
        }
        return updated
    }

    // 检查是否可以升级
    fun canLevelUp(): Boolean {
        return currentExp >= expToNextLevel
    }

    // 升级到下一级
    fun levelUp(): Skill {
        if (!canLevelUp()) return this
        val newLevel = currentLevel + 1
        // Surplus experience carries into the new level instead of being discarded.
        val remainingExp = currentExp - expToNextLevel
        val newExpToNext = UserAttribute.calculateExpForNextLevel(newLevel)
        return copy(
            currentLevel = newLevel,
            currentExp = remainingExp,
            expToNextLevel = newExpToNext,
            lastUpdated = System.currentTimeMillis()
        )
    }

    // 获取进度比例
    fun getProgress(): Float {
        return currentExp.toFloat() / expToNextLevel
    }

    // 更新描述
    fun updateDescription(newDescription: String): Skill {
        return copy(description = newDescription, lastUpdated = System.currentTimeMillis())
    }

    // 更新名称（只能修改一次）
    fun updateName(newName: String): Skill? {
        // A blank name or a second rename yields null, so the caller can tell the change was
        // refused.
        return if (!nameModified && newName.isNotBlank()) {
            copy(
                name = newName,
                nameModified = true,
                lastUpdated = System.currentTimeMillis()
            )
        } else {
            null
        }
    }
}
