/*
 * Stores each user dimension's attribute through a DAO and runs every read and write on the IO
 * dispatcher. Adding experience updates the dimension row first. When a level DAO is given, it
 * passes the same amount to the overall user level. It then re-reads the row and hands it to the
 * batch syncer if present, otherwise to a one-off sync launch. Initialization creates one row per
 * AttributeType, but only when the table holds no rows at all.
 */
package com.obvetro.grownup.data.repository

import androidx.lifecycle.LiveData
import com.obvetro.grownup.data.dao.UserAttributeDao
import com.obvetro.grownup.data.dao.UserLevelDao
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.UserAttribute
import com.obvetro.grownup.service.DataSyncService
import com.obvetro.grownup.service.SyncBatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 用户维度仓库
 * 管理用户各维度属性
 */
class UserAttributeRepository(
    private val userAttributeDao: UserAttributeDao,
    private val userLevelDao: UserLevelDao? = null, // 可选的用户等级 DAO，用于添加用户总经验值
    private val dataSyncService: DataSyncService? = null, // 可选的数据同步服务（单条同步）
    private val syncBatcher: SyncBatcher? = null // 可选的批量同步管理器
) {

    /**
     * 获取所有维度属性（LiveData）
     */
    fun getAllAttributes(): LiveData<List<UserAttribute>> {
        return userAttributeDao.getAllAttributes()
    }

    /**
     * 获取所有维度属性（同步）
     */
    suspend fun getAllAttributesSync(): List<UserAttribute> {
        return withContext(Dispatchers.IO) {
            userAttributeDao.getAllAttributesSync()
        }
    }

    /**
     * 根据类型获取属性
     */
    suspend fun getAttributeByType(type: AttributeType): UserAttribute? {
        return withContext(Dispatchers.IO) {
            userAttributeDao.getAttributeByType(type)
        }
    }

    /**
     * 增加某个维度的经验值，同时增加用户总等级的经验值，并同步更新后的属性
     * @param type 属性类型
     * @param exp 要增加的经验值
     */
    suspend fun addExpToAttribute(type: AttributeType, exp: Int): UserAttribute {
        return withContext(Dispatchers.IO) {
            // 1. 添加维度经验值到本地
            userAttributeDao.addExpToAttribute(type, exp)
            
            // 2. 添加用户总经验值
            if (userLevelDao != null) {
                // A failure in the total-level update is caught and only logged, so the dimension
                // gain already written stays and the method still returns the attribute.
                try {
                    // A new UserLevelRepository is built on every call, sharing this repository's
                    // level DAO and sync service.
                    val userLevelRepository = UserLevelRepository(userLevelDao, dataSyncService)
                    userLevelRepository.addExperience(exp)
                    println("✅ [UserAttributeRepository] ${type.displayName} +${exp} 经验值，用户总经验 +${exp}")
                } catch (e: Exception) {
                    println("⚠️ [UserAttributeRepository] 添加用户总经验值失败: ${e.message}")
                }
            } else {
                println("⚠️ [UserAttributeRepository] userLevelDao 为 null，未添加用户总经验值")
            }
            
            // 3. 获取更新后的维度属性
            val attribute = userAttributeDao.getAttributeByType(type) ?: UserAttribute(type)
            
            // 4. 使用批量同步机制
            if (syncBatcher != null) {
                // Locking pendingItems keeps the insert and the schedule together against other
                // code locking the same map.
                synchronized(syncBatcher.pendingItems) {
                    // The key depends only on the type, so two gains to one type before a batch
                    // runs leave just the latest row pending.
                    syncBatcher.pendingItems["UserAttribute_${attribute.attributeType.name}"] = attribute
                    syncBatcher.scheduleBatchSync()
                }
            } else if (dataSyncService != null) {
                // 降级方案：立即单条同步
                CoroutineScope(Dispatchers.IO).launch {
                    // This launch is not awaited, so the method returns before the sync ends and
                    // sync errors never reach the caller.
                    dataSyncService.syncUserAttribute(attribute)
                }
            }
            
            // If the re-read finds no row, a default UserAttribute(type) is returned.
            attribute
        }
    }

    /**
     * 更新维度属性
     */
    suspend fun updateAttribute(attribute: UserAttribute) {
        return withContext(Dispatchers.IO) {
            userAttributeDao.insertOrUpdate(attribute)
        }
    }

    /**
     * 初始化用户维度属性（如果不存在则创建所有维度）
     */
    suspend fun initializeAttributesIfNeeded() {
        return withContext(Dispatchers.IO) {
            val existing = userAttributeDao.getAllAttributesSync()
            // If some types already exist but others are missing, no rows are added.
            if (existing.isEmpty()) {
                // 创建所有维度属性
                val allTypes = AttributeType.values()
                val attributes = allTypes.map { type ->
                    UserAttribute(attributeType = type)
                }
                userAttributeDao.insertOrUpdateAll(attributes)
                println("初始化用户维度完成")
            }
        }
    }
}
