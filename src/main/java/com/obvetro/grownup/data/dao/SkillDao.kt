package com.obvetro.grownup.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.Skill

/**
 * 技能数据访问对象
 */
@Dao
interface SkillDao {
    
    /**
     * 根据属性类型获取所有技能（LiveData版本）
     */
    @Query("SELECT * FROM skills WHERE attribute_type = :attributeType ORDER BY slot ASC")
    fun getSkillsByAttribute(attributeType: AttributeType): LiveData<List<Skill>>
    
    /**
     * 根据属性类型获取所有技能（同步版本）
     */
    @Query("SELECT * FROM skills WHERE attribute_type = :attributeType ORDER BY slot ASC")
    suspend fun getSkillsByAttributeSync(attributeType: AttributeType): List<Skill>
    
    /**
     * 根据属性类型获取所有活跃技能
     */
    @Query("SELECT * FROM skills WHERE attribute_type = :attributeType AND status = 'ACTIVE' ORDER BY slot ASC")
    suspend fun getActiveSkillsByAttribute(attributeType: AttributeType): List<Skill>
    
    /**
     * 根据属性类型和槽位位置获取技能
     */
    @Query("SELECT * FROM skills WHERE attribute_type = :attributeType AND slot = :slot")
    suspend fun getSkillBySlot(attributeType: AttributeType, slot: Int): Skill?
    
    /**
     * 根据ID获取技能
     */
    @Query("SELECT * FROM skills WHERE id = :id")
    suspend fun getSkillById(id: Long): Skill?
    
    /**
     * 获取所有技能（同步版本）
     */
    @Query("SELECT * FROM skills ORDER BY attribute_type ASC, slot ASC")
    suspend fun getAllSkillsSync(): List<Skill>
    
    /**
     * 插入或更新技能（带冲突处理）
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdate(skill: Skill)
    
    /**
     * 获取所有技能
     */
    @Query("SELECT * FROM skills ORDER BY attribute_type, slot ASC")
    fun getAllSkills(): LiveData<List<Skill>>
    
    /**
     * 根据属性类型获取活跃技能数量
     */
    @Query("SELECT COUNT(*) FROM skills WHERE attribute_type = :attributeType AND status = 'ACTIVE'")
    suspend fun getActiveSkillCount(attributeType: AttributeType): Int
    
    /**
     * 插入技能
     */
    @Insert
    suspend fun insert(skill: Skill): Long
    
    /**
     * 更新技能
     */
    @Update
    suspend fun update(skill: Skill)
    
    /**
     * 删除技能
     */
    @Delete
    suspend fun delete(skill: Skill)
    
    /**
     * 删除所有技能
     */
    @Query("DELETE FROM skills")
    suspend fun deleteAll()
    
    /**
     * 根据ID删除技能
     */
    @Query("DELETE FROM skills WHERE id = :id")
    suspend fun deleteById(id: Long)
    
    /**
     * 检查技能名称是否已存在
     */
    @Query("SELECT EXISTS(SELECT 1 FROM skills WHERE name = :name)")
    suspend fun isSkillNameExists(name: String): Boolean
    
    /**
     * 停用技能
     */
    @Query("UPDATE skills SET status = 'STOPPED' WHERE id = :id")
    suspend fun deactivateSkill(id: Long)
}
