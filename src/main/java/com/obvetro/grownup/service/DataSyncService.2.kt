/*
 * Uploads the app's local records to a remote sync API and reads them back. Each model object
 * becomes a plain map through a Gson round trip. sanitizeMap then drops transient and
 * example-usage fields, shortens key names and turns whole-number Doubles into Longs, while
 * typeAbbreviations shortens the list or data key. List items go through operateListItem with an
 * add, update or delete verb plus match fields; single objects and batches go as one JSON object
 * keyed by userId through updateUserAttribute. The three write paths share one Mutex and return
 * success without sending anything when no user ID is found. The syncTask and syncSubTask methods
 * upload a task together with its subtask list.
 */
package com.obvetro.grownup.service

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.obvetro.grownup.api.BatchGetRequest
import com.obvetro.grownup.api.BatchGetResponse
import com.obvetro.grownup.api.CommonResponse
import com.obvetro.grownup.api.DataSyncApiService
import com.obvetro.grownup.api.OperateListItemRequest
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.ActivityComment
import com.obvetro.grownup.data.model.DailyExperience
import com.obvetro.grownup.data.model.ExampleUsage
import com.obvetro.grownup.data.model.FavoriteActivity
import com.obvetro.grownup.data.model.FavoriteDailyQuote
import com.obvetro.grownup.data.model.FavoriteQuote
import com.obvetro.grownup.data.model.QuickActivity
import com.obvetro.grownup.data.model.Skill
import com.obvetro.grownup.data.model.SubTask
import com.obvetro.grownup.data.model.Task
import com.obvetro.grownup.data.model.TaskStatus
import com.obvetro.grownup.data.model.UserAttribute
import com.obvetro.grownup.data.model.UserLevel
import com.obvetro.grownup.data.preferences.UserPreferences
import com.obvetro.grownup.utils.GsonConfig
import java.io.Serializable
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 数据同步服务
 *
 * 上报数据到远程服务器
 */
class DataSyncService(
    context: Context,
    val userPreferences: UserPreferences
) {
    /**
     * Retrofit-style client whose calls return a response carrying isSuccessful and a body with
     * code, reason and, for batch reads, obj.
     */
    val apiService = DataSyncApiService.create()
    /**
     * Opened on first use only, so building the service does not touch the database; only the task
     * and subtask sync methods read it.
     */
    private val database by lazy { AppDatabase.getDatabase(context) }
    /**
     * Used both to log request and response bodies and to flatten model objects into maps, so
     * number handling in sanitizeMap depends on how this instance parses JSON numbers.
     */
    val gson = GsonConfig.createGson()
    /**
     * Held by operateListItem, syncNonListData and batchSyncNonListData so that only one upload
     * runs at a time. Mutex is not reentrant, so none of these may call another of them while
     * holding it.
     */
    val mutex = Mutex()

    /**
     * 获取当前用户ID
     * 从登录信息中获取
     */
    suspend fun getUserId(): Int? {
        // first() takes the current stored account and does not wait for changes. A missing
        // account or missing userId gives null, which every caller treats as not logged in.
        val accountInfo = userPreferences.getUserAccountInfo().first()
        return accountInfo?.userId?.toInt()
    }

    /**
     * 通用操作列表项
     */
    suspend fun operateListItem(
        listName: String,
        operate: String,
        item: Any? = null,
        fields: Map<String, Any?>? = null
    ): Result<Unit> {
        // Everything inside, including the network call, runs under the lock. withLock releases it
        // on return, on the early success and when an exception is caught below.
        return mutex.withLock {
            try {
                val userId = getUserId()
                if (userId == null) {
                    Log.w("DataSyncService", "用户未登录，跳过同步: $listName ($operate)")
                    // A logged-out user gets success rather than failure, so callers cannot tell a
                    // skipped upload from a sent one.
                    return@withLock Result.success(Unit)
                }

                // 通过 gson 将 POJO 转换为 Map
                @Suppress("UNCHECKED_CAST")
                val itemMap: Map<String, Any?>? = item?.let {
                    // Serialising to JSON and parsing back into a Map turns nested objects into
                    // maps and lists into lists. The top-level id is then dropped because rows are
                    // matched on the server by the fields map, not by local id.
                    val originalMap = gson.fromJson(gson.toJson(it), Map::class.java) as MutableMap<String, Any?>
                    originalMap.remove("id")
                    // 缩写字段名
                    sanitizeMap(originalMap)
                }

                // 缩写 fields 中的字段名
                val sanitizedFields = fields?.let { sanitizeMap(it) }

                // Only names in typeAbbreviations are shortened, for example QuickActivities
                // becomes QA. Tasks, Skills, SubTasks and FavoriteDailyQuotes are sent unchanged.
                val abbreviatedListName = typeAbbreviations[listName] ?: listName
                
                // For add, fields is null; for delete, item is null; update carries both the new
                // content and the match keys.
                val request = OperateListItemRequest(
                    userId = userId,
                    list = abbreviatedListName,
                    operate = operate,
                    item = itemMap,
                    fields = sanitizedFields
                )

                // 打印请求报文
                val requestJson = gson.toJson(request)
                Log.d("DataSyncService", "🚀 操作列表项请求报文 [$listName -> $abbreviatedListName $operate]: $requestJson")

                // Network or parsing exceptions thrown here are caught below and returned as a
                // failed Result instead of propagating.
                val response = apiService.operateListItem(request)

                // 打印响应报文
                val responseJson = gson.toJson(response.body())
                Log.d("DataSyncService", "📥 操作列表项响应报文 [$abbreviatedListName $operate]: $responseJson")

                // An HTTP success is not enough: the body's code must be the string "0". A null
                // body or any other code counts as failure.
                if (response.isSuccessful && response.body()?.code == "0") {
                    Log.d("DataSyncService", "✅ 操作成功: $listName -> $abbreviatedListName $operate")
                    Result.success(Unit)
                } else {
                    // The server's reason becomes the exception message. It falls back to a fixed
                    // text when the body or its reason is null.
                    val errorMsg = response.body()?.reason ?: "未知错误"
                    Log.e("DataSyncService", "❌ 操作失败: $listName -> $abbreviatedListName $operate, 原因: $errorMsg")
                    Result.failure(Exception(errorMsg))
                }
            } catch (e: Exception) {
                Log.e("DataSyncService", "❌ 操作异常: $listName $operate", e)
                Result.failure(e)
            }
        }
    }

    /**
     * 通用同步非列表数据（单个对象）
     */
    suspend fun syncNonListData(dataKey: String, data: Serializable): Result<Unit> {
        // Same lock as the list operations, so a single-object upload waits for any list upload in
        // progress.
        return mutex.withLock {
            try {
                val userId = getUserId()
                if (userId == null) {
                    Log.w("DataSyncService", "用户未登录，跳过同步: $dataKey")
                    return@withLock Result.success(Unit)
                }
                
                // 通过 gson 将 POJO 转换为 Map 并缩写字段名
                @Suppress("UNCHECKED_CAST")
                val originalMap = gson.fromJson(gson.toJson(data), Map::class.java) as Map<String, Any?>
                // Unlike operateListItem, the id field is not removed here unless the object is
                // detected as an example usage.
                val dataMap = sanitizeMap(originalMap)
                
                // 请求体包含 userId 和缩写后的 dataKey
                val abbreviatedKey = typeAbbreviations[dataKey] ?: dataKey
                // The body is flat, for example {"userId": 42, "UL": {"lv": 3, "lvExp": 120}} for
                // a UserLevel. The data key itself is the property name the server stores.
                val request = mutableMapOf<String, Any?>(
                    "userId" to userId,
                    abbreviatedKey to dataMap
                )
                
                // 打印请求报文
                val requestJson = gson.toJson(request)
                Log.d("DataSyncService", "🚀 同步非列表数据请求报文 [$dataKey -> $abbreviatedKey]: $requestJson")

                // Converted to a JSON tree because updateUserAttribute takes a JSON object, not
                // the OperateListItemRequest used for lists.
                val jsonRequest = gson.toJsonTree(request).asJsonObject
                val response = apiService.updateUserAttribute(jsonRequest)
                
                // 打印响应报文
                val responseJson = gson.toJson(response.body())
                Log.d("DataSyncService", "📥 同步非列表数据响应报文 [$abbreviatedKey]: $responseJson")
                
                if (response.isSuccessful && response.body()?.code == "0") {
                    Log.d("DataSyncService", "✅ 同步成功: $dataKey -> $abbreviatedKey")
                    Result.success(Unit)
                } else {
                    val errorMsg = response.body()?.reason ?: "未知错误"
                    Log.e("DataSyncService", "❌ 同步失败: $dataKey -> $abbreviatedKey, 原因: $errorMsg")
                    Result.failure(Exception(errorMsg))
                }
            } catch (e: Exception) {
                Log.e("DataSyncService", "❌ 同步异常: $dataKey", e)
                Result.failure(e)
            }
        }
    }

    // --- Custom Data Synchronization (Non-List) ---

    /**
     * 批量同步非列表数据（一次请求发送全部数据）
     */
    suspend fun batchSyncNonListData(dataMap: Map<String, Any>): Result<Unit> {
        // All entries go in one request under one lock hold, so either every type is sent together
        // or none is.
        return mutex.withLock {
            try {
                val userId = getUserId()
                if (userId == null) {
                    Log.w("DataSyncService", "用户未登录，跳过批量同步")
                    return@withLock Result.success(Unit)
                }

                // 构造请求体
                val requestMap = mutableMapOf<String, Any>()
                // userId shares the map with the data keys; a data key that shortens to the same
                // name would overwrite it.
                requestMap["userId"] = userId

                // Collected only for the log lines, each as "originalKey->sentKey".
                val typesSynced = mutableListOf<String>()

                // 映射数据
                dataMap.forEach { (key, value) ->
                    val serializedValue = if (value is List<*>) {
                        // List values become lists of sanitized maps, one per element; each
                        // element must serialise to a JSON object for the Map parse to succeed.
                        value.map { item ->
                            @Suppress("UNCHECKED_CAST")
                            val originalMap = gson.fromJson(gson.toJson(item), Map::class.java) as Map<String, Any?>
                            sanitizeMap(originalMap)
                        }
                    } else {
                        // Any other value is flattened and sanitized as a single object.
                        @Suppress("UNCHECKED_CAST")
                        val originalMap = gson.fromJson(gson.toJson(value), Map::class.java) as Map<String, Any?>
                        sanitizeMap(originalMap)
                    }
                    // Keys without an abbreviation are sent as given, which is how the
                    // ExampleUsage_<id> keys from syncExampleUsages pass through.
                    val serializedKey = typeAbbreviations[key] ?: key
                    requestMap[serializedKey] = serializedValue
                    typesSynced.add("$key->$serializedKey")
                }

                // 打印请求报文
                val requestJson = gson.toJson(requestMap)
                Log.d("DataSyncService", "🚀 批量同步数据请求报文 [${typesSynced.joinToString(", ")}]: $requestJson")

                // Sent through the same endpoint as syncNonListData, so a batch is simply a wider
                // version of that flat body.
                val jsonRequest = gson.toJsonTree(requestMap).asJsonObject
                val response = apiService.updateUserAttribute(jsonRequest)
                
                // 打印响应报文
                val responseJson = gson.toJson(response.body())
                Log.d("DataSyncService", "📥 批量同步数据响应报文: $responseJson")

                if (response.isSuccessful && response.body()?.code == "0") {
                    Log.d("DataSyncService", "✅ 批量同步成功: ${typesSynced.joinToString(", ")}")
                    Result.success(Unit)
                } else {
                    val errorMsg = response.body()?.reason ?: "未知错误"
                    Log.e("DataSyncService", "❌ 批量同步失败, 原因: $errorMsg")
                    Result.failure(Exception(errorMsg))
                }
            } catch (e: Exception) {
                Log.e("DataSyncService", "❌ 批量同步异常", e)
                Result.failure(e)
            }
        }
    }

    /**
     * 批量查询用户数据
     */
    suspend fun batchGetUserAttributes(): Result<Map<String, Any?>> {
        // This read takes no lock and so may run alongside an upload.
        return try {
            val userId = getUserId()
            if (userId == null) {
                Log.w("DataSyncService", "用户未登录，无法查询数据")
                // Unlike the write paths, a missing user here is a failure, since there is nothing
                // to return.
                return Result.failure(Exception("用户未登录"))
            }

            // A null query asks for no filter; what the server returns for that is up to the
            // server.
            val request = BatchGetRequest(
                userId = userId,
                query = null
            )

            // 打印请求报文
            val requestJson = gson.toJson(request)
            Log.d("DataSyncService", "🚀 批量查询请求报文: $requestJson")

            val response = apiService.batchGetUserAttributes(request)
            
            // 打印响应报文
            val responseJson = gson.toJson(response.body())
            Log.d("DataSyncService", "📥 批量查询响应报文: $responseJson")

            if (response.isSuccessful && response.body()?.code == "0") {
                // A successful response with a null obj yields an empty map rather than a failure.
                val data = response.body()?.obj ?: emptyMap()
                Log.d("DataSyncService", "✅ 查询成功，返回 ${data.size} 个属性")
                Result.success(data)
            } else {
                val code = response.body()?.code ?: "unknown"
                val errorMsg = response.body()?.reason ?: "未知错误"
                Log.e("DataSyncService", "❌ \ufffd\ufffd\ufffd询失败: $code - $errorMsg")
                // The failure message joins code and reason with a colon, for example
                // "1001:reason", or "unknown:..." when the body is missing.
                Result.failure(Exception("$code:$errorMsg"))
            }
        } catch (e: Exception) {
            Log.e("DataSyncService", "❌ 查询异常", e)
            Result.failure(e)
        }
    }

    /**
     * Sent under the data key UL through syncNonListData.
     */
    suspend fun syncUserLevel(userLevel: UserLevel) = syncNonListData("UserLevel", userLevel)
    /**
     * 同步完整的用户属性状态
     */
    suspend fun syncUserAttribute(attribute: UserAttribute): Result<Unit> {
        // The key is built from the enum name, so AGILITY becomes UserAttribute_AGILITY and then
        // UA_AGI; any other attribute name is sent unabbreviated.
        return syncNonListData("UserAttribute_${attribute.attributeType.name}", attribute)
    }

    // --- List Synchronization Methods ---

    // Task
    suspend fun updateTask(task: Task): Result<Unit> {
        // The task is flattened and sanitized here and then again inside operateListItem. The
        // second pass changes nothing because every short key is either absent from
        // fieldAbbreviations or maps to itself.
        @Suppress("UNCHECKED_CAST")
        val item = gson.fromJson(gson.toJson(task), Map::class.java) as MutableMap<String, Any?>
        // The server row is found by the current name, so a task whose name was changed locally
        // must go through updateTaskWithSubTasks with its old name instead.
        item.remove("id")
        return updateListItem("Tasks", sanitizeMap(item), mapOf("name" to task.name))
    }
    suspend fun updateTaskWithSubTasks(task: Task, originalName: String, subTasks: List<SubTask>): Result<Unit> {
        // The map already lacks ids; operateListItem sanitizes it, nested subtask maps included.
        val item = taskWithSubTasksToMap(task, subTasks)
        return updateListItem("Tasks", item, mapOf("name" to originalName))
    }

    // Skill
    suspend fun addSkill(skill: Skill) = addListItem("Skills", skill)
    /**
     * Matches by the skill's current name, which only finds the row if the name has not been
     * changed since the last upload.
     */
    suspend fun updateSkill(skill: Skill) = updateSkillByName(skill, skill.name)
    suspend fun updateSkillByName(skill: Skill, originalName: String): Result<Unit> {
        @Suppress("UNCHECKED_CAST")
        val item = gson.fromJson(gson.toJson(skill), Map::class.java) as MutableMap<String, Any?>
        item.remove("id")
        // Renaming callers pass the old name here so the server can find the row before it takes
        // the new one.
        val itemName = originalName
        return updateListItem("Skills", sanitizeMap(item), mapOf("name" to itemName))
    }

    // QuickActivity
    suspend fun addQuickActivity(activity: QuickActivity) = addListItem("QuickActivities", activity)
    /**
     * The local id is stripped from the item in operateListItem but still used as the match key in
     * fields.
     */
    suspend fun updateQuickActivity(activity: QuickActivity) = updateListItem("QuickActivities", activity, mapOf("id" to activity.id))
    /**
     * Deletes carry only match fields; a Long id passes sanitizeMap unchanged because only Doubles
     * are converted.
     */
    suspend fun deleteQuickActivity(id: Long) = deleteListItem("QuickActivities", mapOf("id" to id))

    // FavoriteQuote
    suspend fun addFavoriteQuote(favoriteQuote: FavoriteQuote) = addListItem("FavoriteQuotes", favoriteQuote)
    /**
     * Match on id; the list name is sent as FQ.
     */
    suspend fun deleteFavoriteQuote(id: Long) = deleteListItem("FavoriteQuotes", mapOf("id" to id))

    // FavoriteActivity
    suspend fun addFavoriteActivity(activity: FavoriteActivity) = addListItem("FavoriteActivities", activity)
    /**
     * Match on id; the list name is sent as FA.
     */
    suspend fun deleteFavoriteActivity(id: Long) = deleteListItem("FavoriteActivities", mapOf("id" to id))

    // DailyExperience (not Favorite)
    suspend fun addDailyExperience(exp: DailyExperience) = addListItem("DailyExperiences", exp)
    /**
     * Daily records are matched by date, so one record per date is assumed on the server side.
     */
    suspend fun updateDailyExperience(exp: DailyExperience) = updateListItem("DailyExperiences", exp, mapOf("date" to exp.date))

    // FavoriteDailyQuote
    suspend fun addFavoriteDailyQuote(quote: FavoriteDailyQuote) = addListItem("FavoriteDailyQuotes", quote)
    /**
     * FavoriteDailyQuotes has no entry in typeAbbreviations, so the full name is sent.
     */
    suspend fun deleteFavoriteDailyQuote(id: Long) = deleteListItem("FavoriteDailyQuotes", mapOf("id" to id))

    // ActivityComment
    suspend fun addActivityComment(comment: ActivityComment) = addListItem("ActivityComments", comment)
    /**
     * Match on id; the list name is sent as AC.
     */
    suspend fun deleteActivityComment(id: Long) = deleteListItem("ActivityComments", mapOf("id" to id))

    // SubTask
    suspend fun deleteSubTask(id: Long) = deleteListItem("SubTasks", mapOf("id" to id))

    /**
     * All three helpers go through operateListItem, so they share its lock, logging and logged-out
     * behaviour.
     */
    suspend fun addListItem(listName: String, item: Any) = operateListItem(listName, "add", item = item)
    suspend fun updateListItem(listName: String, item: Any, fields: Map<String, Any?>): Result<Unit> =
        operateListItem(listName, "update", item = item, fields = fields)
    suspend fun deleteListItem(listName: String, fields: Map<String, Any?>) =
        operateListItem(listName, "delete", fields = fields)
    /**
     * Does not sanitize; callers rely on operateListItem to do so. Each subtask loses its own id
     * and its taskId, since it travels nested inside its parent.
     */
    fun taskWithSubTasksToMap(task: Task, subTasks: List<SubTask>): Map<String, Any?> {
        @Suppress("UNCHECKED_CAST")
        val taskMap = gson.fromJson(gson.toJson(task), Map::class.java) as MutableMap<String, Any?>
        // The parent task's local id is dropped for the same reason as in operateListItem.
        taskMap.remove("id")

        val subTaskList = subTasks.map { subtask ->
            @Suppress("UNCHECKED_CAST")
            val subTaskMap = gson.fromJson(gson.toJson(subtask), Map::class.java) as MutableMap<String, Any?>
            subTaskMap.remove("id")
            subTaskMap.remove("taskId")
            // The list replaces whatever subTasks value the task map had, so the upload holds
            // exactly the subtasks passed in.
            subTaskMap
        }

        // 将子任务列表添加到任务 map 中
        taskMap["subTasks"] = subTaskList
        // Example: a task with two subtasks becomes the task's fields plus subTasks holding two
        // maps with neither id nor taskId.
        return taskMap
    }

    // --- Task sync by id or name (TaskRepository) ---

    /**
     * A task travels with all its subtasks, read fresh from the local database.
     */
    suspend fun syncTaskCreation(name: String, taskId: Long, reason: String): Result<Unit> {
        // Reads the stored task rather than trusting the caller, so the upload reflects what was
        // saved; a missing row fails before any network call.
        val task = database.taskDao().getTaskById(taskId)
            ?: return Result.failure(Exception("任务不存在: $name"))
        Log.d("DataSyncService", "🔄 $reason: $name")
        // Sent as an add, with the subtask list read from the database for this task id at call
        // time.
        return addListItem("Tasks", taskWithSubTasksToMap(task, database.subTaskDao().getSubTasksByTaskIdSync(taskId)))
    }

    /**
     * Re-uploads the task with its subtasks, matched on the server by originalName (the current
     * name when null).
     */
    private suspend fun syncTaskWithSubTasks(taskId: Long, originalName: String?, reason: String): Result<Unit> {
        // The task is re-read, so renames and exp changes already saved locally are what get sent.
        val task = database.taskDao().getTaskById(taskId)
            ?: return Result.failure(Exception("任务不存在: ID=$taskId"))
        // With a null originalName, both sides of the log arrow show the stored name.
        Log.d("DataSyncService", "🔄 $reason: ${originalName ?: task.name} -> ${task.name}")
        // The server match uses originalName when given, else the stored name; the subtask list is
        // whatever the database holds right now.
        return updateTaskWithSubTasks(task, originalName ?: task.name, database.subTaskDao().getSubTasksByTaskIdSync(taskId))
    }

    /**
     * newName is not used: the new name comes from the stored task, and the server row is found by
     * originalName.
     */
    suspend fun syncTaskUpdate(originalName: String, newName: String, taskId: Long, reason: String) =
        syncTaskWithSubTasks(taskId, originalName, reason)

    /**
     * The exp values are already stored locally, so the task is uploaded as it stands.
     */
    suspend fun syncUserStats(
        taskId: Long,
        taskName: String? = null,
        taskCurrentExp: Int? = null,
        taskLevel: Int? = null,
        taskRequiredExp: Int? = null,
        subTaskName: String? = null,
        subTaskCurrentExp: Int? = null,
        subTaskTotalExp: Int? = null,
        subTaskLevel: Int? = null,
        reason: String
    ): Result<Unit> {
        // The exp and level arguments only feed this log line; the values sent are read from the
        // database.
        Log.d("DataSyncService", "📊 $reason: ${taskName ?: subTaskName} exp=${taskCurrentExp ?: subTaskCurrentExp}")
        // A null original name means the task is matched by its stored name, which assumes it has
        // not been renamed since the last upload.
        return syncTaskWithSubTasks(taskId, null, reason)
    }

    suspend fun syncTaskDeletionByName(taskName: String, reason: String): Result<Unit> {
        Log.d("DataSyncService", "🗑️ $reason: $taskName")
        // Deletes by name only; removing the task's subtasks on the server is left to the server.
        return deleteListItem("Tasks", mapOf("name" to taskName))
    }

    /**
     * Subtasks are uploaded inside their parent task.
     */
    suspend fun syncSubTaskCreationByName(taskName: String?, taskId: Long, subTaskName: String, reason: String) =
        syncTaskWithSubTasks(taskId, taskName, "$reason $subTaskName")

    /**
     * The subtask is looked up only to find its parent and name; the upload is the whole parent
     * task.
     */
    suspend fun syncSubTaskUpdate(subTaskId: Long, status: TaskStatus, reason: String): Result<Unit> {
        val subTask = database.subTaskDao().getSubTaskById(subTaskId)
            ?: return Result.failure(Exception("子任务不存在: ID=$subTaskId"))
        // The status argument only appears in the log reason; the stored subtask state is what
        // gets uploaded.
        return syncTaskWithSubTasks(subTask.taskId, null, "$reason ${subTask.name} -> $status")
    }

    /**
     * Without the parent's id the subtask is deleted by its own id.
     */
    suspend fun syncSubTaskDeletionByIds(taskId: Long?, subTaskId: Long, reason: String): Result<Unit> =
        if (taskId != null) syncTaskWithSubTasks(taskId, null, reason) else deleteSubTask(subTaskId)

    /**
     * Matching is by name over all tasks, and the first match wins when names repeat.
     */
    suspend fun syncMaxTimeTaskToServer(maxTimeTaskName: String, subTasks: List<SubTask>): Result<Unit> {
        // Unlike the other task syncs, the subtask list comes from the caller rather than from the
        // database.
        val task = database.taskDao().getAllTasks().firstOrNull { it.name == maxTimeTaskName }
            ?: return Result.failure(Exception("任务不存在: $maxTimeTaskName"))
        // The stored name is used as the match key, so a task renamed since its last upload will
        // not be found.
        return updateTaskWithSubTasks(task, task.name, subTasks)
    }

    /**
     * 同步范例用法列表
     */
    suspend fun syncExampleUsages(exampleUsages: List<ExampleUsage>): Result<Unit> {
        // Each usage gets its own key, for example ExampleUsage_7; a repeated id keeps only the
        // last item.
        val dataMap = exampleUsages.associate { item ->
            "ExampleUsage_${item.id}" to item
        }
        // An empty list still sends a request containing only userId.
        return batchSyncNonListData(dataMap)
    }

    /**
     * Holds the shared instance and the tables that shape every outgoing map.
     */
    companion object {
        /**
         * Volatile so that a write in one thread is seen by the unsynchronised first read in
         * another.
         */
        @Volatile
        private var INSTANCE: DataSyncService? = null

        /**
         * Later calls return the first instance and ignore their arguments, including a different
         * userPreferences.
         */
        fun getInstance(context: Context, userPreferences: UserPreferences): DataSyncService {
            // The inner null check stops two threads that both passed the outer check from
            // creating two instances.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: DataSyncService(context.applicationContext, userPreferences).also { INSTANCE = it }
            }
        }

        /**
         * 需要排除的瞬时状态字段
         */
        val transientFields = setOf(
            "syncStatus",
            "lastSyncAttempt",
            "syncRetryCount"
        )

        /**
         * 缩写字段名映射表
         */
        val fieldAbbreviations = mapOf(
            // UserAttribute
            "currentLevel" to "lv",  // 当前等级
            "currentExp" to "exp",   // 当前经验
            "expToNextLevel" to "nextExp",  // 到下一级的经验
            "totalExp" to "total",   // 总经验
            "lastUpdated" to "upd",  // 最后更新时间
            
            // AttributeStatistics (embedded in UserAttribute)
            "currentStreakDays" to "streak",  // 当前连续天数
            "firstActivityDate" to "first",   // 首次活动日期
            "lastActivityDate" to "last",     // 最后活动日期
            "maxDailyExp" to "maxExp",        // 每日最大经验
            "recentActivityDates" to "recent", // 最近活动日期列表
            "totalActivities" to "acts",      // 总活动数
            "totalActivityDays" to "days",    // 总活动天数
            
            // SaveUserAttributeRequest
            "attributeType" to "type",  // 属性类型
            
            // UserLevel
            "currentLevel" to "lv",          // 当前等级
            "currentLevelExp" to "lvExp",   // 当前级内经验
            
            // UserProfile
            "name" to "name",           // 用户名
            "description" to "desc",     // 描述
            "nameModified" to "nameMod",  // 姓名已编辑
            "lastUpdated" to "ts",       // 最后更新时间
            
            // Skill & Task
            "status" to "status",
            "requiredExp" to "reqExp",   // 所需经验
            "createdAt" to "created",    // 创建时间
            "completedAt" to "completed", // 完成时间
            "slotIndex" to "slot",       // 槽位索引
            "taskId" to "taskId",
            
            // FavoriteActivity & ActivityComment
            "quote" to "quote",
            "source" to "source",
            "activityName" to "act",     // 活动名
            "activityText" to "act",     // 活动文本
            "commentText" to "txt",      // 评论文本
            "expGained" to "exp",        // 获得经验
            "iconRes" to "icon",         // 图标资源
            "sortOrder" to "sort",       // 排序顺序
            
            // Favorite timestamps
            "timestamp" to "ts",         // 收藏时间戳
            "favoriteTimestamp" to "favTs",  // 收藏时间戳（FavoriteDailyQuote）
            "recordTimestamp" to "recordTs",  // 收藏时间戳（FavoriteQuote）
            "createdAt" to "ts",         // 创建时间（ActivityComment）
            
            // DailyExperience
            "date" to "date",
            "totalExp" to "total",
            "attributeExp" to "attrs",
            "attributeActivityCount" to "attrCounts",
            "totalActivities" to "acts",
            "timestamp" to "ts",
            "lastUpdated" to "upd",
            
            // ExampleUsage
            "exampleText" to "ex",
            "attributeType" to "t",
            "detailUsageCount" to "dt",
            "deepStudyUsageCount" to "ds",
        )

        // 缩写类型名称字符常量
        val typeAbbreviations = mapOf(
            "UserAttribute_INTELLIGENCE" to "UA_INT",  // 智识
            "UserAttribute_PHYSIQUE" to "UA_PHY",      // 体魄
            "UserAttribute_AGILITY" to "UA_AGI",       // 敏捷
            "UserAttribute_CHARISMA" to "UA_CHA",      // 魅力
            "UserAttribute_MENTALITY" to "UA_MEN",     // 心智

            "UserLevel" to "UL",  // 用户等级
            "UserStatistics" to "US",  // 用户统计
            
            "ActivityComments" to "AC",  // 活动评论
            "FavoriteQuotes" to "FQ",  // 收藏名言
            "FavoriteActivities" to "FA",  // 收藏活动名称
            "QuickActivities" to "QA",  // 快捷活动记录
            "DailyExperiences" to "DE",  // 每日经验
            "ExampleUsage" to "EU"  // 范例用法表
        )

        /**
         * 范例用法中需要剔除的字段
         */
        val usageTimestampFields = setOf<String>(
            "id",
            "firstDetailUsageTime",  // 首次使用详情
            "lastDetailUsageTime",
            "firstDeepStudyUsageTime",  // 首次使用深度学习法
            "lastDeepStudyUsageTime"
        )

        /**
         * 递归剔除 Map 中的瞬时状态字段
         * 同时将 gson 转换后的 Double 类型（整数）转换为 Long
         * 如果检测到范例用法字段，则排除 id 和使用时间字段
         */
        @Suppress("UNCHECKED_CAST")
        fun sanitizeMap(map: Map<String, Any?>): MutableMap<String, Any?> {
            // Builds a new map, so the caller's map is never changed.
            val cleaned = mutableMapOf<String, Any?>()
            
            // 检查是否包含范例用法的标识字段
            val isExampleUsage = map.containsKey("exampleText") || 
                                 map.containsKey("detailUsageCount") || 
                                 map.containsKey("deepStudyUsageCount")
            
            // Keys are checked against transientFields and usageTimestampFields by their original
            // names, before any abbreviation.
            for ((key, value) in map) {
                // 1. 剔除瞬时状态字段
                if (transientFields.contains(key)) continue
                
                // 2. 如果是范例用法，剔除 id 和使用时间字段
                if (isExampleUsage && usageTimestampFields.contains(key)) {
                    // Only maps detected as example usages lose id and the usage times; other maps
                    // keep id unless a caller removed it.
                    continue
                }

                // mapOf keeps the last pair for a repeated key, so createdAt becomes ts,
                // attributeType becomes t, lastUpdated becomes upd and timestamp becomes ts.
                // Unknown keys pass through as they are.
                val fieldKey = fieldAbbreviations[key] ?: key

                // 3. 类型转换与递归
                val processedValue = when (value) {
                    is Double -> {
                        // gson 会将所有数字转为 Double，如果是整数则转为 Long
                        if (value % 1.0 == 0.0) value.toLong() else value
                    }
                    is Map<*, *> -> sanitizeMap(value as Map<String, Any?>)
                    is List<*> -> value.map { item ->
                        if (item is Map<*, *>) {
                            // Nested maps inside lists are sanitized on their own, including their
                            // own example-usage check.
                            sanitizeMap(item as Map<String, Any?>)
                        } else if (item is Double && item % 1.0 == 0.0) {
                            // Whole-number Doubles in lists are converted as at the top level: 3.0
                            // becomes 3, while 2.5 stays 2.5.
                            item.toLong()
                        } else {
                            // Strings, booleans, nulls and fractional numbers are kept; nested
                            // lists are not recursed into.
                            item
                        }
                    }
                    else -> value
                }

                // Two source keys that shorten to the same name write one slot, and the later key
                // in iteration order wins.
                cleaned[fieldKey] = processedValue
            }
            // Returns a mutable map so callers can still add or remove entries.
            return cleaned
        }
    }
}
