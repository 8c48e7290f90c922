/*
 * Keeps per-example usage counts, split by detail views and deep-study sessions and keyed by
 * example text plus attribute type, in the local database, and mirrors every change into
 * DataSyncService. Callers obtain one shared instance through getInstance. Each increment reads
 * the existing row first: with no row it inserts a fresh record and queues it as a new list item,
 * and otherwise it bumps the stored counter and queues an updated copy. syncAllPendingExamples
 * later pushes all pending rows in one batch and then marks them synced. Write methods catch
 * exceptions and report them as a Result instead of throwing.
 */
package com.obvetro.grownup.data.repository

import android.content.Context
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.ExampleUsage
import com.obvetro.grownup.data.model.SyncStatus
import com.obvetro.grownup.service.DataSyncService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 例题使用统计仓库类
 * 负责与例题使用统计相关的数据访问操作
 */
class ExampleUsageRepository(
    private val database: AppDatabase,
    private val dataSyncService: DataSyncService
) {

    companion object {
        /**
         * Volatile makes an instance published inside the synchronized block visible to threads
         * that read it through the unlocked first check.
         */
        @Volatile
        private var INSTANCE: ExampleUsageRepository? = null

        /**
         * Only the first successful call builds the instance, so the context and dataSyncService
         * passed on later calls are ignored.
         */
        fun getInstance(context: Context, dataSyncService: DataSyncService): ExampleUsageRepository {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: ExampleUsageRepository(
                    AppDatabase.getDatabase(context),
                    dataSyncService
                ).also { INSTANCE = it }
            }
        }
    }

    /**
     * 获取例题的详细使用次数
     */
    suspend fun getDetailUsageCount(exampleText: String, attributeType: AttributeType): Int = withContext(Dispatchers.IO) {
        // A null from the DAO, meaning no row for this pair, is reported as 0.
        database.exampleUsageDao().getDetailUsageCount(exampleText, attributeType) ?: 0
    }

    /**
     * 获取例题的深度学习使用次数
     */
    suspend fun getDeepStudyUsageCount(exampleText: String, attributeType: AttributeType): Int = withContext(Dispatchers.IO) {
        // As with detail usage, a missing row counts as 0.
        database.exampleUsageDao().getDeepStudyUsageCount(exampleText, attributeType) ?: 0
    }

    /**
     * 增加例题的详细使用次数
     */
    suspend fun incrementDetailUsage(exampleText: String, attributeType: AttributeType): Result<Unit> {
        // Database and sync-service errors are printed and returned as Result.failure, so callers
        // must inspect the result.
        return try {
            withContext(Dispatchers.IO) {
                val now = System.currentTimeMillis()

                // 检查例题统计记录是否存在
                val existingUsage = database.exampleUsageDao().getUsageByExample(exampleText, attributeType)

                // The branch depends on whether a row for this text and attribute type already
                // exists.
                if (existingUsage == null) {
                    // 创建新的例题统计记录
                    val newUsage = ExampleUsage(
                        exampleText = exampleText,
                        attributeType = attributeType,
                        detailUsageCount = 1,
                        firstDetailUsageTime = now,
                        lastDetailUsageTime = now,
                        syncStatus = SyncStatus.PENDING
                    )

                    // 保存到本地数据库
                    val id = database.exampleUsageDao().insertOrUpdate(newUsage)
                    // The queued copy takes the id returned by the insert, e.g. 7, so the sync
                    // item refers to the stored row rather than the default id in newUsage.
                    val usageWithId = newUsage.copy(id = id)

                    // 添加到同步队列
                    dataSyncService.addListItem("ExampleUsage", usageWithId)
                } else {
                    // 更新现有记录
                    database.exampleUsageDao().incrementDetailUsage(exampleText, attributeType, now)

                    // 更新同步数据
                    val updatedUsage = existingUsage.copy(
                        detailUsageCount = existingUsage.detailUsageCount + 1,
                        lastDetailUsageTime = now
                    )

                    // 添加到同步队列
                    val conditions = mapOf(
                        "exampleText" to exampleText,
                        "attributeType" to attributeType.name
                    )
                    // The copy is built from the row read before the increment, so a stored count
                    // of 4 is queued as 5, matching the database after the increment. The remote
                    // item is matched on text and enum name, not on the local id.
                    dataSyncService.updateListItem("ExampleUsage", updatedUsage, conditions)
                }
            }
            // Success is returned only after both the database write and the sync call have
            // finished.
            Result.success(Unit)
        } catch (e: Exception) {
            e.printStackTrace()
            Result.failure(e)
        }
    }

    /**
     * 增加例题的深度学习使用次数
     */
    suspend fun incrementDeepStudyUsage(exampleText: String, attributeType: AttributeType): Result<Unit> {
        return try {
            withContext(Dispatchers.IO) {
                val now = System.currentTimeMillis()

                // 检查例题统计记录是否存在
                val existingUsage = database.exampleUsageDao().getUsageByExample(exampleText, attributeType)

                // This mirrors the detail path, but only the deep-study count and times are set;
                // detail fields keep the constructor's defaults.
                if (existingUsage == null) {
                    // 创建新的例题统计记录
                    val newUsage = ExampleUsage(
                        exampleText = exampleText,
                        attributeType = attributeType,
                        deepStudyUsageCount = 1,
                        firstDeepStudyUsageTime = now,
                        lastDeepStudyUsageTime = now,
                        syncStatus = SyncStatus.PENDING
                    )

                    // 保存到本地数据库
                    val id = database.exampleUsageDao().insertOrUpdate(newUsage)
                    val usageWithId = newUsage.copy(id = id)

                    // 添加到同步队列
                    dataSyncService.addListItem("ExampleUsage", usageWithId)
                } else {
                    // 更新现有记录
                    database.exampleUsageDao().incrementDeepStudyUsage(exampleText, attributeType, now)

                    // 更新同步数据
                    val updatedUsage = existingUsage.copy(
                        deepStudyUsageCount = existingUsage.deepStudyUsageCount + 1,
                        lastDeepStudyUsageTime = now
                    )

                    // 添加到同步队列
                    val conditions = mapOf(
                        "exampleText" to exampleText,
                        "attributeType" to attributeType.name
                    )
                    // As in the detail path, the queued count is the value read earlier plus one.
                    dataSyncService.updateListItem("ExampleUsage", updatedUsage, conditions)
                }
            }
            Result.success(Unit)
        } catch (e: Exception) {
            e.printStackTrace()
            Result.failure(e)
        }
    }

    /**
     * 同步所有待同步的例题使用统计
     */
    suspend fun syncAllPendingExamples(): Result<Unit> {
        return try {
            withContext(Dispatchers.IO) {
                // The DAO alone decides which rows count as pending.
                val pendingExamples = database.exampleUsageDao().getPendingSyncExamples()
                // With nothing pending, no sync call is made and no rows are written.
                if (pendingExamples.isNotEmpty()) {
                    // 批量同步例题使用统计
                    dataSyncService.syncExampleUsages(pendingExamples)

                    // 更新同步状态为已完成
                    val now = System.currentTimeMillis()
                    // Rows are marked only after syncExampleUsages returns. If it throws, none are
                    // updated and all stay pending for the next call. Every row gets the same
                    // timestamp.
                    pendingExamples.forEach { example ->
                        database.exampleUsageDao().updateSyncStatus(
                            example.id,
                            "SYNCED",
                            now,
                            0
                        )
                    }
                }
            }
            Result.success(Unit)
        } catch (e: Exception) {
            e.printStackTrace()
            Result.failure(e)
        }
    }
}
