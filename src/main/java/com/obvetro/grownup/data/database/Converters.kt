/*
 * Lets Room store enums as their constant names, dates as epoch-millisecond longs and
 * string-to-int maps as Gson JSON text; each from/to pair must stay exact inverses.
 */
package com.obvetro.grownup.data.database

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.TaskStatus
import java.util.Date

/**
 * 类型转换器
 */
class Converters {
    
    @TypeConverter
    fun fromAttributeType(type: AttributeType): String = type.name
    
    /**
     * valueOf throws IllegalArgumentException for a name with no matching constant, so renaming a
     * constant breaks reading older rows.
     */
    @TypeConverter
    fun toAttributeType(name: String): AttributeType = AttributeType.valueOf(name)
    
    @TypeConverter
    fun fromTaskStatus(status: TaskStatus): String = status.name
    
    @TypeConverter
    fun toTaskStatus(name: String): TaskStatus = TaskStatus.valueOf(name)
    
    @TypeConverter
    fun fromDate(date: Date?): Long? = date?.time
    
    @TypeConverter
    fun toDate(value: Long?): Date? = value?.let { Date(it) }
    
    @TypeConverter
    fun fromStringMap(map: Map<String, Int>): String = Gson().toJson(map)
    
    @TypeConverter
    fun toStringMap(json: String): Map<String, Int> {
        // The anonymous TypeToken subclass keeps the generic Map<String, Int> type that a class
        // literal would erase.
        val type = object : TypeToken<Map<String, Int>>() {}.type
        return Gson().fromJson(json, type)
    }
}
