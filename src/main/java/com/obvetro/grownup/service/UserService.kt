/*
 * Manages the user's account against the remote API and merges user data both ways between the
 * server and the local Room database. initializeUser picks autoLogin or createUserIfNeeded. Every
 * account call runs through call(), which logs the outcome and turns thrown exceptions into
 * Result.failure. Each accepted server response goes through saveUser, which stores the account in
 * preferences. restoreDataFromServer merges server data into the database and remembers it in
 * serverData. syncLocalData then reads serverData to upload only what the server lacks, so a
 * restore should come before a sync, which is the order restoreAndMergeDataFromServer uses.
 */
package com.obvetro.grownup.service

import android.content.Context
import android.os.Build
import android.util.Log
import com.obvetro.grownup.api.CreateUserRequest
import com.obvetro.grownup.api.CreateUserResponse
import com.obvetro.grownup.api.InitializeUserAttributeRequest
import com.obvetro.grownup.api.LoginUserRequest
import com.obvetro.grownup.api.UnbindPhoneRequest
import com.obvetro.grownup.api.UpdateUserInfoRequest
import com.obvetro.grownup.api.UserApiService
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.ActivityComment
import com.obvetro.grownup.data.model.DailyExperience
import com.obvetro.grownup.data.model.FavoriteActivity
import com.obvetro.grownup.data.model.FavoriteDailyQuote
import com.obvetro.grownup.data.model.FavoriteQuote
import com.obvetro.grownup.data.model.QuickActivity
import com.obvetro.grownup.data.model.Skill
import com.obvetro.grownup.data.model.SubTask
import com.obvetro.grownup.data.model.SyncStatus
import com.obvetro.grownup.data.model.Task
import com.obvetro.grownup.data.model.UserAccountInfo
import com.obvetro.grownup.data.model.UserAttribute
import com.obvetro.grownup.data.model.UserLevel
import com.obvetro.grownup.data.model.UserStatistics
import com.obvetro.grownup.data.preferences.UserPreferences
import com.obvetro.grownup.utils.DeviceInfoUtil
import com.obvetro.grownup.utils.GsonConfig
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * 用户服务：创建/登录用户、刷新和修改用户信息，以及从服务端恢复并合并数据
 */
class UserService(
    private val context: Context,
    private val userPreferences: UserPreferences
) {
    private val apiService = UserApiService.create()
    private val dataSyncService = DataSyncService(context, userPreferences)
    /**
     * Opened on first use. Every database access below runs inside withContext(Dispatchers.IO).
     */
    private val database by lazy { AppDatabase.getDatabase(context) }
    private val gson = GsonConfig.createGson()
    /**
     * Only one callback is held, so a later setOnDataRestored replaces the earlier one.
     */
    private var onDataRestored: (() -> Unit)? = null

    /** What the last restore found on the server, so syncLocalData uploads only what it lacks. */
    private var serverData: Map<String, Any?>? = null

    fun setOnDataRestored(callback: () -> Unit) {
        onDataRestored = callback
    }

    /**
     * Takes the first value the preferences flow emits, which is the stored account or null when
     * none is saved.
     */
    suspend fun getUserAccountInfo(): UserAccountInfo? = userPreferences.getUserAccountInfo().first()

    suspend fun isUserCreated(): Boolean = getUserAccountInfo() != null

    /**
     * 初始化用户：已有账号则自动登录，否则向服务器创建新用户。返回用户ID，失败时为 null
     */
    suspend fun initializeUser(): Long? {
        // A stored account leads to a login and no stored account leads to a new user. A failure
        // in either path yields null through getOrNull.
        val result = if (isUserCreated()) autoLogin() else createUserIfNeeded()
        return result.getOrNull()?.userId
    }

    suspend fun createUserIfNeeded(): Result<UserAccountInfo?> = call("创建用户") {
        // An account already stored is returned as is, and no request is made.
        getUserAccountInfo()?.let { return@call it }
        val request = CreateUserRequest(
            application = APPLICATION,
            registerUuid = DeviceInfoUtil.getRegisterUuid(context),
            language = Locale.getDefault().language,
            countryCode = Locale.getDefault().country,
            lastDeviceId = DeviceInfoUtil.getDeviceId(context),
            regSubChannel = DeviceInfoUtil.getLoginSubChannel2(),
            loginSubChannel = DeviceInfoUtil.getLoginSubChannel2(),
            osVersion = Build.VERSION.RELEASE ?: "",
            clientVersion = DeviceInfoUtil.getClientVersion2(),
            deviceModel = Build.MODEL ?: "",
            mobileBrand = Build.BRAND ?: "",
            androidId = DeviceInfoUtil.getAndroidId(context)
        )
        // saveUser throws when the body is null or its id is 0, and call() turns that into a
        // failure. The attribute setup below runs only after the user is saved.
        val user = saveUser(apiService.createUser(request).body())
        // 新用户在服务端初始化属性数据；失败不影响创建结果
        runCatching { apiService.initializeUserAttribute(InitializeUserAttributeRequest(user.userId)) }
        user
    }

    suspend fun autoLogin(): Result<UserAccountInfo?> = call("自动登录") {
        // With no stored account this throws, and call() returns it as a failure.
        val current = getUserAccountInfo() ?: throw IllegalStateException("用户未创建")
        // registerUuid prefers the value stored with the account and falls back to the device's
        // register UUID.
        val request = LoginUserRequest(
            id = current.userId.toString(),
            application = APPLICATION,
            registerUuid = current.registerUuid ?: DeviceInfoUtil.getRegisterUuid(context),
            language = Locale.getDefault().language,
            countryCode = Locale.getDefault().country,
            lastDeviceId = DeviceInfoUtil.getDeviceId(context),
            loginSubChannel = DeviceInfoUtil.getLoginSubChannel2(),
            osVersion = Build.VERSION.RELEASE ?: "",
            clientVersion = DeviceInfoUtil.getClientVersion2(),
            deviceModel = Build.MODEL ?: "",
            mobileBrand = Build.BRAND ?: "",
            androidId = DeviceInfoUtil.getAndroidId(context)
        )
        // The login response replaces the stored account info.
        saveUser(apiService.loginUser(request).body())
    }

    suspend fun refreshUserInfo(): Result<UserAccountInfo> = call("刷新用户信息") {
        val current = getUserAccountInfo() ?: throw IllegalStateException("用户未登录")
        saveUser(apiService.getUserInfo(current.userId.toString()).body())
    }

    /**
     * Each field defaults to null and is passed straight into the request.
     */
    suspend fun updateUserInfo(
        nickName: String? = null,
        headImgData: String? = null,
        gender: String? = null,
        birthday: String? = null
    ): Result<UserAccountInfo> = call("更新用户信息") {
        val current = getUserAccountInfo() ?: throw IllegalStateException("用户未登录")
        val body = apiService.updateUserInfo(
            UpdateUserInfoRequest(current.userId, nickName = nickName, headImgData = headImgData, gender = gender, birthday = birthday)
        ).body()
        // Only code "0" counts as success. A null body fails here too, because body?.code is then
        // null. After this check body is smart-cast to non-null.
        if (body?.code != "0") throw Exception(body?.reason ?: "未知错误")
        saveUser(body.obj)
    }

    suspend fun unbindPhone(): Result<UserAccountInfo> = call("解绑手机号") {
        val current = getUserAccountInfo() ?: throw IllegalStateException("用户未登录")
        val body = apiService.unbindPhone(UnbindPhoneRequest(current.userId)).body()
        if (body?.code != "0") throw Exception(body?.reason ?: "未知错误")
        // The server's returned user replaces the stored account, the same way as in
        // updateUserInfo.
        saveUser(body.obj)
    }

    /**
     * 注销账户；令牌是创建用户时登记的 registerUuid
     */
    suspend fun logoutUser(): Result<Unit> = call("注销账户") {
        val current = getUserAccountInfo() ?: throw IllegalStateException("用户未登录")
        // The token is the same registerUuid fallback that autoLogin uses.
        val token = current.registerUuid ?: DeviceInfoUtil.getRegisterUuid(context)
        val body = apiService.logoutUser(current.userId.toString(), token).body()
        // Success returns Unit. This call only talks to the server; the local account and database
        // remain until clearAllUserData runs.
        if (body?.code != "0") throw Exception(body?.reason ?: "未知错误")
    }

    suspend fun clearAllUserData() {
        userPreferences.clearUserAccountInfo()
        withContext(Dispatchers.IO) {
            // Room's clearAllTables blocks the calling thread and must not run on the main thread,
            // which is why it sits in the IO context.
            database.clearAllTables()
            // The cleared database is seeded as a new one is, once (titles, attributes, level).
            AppDatabase.Companion.AppDatabaseCallback(this).populateDatabase(
                database.userAttributeDao(), database.userLevelDao(), database.titleDao(), database.attributeTitleDao())
        }
    }

    /**
     * 从服务端拉取用户数据并合并到本地；返回服务端数据，失败时为 null
     */
    suspend fun restoreDataFromServer(): Map<String, Any?>? {
        // On failure this returns before any merge. serverData keeps its previous value (null if
        // no restore has succeeded), and a later syncLocalData compares against that value.
        val data = dataSyncService.batchGetUserAttributes().getOrElse {
            Log.e(TAG, "❌ 拉取云端数据失败: ${it.message}")
            return null
        }
        // The merge finishes before serverData is recorded and before listeners are told, so the
        // callback sees the merged database.
        withContext(Dispatchers.IO) { mergeIntoLocal(data) }
        serverData = data
        onDataRestored?.invoke()
        return data
    }

    suspend fun restoreAndMergeDataFromServer() {
        restoreDataFromServer()
        // This runs even when the restore failed. If nothing has ever been restored, every local
        // list item counts as missing from the server and is uploaded.
        syncLocalData()
    }

    /**
     * 把本地数据同步到云端：属性、等级和统计整体上传，列表项只上传服务端还没有的
     */
    suspend fun syncLocalData(): Boolean = withContext(Dispatchers.IO) {
        val known = serverData ?: emptyMap()
        val objects = mutableMapOf<String, Any>()
        // Each attribute row is sent under its own key, built from the enum name, for example
        // UserAttribute_PHYSIQUE.
        database.userAttributeDao().getAllAttributesSync().forEach { objects["UserAttribute_${it.attributeType.name}"] = it }
        database.userLevelDao().getUserLevel()?.let { objects["UserLevel"] = it }
        database.userStatisticsDao().getStatistics()?.let { objects["UserStatistics"] = it }
        // Attributes, level and statistics are uploaded in one batch every time, whatever the
        // server already holds.
        val results = mutableListOf(dataSyncService.batchSyncNonListData(objects))

        // Tasks are matched by name only. A local task whose name is in the server list is not
        // uploaded, even if its contents differ.
        val serverTasks = itemsOf(known, "Tasks").map { it["name"] }.toSet()
        database.taskDao().getAllTasks().filter { it.name !in serverTasks }.forEach { task ->
            val subTasks = database.subTaskDao().getSubTasksByTaskIdSync(task.id)
            // Each task goes up as one item that carries its subtasks.
            results += dataSyncService.addListItem("Tasks", dataSyncService.taskWithSubTasksToMap(task, subTasks))
        }
        for (list in lists()) results += list.uploadMissing(known)
        // Failed uploads were left out above for the retry task, which starts only now, so no row
        // goes up from both.
        SyncRetryManager.getInstance(context).startPeriodicRetry()
        // Returns true only when every upload succeeded. A single failure makes it false, but the
        // other uploads have still happened.
        results.all { it.isSuccess }
    }

    /**
     * 合并规则：属性、等级和统计取总经验较多的一方；任务（含子任务）和其他列表按名称/内容补上本地没有的
     */
    private suspend fun mergeIntoLocal(data: Map<String, Any?>) {
        val attributeDao = database.userAttributeDao()
        // Attribute entries are recognised by either key prefix. A value that is not a map is
        // skipped through return@forEach.
        data.filterKeys { it.startsWith("UA_") || it.startsWith("UserAttribute_") }.values.forEach { value ->
            val remote = fromServer(value as? Map<*, *> ?: return@forEach, UserAttribute::class.java)
            val local = attributeDao.getAttributeByType(remote.attributeType)
            // The remote row replaces the local one only when its totalExp is strictly greater.
            // For example, local 120 and remote 150 writes the remote row, while remote 120 keeps
            // the local row.
            if (local == null || remote.totalExp > local.totalExp) attributeDao.insertOrUpdate(remote)
        }
        (data[abbreviation("UserLevel")] as? Map<*, *>)?.let { value ->
            val remote = fromServer(value, UserLevel::class.java)
            val local = database.userLevelDao().getUserLevel()
            // The level uses the same rule as attributes, so on equal totalExp the local row
            // stays.
            if (local == null || remote.totalExp > local.totalExp) database.userLevelDao().insertOrUpdateUserLevel(remote)
        }
        (data[abbreviation("UserStatistics")] as? Map<*, *>)?.let { value ->
            val remote = fromServer(value, UserStatistics::class.java)
            val local = database.userStatisticsDao().getStatistics()
            // Statistics use the same strictly-greater totalExp rule.
            if (local == null || remote.totalExp > local.totalExp) database.userStatisticsDao().insertOrUpdate(remote)
        }
        val taskDao = database.taskDao()
        itemsOf(data, "Tasks").forEach { item ->
            val remote = fromServer(item, Task::class.java)
            // A task whose name already exists locally is skipped together with its subtasks,
            // which are not merged either.
            if (taskDao.isTaskNameExists(remote.name)) return@forEach
            // The new local row id replaces the server's task id on every subtask, so the subtasks
            // attach to the task just inserted.
            val taskId = taskDao.insertTask(remote)
            (item["subTasks"] as? List<*>)?.filterIsInstance<Map<*, *>>()?.forEach { sub ->
                database.subTaskDao().insertSubTask(fromServer(sub, SubTask::class.java).copy(taskId = taskId))
            }
        }
        for (list in lists()) list.addMissing(data)
    }

    /**
     * One uploaded list: its items are told apart by key; restored items count as synced. Items
     * that [retried] picks are SyncRetryManager's to upload.
     */
    private inner class SyncedList<T : Any>(
        val name: String,
        val type: Class<T>,
        val local: suspend () -> List<T>,
        val key: (T) -> Any?,
        val insert: suspend (T) -> Unit,
        val retried: (T) -> Boolean = { false }
    ) {
        // have starts with the local keys. Set.add returns false for a key already present, so
        // items already stored locally and repeats within the server list are both dropped.
        // Example: with local key "A" and server keys ["A", "B", "B"], only the first "B" is
        // inserted.
        suspend fun addMissing(data: Map<String, Any?>) {
            val have = local().map(key).toMutableSet()
            itemsOf(data, name).map { fromServer(it, type) }.filter { have.add(key(it)) }.forEach { insert(it) }
        }

        // Results come one per uploaded item, so an empty list means nothing was missing.
        suspend fun uploadMissing(known: Map<String, Any?>): List<Result<Unit>> {
            val onServer = itemsOf(known, name).map { key(fromServer(it, type)) }.toSet()
            return local().filter { key(it) !in onServer && !retried(it) }.map { dataSyncService.addListItem(name, it) }
        }
    }

    /**
     * Built fresh on each call. Restored quotes, favourite activities, daily quotes and comments
     * are stored marked SYNCED. Skills, quick activities and daily experiences are stored as
     * received. Quotes and comments in FAILED state are left to the retry manager rather than
     * uploaded here.
     */
    private fun lists() = with(database) {
        listOf(
            SyncedList("Skills", Skill::class.java, { skillDao().getAllSkillsSync() }, { it.name }, { skillDao().insert(it) }),
            SyncedList("FavoriteQuotes", FavoriteQuote::class.java, { favoriteQuoteDao().getAllQuotesDirect() }, { it.quote },
                { favoriteQuoteDao().insert(it.copy(syncStatus = SyncStatus.SYNCED)) }, { it.syncStatus == SyncStatus.FAILED }),
            SyncedList("QuickActivities", QuickActivity::class.java, { quickActivityDao().getAll() }, { it.attributeType to it.description },
                { quickActivityDao().insert(it) }),
            SyncedList("FavoriteActivities", FavoriteActivity::class.java, { favoriteActivityDao().getAllFavoriteActivitiesDirect() },
                { it.activityText }, { favoriteActivityDao().insert(it.copy(syncStatus = SyncStatus.SYNCED)) }),
            SyncedList("FavoriteDailyQuotes", FavoriteDailyQuote::class.java, { favoriteDailyQuoteDao().getAllDailyQuotesDirect() },
                { it.quote }, { favoriteDailyQuoteDao().insert(it.copy(syncStatus = SyncStatus.SYNCED.name)) }),
            SyncedList("ActivityComments", ActivityComment::class.java, { activityCommentDao().getAllComments() },
                { it.activityText to it.commentText }, { activityCommentDao().insertComment(it.copy(syncStatus = SyncStatus.SYNCED)) },
                { it.syncStatus == SyncStatus.FAILED }),
            SyncedList("DailyExperiences", DailyExperience::class.java, { dailyExperienceDao().getAll() }, { it.date },
                { dailyExperienceDao().insertOrUpdate(it) })
        )
    }

    /**
     * A name with no entry in typeAbbreviations is used unchanged as the key.
     */
    private fun abbreviation(name: String) = DataSyncService.typeAbbreviations[name] ?: name

    private fun itemsOf(data: Map<String, Any?>, listName: String): List<Map<*, *>> =
        (data[abbreviation(listName)] as? List<*>)?.filterIsInstance<Map<*, *>>() ?: emptyList()

    /**
     * 按该类自己的字段把缩写字段名还原，再由 Gson 构建对象（不带 id，本地重新生成）
     */
    private fun <T> fromServer(map: Map<*, *>, type: Class<T>): T {
        val names = type.declaredFields.map { it.name }
        // Maps each abbreviation back to its field name. Only fields declared on this class itself
        // are covered, not inherited ones.
        val back = names.associateBy { DataSyncService.fieldAbbreviations[it] ?: it }
        val restored = map.entries.associate { (key, value) -> (back[key] ?: key.toString()) to value }
            .filterKeys { it in names && it != "id" }
        // Going through a JSON tree lets Gson convert the map's raw values into the declared field
        // types.
        return gson.fromJson(gson.toJsonTree(restored), type)
    }

    private suspend fun saveUser(response: CreateUserResponse?): UserAccountInfo {
        if (response == null || response.id == 0L) throw Exception("服务器未返回用户信息")
        // The stored account is read before it is overwritten so that registerUuid can fall back
        // to it. usedFreeDeepReadTimes is always taken from the local copy, never from the server.
        val current = getUserAccountInfo()
        val info = UserAccountInfo(
            userId = response.id,
            nickName = response.nickName ?: "",
            vip = response.vip,
            diamonds = response.diamonds,
            freeCount = response.freeCount,
            vipExpireDate = response.vipExpireDate ?: "",
            headImgUrl = response.headImgUrl ?: "",
            createTime = response.createTime ?: "",
            deviceId = response.lastDeviceId,
            registerUuid = response.registerUuid ?: current?.registerUuid,
            gender = response.gender,
            birthday = response.birthday,
            phoneNumber = response.phoneNumber,
            usedFreeDeepReadTimes = current?.usedFreeDeepReadTimes ?: 0,
            label = response.label
        )
        userPreferences.saveUserAccountInfo(info)
        return info
    }

    /**
     * Any Exception thrown in block becomes Result.failure and is logged with the action name.
     * Success is logged as well.
     */
    private suspend fun <T> call(action: String, block: suspend () -> T): Result<T> = try {
        Result.success(block()).also { Log.d(TAG, "✅ $action 成功") }
    } catch (e: Exception) {
        Log.e(TAG, "❌ $action 失败: ${e.message}", e)
        Result.failure(e)
    }

    companion object {
        private const val TAG = "UserService"
        /**
         * The application identifier sent in both the create and the login requests.
         */
        private const val APPLICATION = "I_AM_NPC"
    }
}
