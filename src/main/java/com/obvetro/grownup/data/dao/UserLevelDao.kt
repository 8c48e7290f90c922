/*
 * Room access to the single user level row, which every read and targeted update addresses as id
 * 1. The row can be observed as LiveData, fetched by a suspend or blocking call, or replaced
 * whole. updateUserExp rewrites its experience fields in place.
 */
package com.obvetro.grownup.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.obvetro.grownup.data.model.UserLevel

@Dao
interface UserLevelDao {

    @Query("SELECT * FROM user_levels WHERE id = 1")
    fun getUserLevelLiveData(): LiveData<UserLevel?>

    @Query("SELECT * FROM user_levels WHERE id = 1")
    suspend fun getUserLevel(): UserLevel?

    @Query("SELECT * FROM user_levels WHERE id = 1")
    fun getUserLevelSync(): UserLevel?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdateUserLevel(userLevel: UserLevel)

    @Update
    suspend fun updateUserLevel(userLevel: UserLevel)

    @Query("DELETE FROM user_levels")
    suspend fun deleteAll()

    /**
     * Only touches an existing id 1 row; without one the update changes nothing, so the row must
     * be inserted first.
     */
    @Query("UPDATE user_levels SET level = :level, currentExp = :exp, totalExp = :totalExp, totalActivities = :activities, lastActiveTime = :time WHERE id = 1")
    suspend fun updateUserExp(level: Int, exp: Int, totalExp: Int, activities: Int, time: Long)
}
