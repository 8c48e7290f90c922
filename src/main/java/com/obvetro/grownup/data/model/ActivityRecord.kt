/*
 * Describes one completed daily activity as a Room entity, optionally linked to a skill, task or
 * subtask, with its experience gained and a deletion flag; the date string defaults from the
 * device clock when a record is created.
 */
package com.obvetro.grownup.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 每日小活动记录
 * 用于记录用户完成的每日小活动
 */
@Entity
data class ActivityRecord(
    @PrimaryKey
    val id: Long = 0,
    val attributeType: AttributeType,
    val skillId: Long? = null,        // 关联的技能ID，可为空
    val taskId: Long? = null,         // 关联的任务ID，可为空
    val subTaskId: Long? = null,      // 关联的子任务ID，可为空
    val description: String,          // 活动描述
    val expGained: Int,               // 获得的经验值
    val iconRes: Int? = null,         // 图标资源ID
    val timestamp: Long = System.currentTimeMillis(),
    val date: String = getCurrentDateString(), // 日期字符串，格式：yyyy-MM-dd
    val isDeleted: Boolean = false    // 是否已删除
) : Serializable {
    
    companion object {
        /**
         * 获取当前日期字符串，格式：yyyy-MM-dd
         */
        private fun getCurrentDateString(): String {
            // Formats with the device's default time zone, so a record made at local 00:30 on the
            // 5th gets the 5th.
            return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        }
    }
}
