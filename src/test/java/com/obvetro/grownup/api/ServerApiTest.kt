package com.obvetro.grownup.api

import com.google.gson.JsonObject
import com.obvetro.grownup.network.ApiService
import com.obvetro.grownup.network.VipService
import com.obvetro.grownup.stubs.server.GrownupServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The app's own API clients against the server stand-in, reached through grownup.server.url. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ServerApiTest {
    private val server = GrownupServer()

    @Before
    fun startServer() {
        System.setProperty("grownup.server.url", "http://127.0.0.1:${server.start(0)}/")
    }

    @After
    fun stopServer() {
        server.stop()
        System.clearProperty("grownup.server.url")
    }

    private suspend fun newUser(uuid: String = "device-1") =
        UserApiService.create().createUser(CreateUserRequest(application = "I_AM_NPC", registerUuid = uuid)).body()!!

    @Test
    fun userIsCreatedOncePerDeviceReadBackUpdatedAndLoggedOutWithItsToken() = runBlocking {
        val api = UserApiService.create()
        val user = newUser()
        assertEquals(user.id, newUser().id)
        assertNotEquals(user.id, newUser("device-2").id)
        assertEquals(user.id, api.getUserInfo(user.id.toString()).body()!!.id)
        assertEquals(404, api.getUserInfo("1").code())
        assertEquals("Ann", api.updateUserInfo(UpdateUserInfoRequest(user.id, nickName = "Ann")).body()!!.obj!!.nickName)
        assertEquals("Ann", api.loginUser(LoginUserRequest(id = user.id.toString())).body()!!.nickName)
        assertNotEquals("0", api.logoutUser(user.id.toString(), "other").body()!!.code)
        assertEquals("0", api.logoutUser(user.id.toString(), "device-1").body()!!.code)
    }

    @Test
    fun uploadedAttributesAndListItemsComeBackFromBatchGet() = runBlocking {
        val api = DataSyncApiService.create()
        val userId = newUser().id.toInt()
        val level = JsonObject().apply {
            addProperty("userId", userId)
            add("UL", JsonObject().apply { addProperty("lv", 4) })
        }
        assertEquals("0", api.updateUserAttribute(level).body()!!.code)
        fun op(operate: String, item: Map<String, Any?>?, fields: Map<String, Any?>?) = runBlocking {
            api.operateListItem(OperateListItemRequest(userId, "Tasks", operate, item, fields)).body()!!.code
        }
        assertEquals("0", op("add", mapOf("name" to "Run", "exp" to 1), null))
        assertEquals("0", op("add", mapOf("name" to "Read", "exp" to 1), null))
        assertEquals("0", op("update", mapOf("name" to "Run", "exp" to 5), mapOf("name" to "Run")))
        assertEquals("0", op("delete", null, mapOf("name" to "Read")))

        val all = api.batchGetUserAttributes(BatchGetRequest(userId)).body()!!.obj!!
        assertEquals(4.0, (all["UL"] as Map<*, *>)["lv"])
        assertEquals(listOf(mapOf("name" to "Run", "exp" to 5.0)), all["Tasks"])
        assertEquals(setOf("UL"), api.batchGetUserAttributes(BatchGetRequest(userId, listOf("UL"))).body()!!.obj!!.keys)
        assertNotEquals("0", api.batchGetUserAttributes(BatchGetRequest(userId + 1)).body()!!.code)
    }

    @Test
    fun aiTextAndSystemParametersComeInTheShapesTheAppReads() = runBlocking {
        val api = ApiService()
        val text = api.getDetailExplanation(1L, "sig", "我是NPC-解释活动内容", "早起跑步")
        assertTrue(text.status)
        assertTrue(text.content.startsWith("## 早起跑步"))
        assertTrue(!api.getDetailExplanation(1L, "sig", "我是NPC-解释活动内容", "").status)

        val params = api.getSysParams("I_AM_NPC", "0", "1")
        assertTrue(params.needUpdate)
        assertEquals("3", params.obj.single { it.paramName == "FREE_DEEP_READ_TIMES" }.paramValue)
        assertTrue(!api.getSysParams("I_AM_NPC", params.latestUpdateTime, "1").needUpdate)
    }

    @Test
    fun vipPackagesAreListedAndAnOrderStaysUnpaid() = runBlocking {
        val vip = VipService()
        val userId = newUser().id.toInt()
        val packages = vip.getVipPackages(userId.toString())
        assertEquals("0", packages.code)
        val order = vip.createPayment(packages.obj.first().id, userId, "WX")
        assertEquals("0", order.code)
        assertNull(order.WX)
        assertNull(order.ALIPAY)
        assertTrue(!UserApiService.create().getUserInfo(userId.toString()).body()!!.vip)
    }
}
