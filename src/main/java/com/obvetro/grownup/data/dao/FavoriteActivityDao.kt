package com.obvetro.grownup.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

import com.obvetro.grownup.data.model.FavoriteActivity

/**
 * 收藏活动表数据访问对象
 */
@Dao
interface FavoriteActivityDao {
    
    /**
     * 插入收藏活动
     */
    @Insert
    suspend fun insert(activity: FavoriteActivity): Long
    
    /**
     * 删除收藏活动
     */
    @Delete
    suspend fun delete(activity: FavoriteActivity)
    
    /**
     * 删除所有收藏活动
     */
    @Query("DELETE FROM favorite_activities")
    suspend fun deleteAll()
    
    /**
     * 根据ID删除收藏活动
     */
    @Query("DELETE FROM favorite_activities WHERE id = :id")
    suspend fun deleteById(id: Long)
    
    /**
     * 获取所有收藏活动，按收藏时间倒序排列
     */
    @Query("SELECT * FROM favorite_activities ORDER BY favorited_date DESC")
    fun getAllFavoriteActivities(): LiveData<List<FavoriteActivity>>
    
    /**
     * 获取所有收藏活动（直接查询，用于导出）
     */
    @Query("SELECT * FROM favorite_activities")
    suspend fun getAllFavoriteActivitiesDirect(): List<FavoriteActivity>
    
    /**
     * 根据属性类型获取收藏活动 - 按收藏时间倒序排列
     */
    @Query("SELECT * FROM favorite_activities WHERE attribute_type = :attribute ORDER BY favorited_date DESC")
    fun getFavoriteActivitiesByAttribute(attribute: String): LiveData<List<FavoriteActivity>>
    
    /**
     * 检查活动是否已收藏（根据活动名称和收藏时间）
     */
    @Query("SELECT COUNT(*) > 0 FROM favorite_activities WHERE activity_name = :activityName AND favorited_date = :timestamp")
    suspend fun isActivityFavorited(activityName: String, timestamp: Long): Boolean
    
    /**
     * 根据活动名称和收藏时间查询收藏记录
     */
    @Query("SELECT * FROM favorite_activities WHERE activity_name = :activityName AND favorited_date = :timestamp LIMIT 1")
    suspend fun findFavoriteActivity(activityName: String, timestamp: Long): FavoriteActivity?
    
    /**
     * 获取指定日期的收藏活动
     */
    @Query("SELECT * FROM favorite_activities WHERE favorited_date BETWEEN :startTime AND :endTime ORDER BY favorited_date DESC")
    fun getFavoriteActivitiesByDateRange(startTime: Long, endTime: Long): LiveData<List<FavoriteActivity>>
    
    /**
     * 获取今日收藏的活动
     */
    @Query("SELECT * FROM favorite_activities WHERE date(favorited_date/1000, 'unixepoch', 'localtime') = date('now', 'localtime') ORDER BY favorited_date DESC")
    fun getTodayFavoriteActivities(): LiveData<List<FavoriteActivity>>
    
    /**
     * 根据属性类型统计收藏活动數量
     */
    @Query("SELECT COUNT(*) FROM favorite_activities WHERE attribute_type = :attribute")
    suspend fun getCountByAttribute(attribute: String): Int
    
    /**
     * 获取所有收藏活动的总数
     */
    @Query("SELECT COUNT(*) FROM favorite_activities")
    suspend fun getCount(): Int
    
    /**
     * 根据记录时间戳查找收藏记录
     */
    @Query("SELECT * FROM favorite_activities WHERE record_timestamp = :timestamp")
    suspend fun findByRecordTimestamp(timestamp: Long): List<FavoriteActivity>
    
    /**
     * 获取待同步的收藏活动记录
     */
    @Query("SELECT * FROM favorite_activities WHERE sync_status = 'PENDING'")
    suspend fun getPendingSyncActivities(): List<FavoriteActivity>
    
    /**
     * 获取同步失败的收藏活动记录
     */
    @Query("SELECT * FROM favorite_activities WHERE sync_status = 'FAILED'")
    suspend fun getFailedSyncActivities(): List<FavoriteActivity>
    
    /**
     * 更新同步状态
     */
    @Query("UPDATE favorite_activities SET sync_status = :syncStatus, last_sync_time = :timestamp, sync_version = :syncVersion WHERE id = :id")
    suspend fun updateSyncStatus(id: Long, syncStatus: String, timestamp: Long, syncVersion: Int)
}
