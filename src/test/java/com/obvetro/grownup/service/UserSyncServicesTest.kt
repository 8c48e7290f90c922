package com.obvetro.grownup.service

import android.content.Context
import com.obvetro.grownup.api.BatchGetRequest
import com.obvetro.grownup.api.DataSyncApiService
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.ActivityComment
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.FavoriteQuote
import com.obvetro.grownup.data.model.Skill
import com.obvetro.grownup.data.model.SubTask
import com.obvetro.grownup.data.model.SyncStatus
import com.obvetro.grownup.data.model.Task
import com.obvetro.grownup.data.model.UserAttribute
import com.obvetro.grownup.data.model.UserLevel
import com.obvetro.grownup.data.model.UserStatistics
import com.obvetro.grownup.data.preferences.UserPreferences
import com.obvetro.grownup.data.repository.ActivityCommentRepository
import com.obvetro.grownup.data.repository.FavoriteQuoteRepository
import com.obvetro.grownup.data.repository.TaskRepository
import com.obvetro.grownup.stubs.server.GrownupServer
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Jobs 73-77 through UserService, DataSyncService, SyncRetryManager and SysParamManager, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class UserSyncServicesTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val server = GrownupServer()
    private val prefs = UserPreferences(context)
    private lateinit var db: AppDatabase

    @Before
    fun setUp() = runBlocking {
        pointAt(server.start(0))
        // DataStore and the database are process-wide: start each test logged out and empty.
        prefs.clearUserAccountInfo()
        db = AppDatabase.getDatabase(context)
        clearDatabase()
        // SyncRetryManager is process-wide too, and starts once: each test gets a new one.
        SyncRetryManager::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty("grownup.server.url")
    }

    private suspend fun clearDatabase() = withContext(Dispatchers.IO) { db.clearAllTables() }

    private fun pointAt(port: Int) = System.setProperty("grownup.server.url", "http://127.0.0.1:$port/")

    private suspend fun serverData(): Map<String, Any?> {
        val userId = prefs.getUserAccountInfo().first()!!.userId.toInt()
        return DataSyncApiService.create().batchGetUserAttributes(BatchGetRequest(userId)).body()!!.obj!!
    }

    private fun waitFor(what: String, check: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!check()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < deadline)
            Thread.sleep(50)
        }
    }

    // Job 73: after consent MainActivity calls initializeUser: the first start creates the user,
    // later starts log the same user in.
    @Test
    fun userIsCreatedOnFirstStartAndLoggedInAfterwards() = runBlocking {
        val service = UserService(context, prefs)
        assertTrue(!service.isUserCreated())
        val userId = service.initializeUser()
        assertNotNull(userId)
        assertEquals(userId, service.getUserAccountInfo()!!.userId)
        assertEquals(userId, UserService(context, prefs).initializeUser())
        assertEquals(userId, service.refreshUserInfo().getOrThrow().userId)
        assertTrue(service.logoutUser().isSuccess)
    }

    // Job 75: a change made through a repository goes up to the stand-in; logged out, a change
    // "succeeds" without an upload.
    @Test
    fun changesAreUploadedOnlyWhenLoggedIn() = runBlocking {
        val sync = DataSyncService(context, prefs)
        val skill = Skill(attributeType = AttributeType.PHYSIQUE, name = "Swim", description = "", slotIndex = 0)
        assertTrue(sync.addSkill(skill).isSuccess)

        UserService(context, prefs).initializeUser()
        TaskRepository(db.taskDao(), db.subTaskDao(), sync).createTask("Read", "", attributeType = AttributeType.INTELLIGENCE)
        assertTrue(sync.syncUserLevel(UserLevel(totalExp = 40)).isSuccess)
        waitFor("the task upload") { runBlocking { serverData() }.containsKey("Tasks") }
        val data = serverData()
        assertEquals(listOf("Read"), (data["Tasks"] as List<*>).filterIsInstance<Map<*, *>>().map { it["name"] })
        assertEquals(40.0, (data["UL"] as Map<*, *>)["total"])
        assertTrue("Skills" !in data)
    }

    // Job 74: a new install (empty database) gets back what was uploaded, merged with what it has;
    // then its own data goes up. Levels keep the larger total, lists are joined by name.
    @Test
    fun restoreOnFreshDatabaseBringsDataBackAndMerges() = runBlocking {
        val users = UserService(context, prefs)
        users.initializeUser()
        val sync = DataSyncService(context, prefs)
        val taskId = db.taskDao().insertTask(Task(name = "Read", attributeType = AttributeType.INTELLIGENCE, slotIndex = 0))
        db.subTaskDao().insertSubTask(SubTask(taskId = taskId, name = "Chapter 1"))
        assertTrue(sync.syncTaskCreation("Read", taskId, "新建任务").isSuccess)
        assertTrue(sync.syncUserLevel(UserLevel.calculateLevelFromTotalExp(120)).isSuccess)
        assertTrue(sync.addActivityComment(ActivityComment(activityText = "Read", attributeType = AttributeType.INTELLIGENCE, commentText = "good")).isSuccess)

        clearDatabase()
        db.taskDao().insertTask(Task(name = "Run", attributeType = AttributeType.PHYSIQUE, slotIndex = 0))
        db.userLevelDao().insertOrUpdateUserLevel(UserLevel.calculateLevelFromTotalExp(50))
        var restored = false
        users.setOnDataRestored { restored = true }
        assertNotNull(users.restoreDataFromServer())
        assertTrue(restored)

        assertEquals(setOf("Read", "Run"), db.taskDao().getAllTasks().map { it.name }.toSet())
        val read = db.taskDao().getAllTasks().single { it.name == "Read" }
        assertEquals(listOf("Chapter 1"), db.subTaskDao().getSubTasksByTaskIdSync(read.id).map { it.name })
        assertEquals(120, db.userLevelDao().getUserLevel()!!.totalExp)
        val comment = db.activityCommentDao().getAllComments().single()
        assertEquals("good" to SyncStatus.SYNCED, comment.commentText to comment.syncStatus)

        // A smaller total on the server doesn't lower the local one.
        db.userLevelDao().insertOrUpdateUserLevel(UserLevel.calculateLevelFromTotalExp(300))
        users.restoreDataFromServer()
        assertEquals(300, db.userLevelDao().getUserLevel()!!.totalExp)

        assertTrue(users.syncLocalData())
        val tasks = (serverData()["Tasks"] as List<*>).filterIsInstance<Map<*, *>>().map { it["name"] }
        assertEquals(listOf("Read", "Run"), tasks.sortedBy { it.toString() })
        assertEquals(300.0, (serverData()["UL"] as Map<*, *>)["total"])
    }

    // Job 76: a favourite quote and a comment whose uploads failed go up once at the next start:
    // the start's sync leaves them to the retry task, which it starts after its own uploads.
    @Test
    fun failedUploadsAreRetriedOnceAtTheNextStart() = runBlocking {
        val users = UserService(context, prefs)
        users.initializeUser()
        val live = System.getProperty("grownup.server.url")
        pointAt(ServerSocket(0).use { it.localPort })   // nothing listens there
        val offline = DataSyncService(context, prefs)
        System.setProperty("grownup.server.url", live)
        FavoriteQuoteRepository(db.favoriteQuoteDao(), offline)
            .insert(FavoriteQuote(quote = "Keep going", source = "quote", activityName = "", attributeType = "MENTALITY"))
        ActivityCommentRepository(db.activityCommentDao(), offline)
            .insertComment(ActivityComment(activityText = "Read", attributeType = AttributeType.INTELLIGENCE, commentText = "good"))
        fun statuses() = runBlocking {
            db.favoriteQuoteDao().getAllQuotesDirect().map { it.syncStatus } + db.activityCommentDao().getAllComments().map { it.syncStatus }
        }
        waitFor("the failed uploads") { statuses() == listOf(SyncStatus.FAILED, SyncStatus.FAILED) }

        // The next start, as MainActivity merges: restore, then sync.
        users.restoreDataFromServer()
        assertTrue(users.syncLocalData())
        waitFor("the retried uploads") { statuses() == listOf(SyncStatus.SYNCED, SyncStatus.SYNCED) }
        val data = serverData()
        assertEquals(listOf("Keep going"), (data["FQ"] as List<*>).filterIsInstance<Map<*, *>>().map { it["quote"] })
        assertEquals(listOf("good"), (data["AC"] as List<*>).filterIsInstance<Map<*, *>>().map { it["txt"] })
    }

    // Job 77: system parameters are fetched for the user and stored; a free deep read spends one.
    @Test
    fun systemParametersAreFetchedAndStored() = runBlocking {
        val userId = UserService(context, prefs).initializeUser()!!
        val params = context.getSharedPreferences("sys_params", Context.MODE_PRIVATE)
        val manager = SysParamManager.getInstance(context)
        manager.initSysParams(userId.toString())
        waitFor("the parameters") { params.getString("FREE_DEEP_READ_TIMES", null) != null }
        assertEquals("3", params.getString("FREE_DEEP_READ_TIMES", null))
        assertTrue(params.getString("latest_update_time", "0") != "0")
        val before = manager.getRemainingFreeDeepReadTimes()
        manager.recordFreeDeepReadUsed()
        assertEquals(before - 1, manager.getRemainingFreeDeepReadTimes())
    }

    // SyncBatcher: a change within 500 ms of the last restarts the wait, and all go in one request.
    @Test
    fun batcherDebouncesIntoOneRequest() = runBlocking {
        UserService(context, prefs).initializeUser()
        val bodies = mutableListOf<String>()
        val counter = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                synchronized(bodies) { bodies += exchange.requestBody.readBytes().decodeToString() }
                val reply = """{"code":"0","reason":"ok"}""".toByteArray()
                exchange.sendResponseHeaders(200, reply.size.toLong())
                exchange.responseBody.use { it.write(reply) }
            }
            start()
        }
        pointAt(counter.address.port)
        val batcher = SyncBatcher(DataSyncService(context, prefs))
        // Each change comes 300 ms after the last: without the restarted wait the first two would
        // go at 500 ms and the third alone later.
        val changes = listOf("UserLevel" to UserLevel(totalExp = 5), "UserStatistics" to UserStatistics(totalExp = 6),
            "UserAttribute_PHYSIQUE" to UserAttribute(AttributeType.PHYSIQUE, totalExp = 7))
        for ((key, value) in changes) {
            synchronized(batcher.pendingItems) { batcher.pendingItems[key] = value; batcher.scheduleBatchSync() }
            Thread.sleep(300)
        }
        Thread.sleep(1500)
        counter.stop(0)
        val sent = synchronized(bodies) { bodies.toList() }
        assertEquals(1, sent.size)
        assertTrue(listOf("\"UL\"", "\"US\"", "\"UA_PHY\"").all { it in sent.single() })
    }
}
