/*
 * Room access to per-type user attribute rows, where inserts replace a conflicting row.
 * addExpToAttribute builds on this. It reads the row for a type, falls back to a fresh
 * UserAttribute of that type, applies addExp and writes the result back. All of this runs inside
 * one transaction, so another update cannot come between the read and the write.
 */
package com.obvetro.grownup.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.UserAttribute

@Dao
interface UserAttributeDao {
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdate(attribute: UserAttribute)
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdateAll(attributes: List<UserAttribute>)
    
    @Query("SELECT * FROM user_attributes WHERE attributeType = :type")
    suspend fun getAttributeByType(type: AttributeType): UserAttribute?
    
    @Query("SELECT * FROM user_attributes")
    fun getAllAttributes(): LiveData<List<UserAttribute>>
    
    @Query("SELECT * FROM user_attributes")
    suspend fun getAllAttributesSync(): List<UserAttribute>
    
    @Update
    suspend fun update(attribute: UserAttribute)
    
    @Query("DELETE FROM user_attributes")
    suspend fun deleteAll()
    
    @Transaction
    suspend fun addExpToAttribute(type: AttributeType, exp: Int) {
        // A missing row is created on first use, so callers need not seed attributes beforehand.
        val attribute = getAttributeByType(type) ?: UserAttribute(type)
        val updated = attribute.addExp(exp)
        // The replacing insert covers both a new row and an existing one.
        insertOrUpdate(updated)
    }
}
