/*
 * Wraps the task and subtask DAOs so that queries and writes run on Dispatchers.IO, and mirrors
 * local changes to a server through an optional DataSyncService. Write methods first finish the
 * local DAO call, then read what the sync needs (names, experience, subtask lists) while still on
 * the IO context. They then start a separate coroutine in a fresh CoroutineScope(Dispatchers.IO)
 * that calls the service; that coroutine is not tied to the caller's scope, so the suspend call
 * returns without waiting for the server. Some of these methods hand the launched Job back, or
 * null when there is no service, so a caller can join it. Task slots are derived from the
 * per-attribute task count, and subtask order lives in sortOrder, which createSubTask appends to
 * and reorderSubTasks rewrites.
 */
package com.obvetro.grownup.data.repository

import androidx.lifecycle.LiveData
import com.obvetro.grownup.data.dao.SubTaskDao
import com.obvetro.grownup.data.dao.TaskDao
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.SubTask
import com.obvetro.grownup.data.model.Task
import com.obvetro.grownup.data.model.TaskStatus
import com.obvetro.grownup.service.DataSyncService
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * dataSyncService defaults to null, and every sync step goes through ?.let on it, so a repository
 * built without one only writes to the local DAOs.
 */
class TaskRepository(
    internal val taskDao: TaskDao,
    internal val subTaskDao: SubTaskDao,
    internal val dataSyncService: DataSyncService? = null
) {
    
    // 任务相关操作
    fun getTasksByAttribute(attributeType: AttributeType): LiveData<List<Task>> {
        // Returns the DAO's LiveData as is, without switching dispatcher, unlike the Sync
        // variants, which suspend on Dispatchers.IO and return a plain list once.
        return taskDao.getTasksByAttribute(attributeType)
    }
    
    suspend fun getTasksByAttributeSync(attributeType: AttributeType): List<Task> {
        return withContext(Dispatchers.IO) {
            taskDao.getTasksByAttributeSync(attributeType)
        }
    }
    
    suspend fun getTaskById(taskId: Long): Task? {
        return withContext(Dispatchers.IO) {
            taskDao.getTaskById(taskId)
        }
    }
    
    // 直接插入已构建的任务（TaskEditDialogFragment 用 TaskFactory 构建）
    suspend fun insertTask(task: Task): Long {
        // Stores the task exactly as given and returns the DAO's id; unlike createTask, it
        // computes no slot and starts no server sync.
        return withContext(Dispatchers.IO) {
            taskDao.insertTask(task)
        }
    }
    
    // 直接插入已构建的子任务
    suspend fun insertSubTask(subTask: SubTask): Long {
        // Like insertTask, no sortOrder is computed and no sync starts, so the subtask keeps
        // whatever sortOrder it was built with.
        return withContext(Dispatchers.IO) {
            subTaskDao.insertSubTask(subTask)
        }
    }
    
    suspend fun createTask(
        name: String,
        description: String,
        requiredExp: Int = 0,
        hardness: Int = 10,
        attributeType: AttributeType? = null
    ): Long {
        // Counts the attribute's existing tasks, turns the count into a slot, inserts the task and
        // returns the new id, all before the launched server call has necessarily run.
        return withContext(Dispatchers.IO) {
            // 计算该属性下的任务数量
            val taskCount = if (attributeType != null) {
                // The count is read before the insert, so the new task is not part of it: with 10
                // tasks already present, the slot is 10 / 10 + 1 = 2.
                taskDao.getTaskCountByAttribute(attributeType)
            } else {
                // With no attribute the task is a general one, which slotIndex -1 marks.
                0
            }
            
            // 计算任务栏索引
            val slotIndex = if (attributeType != null) calculateTaskSlots(taskCount) else -1

            // 创建新任务
            val task = Task(
                name = name,
                description = description,
                currentExp = 0,
                requiredExp = requiredExp,
                // Task has no hardness, and AttributeType no PLANNING: like createTaskLocal, a task
                // without an attribute is stored under INTELLIGENCE, in slot -1.
                attributeType = attributeType ?: AttributeType.INTELLIGENCE,
                slotIndex = slotIndex,
                createdAt = Date()
            )
            
            val taskId = taskDao.insertTask(task)
            
            // 异步同步到服务端
            dataSyncService?.let { service ->
                CoroutineScope(Dispatchers.IO).launch {
                    // The launch comes after insertTask has returned, so the server call always
                    // gets the id of a row that already exists locally; task.name is the name
                    // passed in, not re-read from the database.
                    service.syncTaskCreation(
                        name = task.name,
                        taskId = taskId,
                        reason = "新建任务"
                    )
                }
            }
            
            taskId
        }
    }
    
    /**
     * Returns the sync coroutine's Job, or null without a service, because the let expression is
     * the last value of the withContext block; a caller may join it to wait for the server call.
     */
    suspend fun updateTask(task: Task, oldName: String? = null): Job? {
        return withContext(Dispatchers.IO) {
            taskDao.updateTask(task)
            
            // 异步同步到服务端（任务名称变更）
            dataSyncService?.let { service ->
                CoroutineScope(Dispatchers.IO).launch {
                    // Without oldName, the original name equals the new one, so the reason below
                    // always picks the info-update label; only a differing oldName gives the
                    // rename label.
                    val actualOriginalName = oldName ?: task.name
                    service.syncTaskUpdate(
                        originalName = actualOriginalName,
                        newName = task.name,
                        taskId = task.id,
                        reason = if (actualOriginalName != task.name) "更新任务名称" else "更新任务信息"
                    )
                }
            }
        }
    }
    
    suspend fun addExpToTask(taskId: Long, exp: Int) {
        return withContext(Dispatchers.IO) {
            taskDao.addExpToTask(taskId, exp)
            println("任务${taskId} 添加经验值: $exp")
            
            // 异步同步到服务端（获取任务信息并同步）
            val task = taskDao.getTaskById(taskId)
            // The task is re-read after addExpToTask, so the sync carries currentExp as the DAO
            // stored it after the change; if the row is missing, nothing is sent.
            if (task != null) {
                dataSyncService?.let { service ->
                    CoroutineScope(Dispatchers.IO).launch {
                        // 同步任务经验值（单次同步）
                        service.syncUserStats(
                            taskId = task.id,
                            taskName = task.name,
                            taskCurrentExp = task.currentExp,
                            taskRequiredExp = task.requiredExp,
                            reason = "任务增加经验值"
                        )
                    }
                }
            }
        }
    }
    
    /**
     * The result is the value of the final if/else: the sync Job, null when there is no service,
     * or Unit when the task was not found.
     */
    suspend fun deleteTask(taskId: Long): Any? {
        return withContext(Dispatchers.IO) {
            // 先获取任务信息用于同步
            val task = taskDao.getTaskById(taskId)
            // The name is read before the delete because the sync identifies the task by name, and
            // the row can no longer be read afterwards.
            val taskName = task?.name
            
            // 删除本地任务
            taskDao.deleteTask(taskId)
            
            // 异步同步到服务端（使用任务名称进行同步）
            if (taskName != null) {
                dataSyncService?.let { service ->
                    CoroutineScope(Dispatchers.IO).launch {
                        service.syncTaskDeletionByName(
                            taskName = taskName,
                            reason = "删除任务"
                        )
                    }
                }
            } else {
                // The DAO delete has still run for this id; only the sync is skipped.
                println("⚠️ 任务不存在或已删除，无法同步: ID=$taskId")
            }
        }
    }
    
    // 子任务相关操作
    fun getSubTasksByTaskId(taskId: Long): LiveData<List<SubTask>> {
        return subTaskDao.getSubTasksByTaskId(taskId)
    }
    
    suspend fun getSubTasksByTaskIdSync(taskId: Long): List<SubTask> {
        return withContext(Dispatchers.IO) {
            subTaskDao.getSubTasksByTaskIdSync(taskId)
        }
    }
    
    suspend fun getSubTaskById(subTaskId: Long): SubTask? {
        return withContext(Dispatchers.IO) {
            subTaskDao.getSubTaskById(subTaskId)
        }
    }
    
    suspend fun createSubTask(taskId: Long, name: String, description: String = "", requiredExp: Int = 5, syncToServer: Boolean = true): Long {
        return withContext(Dispatchers.IO) {
            // 获取当前任务下所有子任务的最大排序值，新子任务排在最后
            val allSubTasks = subTaskDao.getSubTasksByTaskIdSync(taskId)
            // maxOfOrNull gives null on an empty list, so the first subtask gets -1 + 1 = 0; with
            // existing orders 0, 1 and 4, the next is 5, so gaps are kept rather than filled.
            val maxSortOrder = allSubTasks.maxOfOrNull { it.sortOrder } ?: -1
            val nextSortOrder = maxSortOrder + 1
            
            val subTask = SubTask(
                taskId = taskId,
                name = name,
                description = description,
                requiredExp = requiredExp,
                createdAt = Date(),
                sortOrder = nextSortOrder
            )
            
            val subTaskId = subTaskDao.insertSubTask(subTask)
            println("✅ 子任务已创建（本地）: $name, ID=$subTaskId")
            
            // 同步控制：可以选择是否立即同步
            if (syncToServer) {
                // With syncToServer false, this method sends nothing and records nothing for
                // later; it only prints the log line below.
                dataSyncService?.let { service ->
                    CoroutineScope(Dispatchers.IO).launch {
                        // taskName is passed as null, so the parent is identified only by taskId.
                        service.syncSubTaskCreationByName(
                            taskName = null,
                            taskId = taskId,
                            subTaskName = name,
                            reason = "创建子任务"
                        )
                    }
                }
            } else {
                println("⏸️ 子任务创建不立即同步（等待批量同步）: $name")
            }
            
            subTaskId
        }
    }
    
    suspend fun updateSubTask(subTask: SubTask): Job? {
        return withContext(Dispatchers.IO) {
            // The whole SubTask replaces the stored row, while the sync sends only its parent id,
            // its name and a reason; the method returns the sync Job or null, like updateTask.
            subTaskDao.updateSubTask(subTask)
            
            // 异步同步到服务端
            dataSyncService?.let { service ->
                CoroutineScope(Dispatchers.IO).launch {
                    // Updates are sent through the creation-by-name call, with the reason taken
                    // from status.
                    service.syncSubTaskCreationByName(
                        taskName = null,
                        taskId = subTask.taskId, // 使用任务ID进行同步
                        subTaskName = subTask.name,
                        reason = if (subTask.status == TaskStatus.COMPLETED) "完成子任务" else "更新子任务信息"
                    )
                }
            }
        }
    }
    
    /**
     * The local row is deleted without being read first, so the sync can carry only the subtask
     * id, with taskId null; the result is the sync Job or null.
     */
    suspend fun deleteSubTask(subTaskId: Long): Job? {
        return withContext(Dispatchers.IO) {
            // 直接删除本地子任务，不查询服务端状态
            subTaskDao.deleteSubTask(subTaskId)
            
            // 异步同步到服务端
            dataSyncService?.let { service ->
                CoroutineScope(Dispatchers.IO).launch {
                    service.syncSubTaskDeletionByIds(
                        taskId = null,
                        subTaskId = subTaskId,
                        reason = "删除子任务"
                    )
                }
            }
        }
    }
    
    suspend fun addExpToSubTask(subTaskId: Long, exp: Int) {
        return withContext(Dispatchers.IO) {
            subTaskDao.addExpToSubTask(subTaskId, exp)
            println("子任务${subTaskId} 添加经验值: $exp")
            
            // 异步同步到服务端（获取子任务信息并同步）
            val subTask = subTaskDao.getSubTaskById(subTaskId)
            // As in addExpToTask, the subtask is re-read after the change; the sync sends its
            // parent taskId and name, with requiredExp passed as the total.
            if (subTask != null) {
                dataSyncService?.let { service ->
                    CoroutineScope(Dispatchers.IO).launch {
                        // 同步子任务经验值（单次同步）
                        service.syncUserStats(
                            taskId = subTask.taskId,
                            subTaskName = subTask.name,
                            subTaskCurrentExp = subTask.currentExp,
                            subTaskTotalExp = subTask.requiredExp,
                            reason = "子任务增加经验值"
                        )
                    }
                }
            }
        }
    }
    
    // 任务列统计相关操作
    
    suspend fun getTaskCountByAttribute(attributeType: AttributeType): Int {
        // These counting and listing methods only move the DAO call onto Dispatchers.IO and add no
        // logic of their own.
        return withContext(Dispatchers.IO) {
            taskDao.getTaskCountByAttribute(attributeType)
        }
    }
    
    suspend fun getCompletedTaskCountByAttribute(attributeType: AttributeType): Int {
        return withContext(Dispatchers.IO) {
            taskDao.getCompletedTaskCountByAttribute(attributeType)
        }
    }
    
    suspend fun getIncompleteTaskCountByAttribute(attributeType: AttributeType): Int {
        return withContext(Dispatchers.IO) {
            taskDao.getIncompleteTaskCountByAttribute(attributeType)
        }
    }
    
    suspend fun getCompletedTasksByAttribute(attributeType: AttributeType): List<Task> {
        return withContext(Dispatchers.IO) {
            taskDao.getCompletedTasksByAttribute(attributeType)
        }
    }
    
    suspend fun getIncompleteTasksByAttribute(attributeType: AttributeType): List<Task> {
        return withContext(Dispatchers.IO) {
            taskDao.getIncompleteTasksByAttribute(attributeType)
        }
    }
    
    suspend fun getSubTaskCountByTaskId(taskId: Long): Int {
        return withContext(Dispatchers.IO) {
            subTaskDao.getSubTaskCountByTaskId(taskId)
        }
    }
    
    suspend fun getIncompleteSubTasksByTaskId(taskId: Long): List<SubTask> {
        return withContext(Dispatchers.IO) {
            subTaskDao.getIncompleteSubTasksByTaskId(taskId)
        }
    }
    
    // ==================== 任务管理相关方法 ====================
    
    /**
     * 获取所有任务
     */
    suspend fun getAllTasks(): List<Task> {
        return withContext(Dispatchers.IO) {
            taskDao.getAllTasks()
        }
    }
    
    /**
     * 获取所有未完成的通用任务
     */
    suspend fun getIncompleteGeneralTasks(): List<Task> {
        return withContext(Dispatchers.IO) {
            taskDao.getIncompleteGeneralTasks()
        }
    }
    
    /**
     * 根据任务栏索引获取任务
     */
    suspend fun getTaskBySlot(attributeType: AttributeType, slotIndex: Int): Task? {
        // createTask can give several tasks the same slot (the first ten of an attribute all get
        // slot 1), so which one comes back is up to the DAO query.
        return withContext(Dispatchers.IO) {
            taskDao.getTaskBySlot(attributeType, slotIndex)
        }
    }
    
    /**
     * 检查任务名称是否已存在
     */
    suspend fun isTaskNameExists(taskName: String): Boolean {
        return withContext(Dispatchers.IO) {
            taskDao.isTaskNameExists(taskName)
        }
    }
    
    /**
     * 检查任务名称是否已存在（排除指定ID）
     */
    suspend fun isTaskNameExistsExcludingId(taskName: String, excludeTaskId: Long): Boolean {
        // Used for renames: the task's own id is excluded, so keeping its current name is not
        // reported as a clash.
        return withContext(Dispatchers.IO) {
            taskDao.isTaskNameExistsExcludingId(taskName, excludeTaskId)
        }
    }
    
    /**
     * 计算任务占用的任务栏数量
     */
    fun calculateTaskSlots(currentTaskCount: Int): Int {
        // Integer division groups counts in tens: 0 to 9 give 1, 10 to 19 give 2, and 25 gives 3;
        // createTask passes in the count of tasks already in the attribute.
        return currentTaskCount / 10 + 1
    }
    
    /**
     * 同步任务及其子任务到服务端
     */
    suspend fun syncTaskToServer(taskId: Long): Any {
        // withContext<Unit> fixes the block's type so that return@withContext can exit early; the
        // method therefore yields Unit in every case, typed as Any.
        return withContext<Unit>(Dispatchers.IO) {
            val task = taskDao.getTaskById(taskId)
            if (task == null) {
                println("❌ 任务不存在，无法同步: ID=$taskId")
                return@withContext
            }
            
            // 获取当前任务的所有子任务
            val subtasks = subTaskDao.getSubTasksByTaskIdSync(taskId)
            
            // 异步同步到服务端
            dataSyncService?.let { service ->
                CoroutineScope(Dispatchers.IO).launch {
                    // The subtask list was loaded before the launch, so the server receives a
                    // snapshot taken at call time, together with the task name.
                    service.syncMaxTimeTaskToServer(
                        maxTimeTaskName = task.name,
                        subTasks = subtasks
                    )
                }
            }
        }
    }
    
    /**
     * 更新子任务状态
     */
    suspend fun updateSubTaskStatus(subTaskId: Long, newStatus: TaskStatus) {
        return withContext(Dispatchers.IO) {
            // An unknown id returns silently, with no log and no sync.
            val subTask = subTaskDao.getSubTaskById(subTaskId) ?: return@withContext
            
            // 如果子任务已经处于完成、失败或终止状态，不允许修改状态
            if (subTask.status == TaskStatus.COMPLETED || subTask.status == TaskStatus.FAILED || subTask.status == TaskStatus.TERMINATED) {
                // Completed, failed and terminated are final: any later call, even one setting the
                // same status, changes nothing and sends nothing.
                return@withContext
            }
            
            // completedAt reaches the DAO as epoch milliseconds via Date.time, and as null for
            // every other status.
            val completedAt = if (newStatus == TaskStatus.COMPLETED) Date() else null
            subTaskDao.updateSubTaskStatus(subTaskId, newStatus, completedAt?.time)
            
            // 异步同步到服务端
            dataSyncService?.let { service ->
                CoroutineScope(Dispatchers.IO).launch {
                    service.syncSubTaskUpdate(
                        subTaskId = subTaskId,
                        status = newStatus,
                        reason = when (newStatus) {
                            // The sync reason label is chosen by status; any status not listed
                            // falls to the generic update label.
                            TaskStatus.COMPLETED -> "完成子任务"
                            TaskStatus.TERMINATED -> "中断子任务"
                            TaskStatus.FAILED -> "取消完成子任务"
                            else -> "更新子任务状态"
                        }
                    )
                }
            }
        }
    }
    
    /**
     * 更新任务状态
     */
    suspend fun updateTaskStatus(taskId: Long, newStatus: TaskStatus) {
        return withContext(Dispatchers.IO) {
            // Unlike updateSubTaskStatus, there is no guard on the current status, so a completed
            // task can be moved to another status.
            val task = taskDao.getTaskById(taskId) ?: return@withContext
            val updateTime = Date()
            
            // Any status other than COMPLETED sets completedAt to null, so leaving COMPLETED
            // clears the stored completion time.
            val updatedTask = task.copy(
                status = newStatus,
                completedAt = if (newStatus == TaskStatus.COMPLETED) updateTime else null
            )
            // Calls the DAO directly rather than updateTask, so only the sync launched below is
            // sent, not a second one from updateTask.
            taskDao.updateTask(updatedTask)
            
            // 异步同步到服务端
            dataSyncService?.let { service ->
                CoroutineScope(Dispatchers.IO).launch {
                    // Both names are the stored one, since only the status changes here.
                    service.syncTaskUpdate(
                        originalName = task.name,
                        newName = task.name,
                        taskId = taskId,
                        reason = when (newStatus) {
                            TaskStatus.COMPLETED -> "完成任务"
                            TaskStatus.TERMINATED -> "中断任务"
                            TaskStatus.FAILED -> "取消完成任务"
                            else -> "更新任务状态"
                        }
                    )
                }
            }
        }
    }
    
    /**
     * 重新排序子任务
     */
    suspend fun reorderSubTasks(subTaskIds: List<Long>) {
        return withContext(Dispatchers.IO) {
            // Each subtask's sortOrder becomes its position in the list: [7, 3, 9] sets 7 to 0, 3
            // to 1 and 9 to 2. An unknown id is skipped but still uses up its index, which leaves
            // a gap.
            subTaskIds.forEachIndexed { index, subTaskId ->
                val subTask = subTaskDao.getSubTaskById(subTaskId)
                if (subTask != null) {
                    // Each subtask is read and written with its own DAO calls, and no server sync
                    // is started for the new order.
                    val updatedSubTask = subTask.copy(sortOrder = index)
                    subTaskDao.updateSubTask(updatedSubTask)
                }
            }
        }
    }
}
