/*
 * Wraps SkillDao so that each suspend read and write runs on Dispatchers.IO. After a local write
 * it can mirror the change through the optional DataSyncService. The local database is always
 * written first. Each sync then runs in its own new CoroutineScope(Dispatchers.IO), so it is not
 * cancelled with the caller and is not awaited. Sync outcomes are only printed; they never change
 * the return value or roll back the local write. Remote records are matched by skill name rather
 * than id, so renames must pass the old name.
 */
package com.obvetro.grownup.data.repository

import androidx.lifecycle.LiveData
import com.obvetro.grownup.data.dao.SkillDao
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.Skill
import com.obvetro.grownup.service.DataSyncService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 数据仓库 - 提供类型安全的查询方法
 */
class SkillRepository(
    private val skillDao: SkillDao,
    private val dataSyncService: DataSyncService? = null
) {

    // ========== 技能类型安全查询 ==========

    /**
     * 获取指定属性的所有激活技能（按槽位排序）
     */
    suspend fun getActiveSkillsByAttribute(type: AttributeType): List<Skill> {
        // withContext moves the blocking DAO call off the caller's thread; the other suspend
        // wrappers below follow the same pattern.
        return withContext(Dispatchers.IO) {
            skillDao.getActiveSkillsByAttribute(type) // ✅ 枚举参数
        }
    }

    /**
     * 根据ID获取技能
     */
    suspend fun getSkillById(skillId: Long): Skill? {
        return withContext(Dispatchers.IO) {
            skillDao.getSkillById(skillId)
        }
    }

    /**
     * 根据槽位获取技能
     */
    suspend fun getSkillBySlot(type: AttributeType, slotIndex: Int): Skill? {
        return withContext(Dispatchers.IO) {
            skillDao.getSkillBySlot(type, slotIndex) // ✅ 枚举参数
        }
    }

    /**
     * 获取指定属性的技能数量
     */
    suspend fun getActiveSkillCount(type: AttributeType): Int {
        return withContext(Dispatchers.IO) {
            skillDao.getActiveSkillCount(type) // ✅ 枚举参数
        }
    }

    /**
     * 添加经验并返回更新后的技能
     *
     * @param skillId 技能ID
     * @param exp 获得的经验值
     * @return 更新后的技能，技能不存在时返回 null
     */
    suspend fun addExpToSkill(skillId: Long, exp: Int): Skill? {
        return withContext(Dispatchers.IO) {
            // Returning null from the withContext lambda when the id is unknown skips the update,
            // the log line and the sync.
            val currentSkill = skillDao.getSkillById(skillId) ?: return@withContext null

            // The Skill returned by addExp is saved and returned, not currentSkill.
            val updatedSkill = currentSkill.addExp(exp)
            skillDao.update(updatedSkill)

            println("技能获得经验: ${currentSkill.name} +${exp} EXP -> Lv.${updatedSkill.currentLevel}")
            
            // 后台同步
            dataSyncService?.let { service ->
                CoroutineScope(Dispatchers.IO).launch {
                    // The launched job is neither kept nor joined, so this method returns
                    // updatedSkill before the remote update finishes. A failed sync leaves the
                    // remote copy behind the local one and is only logged.
                    service.updateSkill(updatedSkill)
                        .onSuccess {
                            println("✅ 技能经验同步成功: ${updatedSkill.name}")
                        }.onFailure { error ->
                            println("❌ 技能经验同步失败: ${updatedSkill.name} - ${error.message}")
                        }
                }
            }

            updatedSkill
        }
    }

    // ========== 技能增删改操作 ==========

    /**
     * 创建技能
     *
     * @param attributeType 所属属性
     * @param name 技能名称
     * @param description 技能描述
     * @param slotIndex 槽位索引
     * @return 新技能ID
     */
    suspend fun createSkill(
        attributeType: AttributeType,
        name: String,
        description: String,
        slotIndex: Int
    ): Long {
        return withContext(Dispatchers.IO) {
            // 检查槽位是否已被占用
            val existingSkill = skillDao.getSkillBySlot(attributeType, slotIndex)
            // An occupied slot throws IllegalStateException out of withContext before any insert.
            // For example, if slot 2 of this attribute holds "Run", the call fails and its message
            // names "Run".
            if (existingSkill != null) {
                throw IllegalStateException("槽位${slotIndex}已被技能「${existingSkill.name}」占用")
            }
            
            val skill = Skill(
                attributeType = attributeType,
                name = name,
                description = description,
                slotIndex = slotIndex
            )
            // insert returns the new row id, which is also the method's result.
            val skillId = skillDao.insert(skill)
            println("创建技能成功: $name -> ${attributeType.displayName} 槽位:$slotIndex, ID:$skillId")

            // 后台同步
            val createdSkill = skill.copy(id = skillId)
            // The copy sent to the sync service carries the id from insert, because the
            // constructed skill was built without one.
            dataSyncService?.let { service ->
                CoroutineScope(Dispatchers.IO).launch {
                    service.addSkill(createdSkill)
                        .onSuccess {
                            println("✅ 技能同步成功: $name")
                        }.onFailure { error ->
                            println("❌ 技能同步失败: $name - ${error.message}")
                        }
                }
            }

            skillId
        }
    }

    /**
     * 更新技能
     */
    suspend fun updateSkill(skill: Skill, oldName: String? = null): Job? {
        // The method returns the value of the last expression, the dataSyncService?.let call. That
        // is the launched sync Job when a service is present, and null otherwise, so a caller can
        // join it.
        return withContext(Dispatchers.IO) {
            skillDao.update(skill)
            println("更新技能: ${skill.name}")

            // 后台同步
            dataSyncService?.let { service ->
                CoroutineScope(Dispatchers.IO).launch {
                    // 使用原名称进行查询匹配
                    val nameForQuery = oldName ?: skill.name
                    // The remote record is found by the name it had before this update. If "Read"
                    // is renamed to "Study" with oldName "Read", the lookup uses "Read". Without
                    // oldName it uses the new name, which only matches when the name is unchanged.
                    service.updateSkillByName(skill, nameForQuery)
                        .onSuccess {
                            println("✅ 技能更新同步成功: $nameForQuery -> ${skill.name}")
                        }.onFailure { error ->
                            println("❌ 技能更新同步失败: ${skill.name} - ${error.message}")
                        }
                }
            }
        }
    }

    /**
     * 删除技能
     */
    suspend fun deleteSkill(skillId: Long): Any? {
        // The result is whatever the if/else yields: the launched Job, or null when there is no
        // sync service, if the skill existed, and Unit from println if it did not.
        return withContext(Dispatchers.IO) {
            // 先获取技能信息用于同步
            val skill = skillDao.getSkillById(skillId)
            // The name is captured before deleteById, because afterwards the row can no longer be
            // read. The remote delete is keyed only by this name.
            val skillName = skill?.name
            
            // deleteById runs even when the skill was not found; only the sync is skipped in that
            // case.
            skillDao.deleteById(skillId)
            println("删除技能: ID=$skillId")

            // 后台同步删除
            if (skillName != null) {
                dataSyncService?.let { service ->
                    CoroutineScope(Dispatchers.IO).launch {
                        val keyFields = mapOf("name" to skillName)
                        service.deleteListItem("Skills", keyFields)
                            .onSuccess {
                                println("✅ 技能删除同步成功: $skillName")
                            }.onFailure { error ->
                                println("❌ 技能删除同步失败: $skillName - ${error.message}")
                            }
                    }
                }
            } else {
                println("⚠️ 技能不存在或已删除，无法同步: ID=$skillId")
            }
        }
    }

    /**
     * 禁用技能
     */
    suspend fun deactivateSkill(skillId: Long) {
        withContext(Dispatchers.IO) {
            // Deactivation is written first so that the re-read below returns the skill in its
            // deactivated state for syncing.
            skillDao.deactivateSkill(skillId)
            println("禁用技能: ID=$skillId")
            
            // 后台同步
            val skill = skillDao.getSkillById(skillId)
            // If the re-read finds no row, nothing is synced and no message is printed.
            if (skill != null) {
                dataSyncService?.let { service ->
                    CoroutineScope(Dispatchers.IO).launch {
                        service.updateSkill(skill)
                            .onSuccess {
                                println("✅ 技能禁用同步成功: ID=$skillId")
                            }.onFailure { error ->
                                println("❌ 技能禁用同步失败: ID=$skillId - ${error.message}")
                            }
                    }
                }
            }
        }
    }

    /**
     * 更新技能描述（不允许修改名称）
     */
    suspend fun updateSkillDescription(skillId: Long, newDescription: String): Boolean {
        return withContext(Dispatchers.IO) {
            // false means the skill was not found; no write or sync happens.
            val skill = skillDao.getSkillById(skillId) ?: return@withContext false
            // The new Skill returned by updateDescription is saved and synced, while the log lines
            // use the name from the original row.
            val updatedSkill = skill.updateDescription(newDescription)
            skillDao.update(updatedSkill)
            println("技能描述已更新: ${skill.name}")

            // 后台同步
            dataSyncService?.let { service ->
                CoroutineScope(Dispatchers.IO).launch {
                    service.updateSkill(updatedSkill)
                        .onSuccess {
                            println("✅ 技能描述同步成功: ${skill.name}")
                        }.onFailure { error ->
                            println("❌ 技能描述同步失败: ${skill.name} - ${error.message}")
                        }
                }
            }

            true
        }
    }

    /**
     * 修改技能名称（只能修改一次）
     */
    suspend fun updateSkillName(skillId: Long, newName: String): Boolean {
        return withContext(Dispatchers.IO) {
            val oldSkill = skillDao.getSkillById(skillId)
            val oldName = oldSkill?.name
            // A null result here is treated as a refused rename, as is a missing skill; both paths
            // return false without writing.
            val skill = oldSkill?.updateName(newName)
            // oldName is taken from the row before updateName, so the sync below can locate the
            // remote record under its previous name.
            if (skill == null || oldName == null) {
                println("技能名称修改失败: 技能不存在或已修改过名称")
                return@withContext false
            }
            // The local row is renamed before the sync is launched, so a failed sync leaves the
            // local and remote names different.
            skillDao.update(skill)
            println("技能名称已修改: ${oldName} -> ${newName}")

            // 后台同步
            dataSyncService?.let { service ->
                CoroutineScope(Dispatchers.IO).launch {
                    // 使用原名称进行查询匹配
                    service.updateSkillByName(skill, oldName)
                        .onSuccess {
                            println("✅ 技能名称同步成功: ${oldName} -> ${newName}")
                        }.onFailure { error ->
                            println("❌ 技能名称同步失败: ${newName} - ${error.message}")
                        }
                }
            }

            true
        }
    }

    /**
     * 检查技能名称是否已存在
     */
    suspend fun isSkillNameExists(skillName: String): Boolean {
        return withContext(Dispatchers.IO) {
            // The DAO check receives the name unchanged, with no trimming or case folding done
            // here.
            skillDao.isSkillNameExists(skillName)
        }
    }

    // ========== 批量查询 ==========

    /**
     * 获取所有技能（同步）
     */
    suspend fun getAllSkillsSync(): List<Skill> {
        return withContext(Dispatchers.IO) {
            // Returns every skill row the DAO reports, read once on the IO dispatcher rather than
            // observed.
            skillDao.getAllSkillsSync()
        }
    }

    /**
     * 获取指定属性的所有技能（同步）
     */
    suspend fun getSkillsByAttributeSync(type: AttributeType): List<Skill> {
        return withContext(Dispatchers.IO) {
            skillDao.getSkillsByAttributeSync(type)
        }
    }

    /**
     * 获取指定属性的所有技能（LiveData）
     */
    fun getSkillsByAttribute(attributeType: AttributeType): LiveData<List<Skill>> {
        // The DAO's LiveData is returned directly, with no suspend and no dispatcher switch.
        // Observers receive later changes through it instead of a one-time list.
        return skillDao.getSkillsByAttribute(attributeType)
    }
}
