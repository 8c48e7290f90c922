/*
 * Keeps server-supplied system parameters as strings in a private "sys_params" SharedPreferences
 * file, along with a local count of used free deep reads. Callers get one shared instance through
 * getInstance. initSysParams and refreshSysParams both send the stored "latest_update_time" to
 * ApiService and, when the response says an update is needed, write every named parameter plus the
 * new timestamp in one editor batch. getRemainingFreeDeepReadTimes reads the
 * "FREE_DEEP_READ_TIMES" string those fetches may have stored and subtracts the local used count.
 */
package com.obvetro.grownup.service

import android.content.Context
import android.content.SharedPreferences
import com.obvetro.grownup.data.preferences.UserPreferences
import com.obvetro.grownup.network.ApiService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class SysParamManager(context: Context) {
    
    private val prefs: SharedPreferences = context.getSharedPreferences("sys_params", Context.MODE_PRIVATE)
    private val apiService = ApiService()
    private val userPreferences = UserPreferences(context)
    
    companion object {
        @Volatile
        private var INSTANCE: SysParamManager? = null
        
        // Double-checked locking: the volatile read skips the lock once an instance exists, and
        // the second check inside synchronized stops two threads from both constructing one. The
        // instance keeps the application context, not the caller's context.
        fun getInstance(context: Context): SysParamManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: SysParamManager(context.applicationContext).also { INSTANCE = it }
            }
        }
    }
    
    /**
     * 获取剩余免费深度阅读次数
     */
    fun getRemainingFreeDeepReadTimes(): Int {
        // Falls back to "3" when no fetch has stored this key yet. For example, a stored "5" with
        // 2 uses recorded returns 3.
        val configuredTotalString = prefs.getString("FREE_DEEP_READ_TIMES", "3")
        val configuredString = configuredTotalString ?: "3"
        println("🔍 [SysParamManager] 获取参数: FREE_DEEP_READ_TIMES = $configuredString")
        
        // A stored value that is not a whole number, such as "abc" or "", is treated as a total of
        // 3.
        val configuredTotal = try {
            configuredString.toInt()
        } catch (e: NumberFormatException) {
            println("⚠️ [SysParamManager] 参数转换失败: FREE_DEEP_READ_TIMES = $configuredString, 使用默认值 3")
            3
        }
        
        val usedTimes = prefs.getInt("used_free_deep_read_times", 0)
        val remainingTimes = configuredTotal - usedTimes
        
        // Clamps at zero, so 4 uses against a total of 3 gives 0 rather than -1.
        return if (remainingTimes >= 0) remainingTimes else 0
    }
    
    /**
     * 记录免费深度阅读已使用（纯本地，无网络请求）
     */
    fun recordFreeDeepReadUsed() {
        // 获取当前已使用次数
        val usedTimes = prefs.getInt("used_free_deep_read_times", 0)
        
        // 增加已使用次数
        val newUsedTimes = usedTimes + 1
        // apply() writes in the background. Each call lowers the result of
        // getRemainingFreeDeepReadTimes by one until it reaches 0.
        prefs.edit().putInt("used_free_deep_read_times", newUsedTimes).apply()
        
        println("📊 [SysParamManager] 免费深度阅读次数已使用: ${newUsedTimes} (纯本地)")
    }
    
    /**
     * 初始化系统参数
     */
    fun initSysParams(userId: String) {
        // An empty userId returns at once, before any coroutine or network call starts.
        if (userId.isEmpty()) {
            println("⚠️ [SysParamManager] userId为空，跳过系统参数初始化")
            return
        }
        
        // Starts a coroutine and returns immediately. Any exception inside is caught and logged,
        // so callers get no result or error.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // "0" is sent when no earlier update time was saved, and the server's needUpdate
                // flag decides whether parameters come back.
                val lastUpdateTime = prefs.getString("latest_update_time", "0") ?: "0"
                
                // 从UserPreferences读取用户标签
                val userInfo = userPreferences.userAccountInfo.first()
                val label = userInfo?.label
                
                println("🔧 [SysParamManager] 开始初始化系统参数, userId=$userId, lastUpdateTime=$lastUpdateTime, label=$label")
                
                val response = apiService.getSysParams(
                    application = "I_AM_NPC",
                    time = lastUpdateTime,
                    userId = userId,
                    label = label
                )
                
                if (response.needUpdate) {
                    println("🔧 [SysParamManager] 需要更新系统参数, 共${response.obj.size}个参数")
                    val editor = prefs.edit()
                    
                    // Entries with empty names are skipped. If a name repeats, the later value
                    // overwrites the earlier one in the same batch.
                    response.obj.forEach { param ->
                        if (param.paramName.isNotEmpty()) {
                            editor.putString(param.paramName, param.paramValue)
                            println("🔧 [SysParamManager] 保存参数: ${param.paramName} = ${param.paramValue}")
                        }
                    }
                    // The timestamp goes into the same editor as the parameters, so they are
                    // written together and the next fetch asks only for newer changes.
                    editor.putString("latest_update_time", response.latestUpdateTime)
                    editor.apply()
                    println("✅ [SysParamManager] 系统参数更新完成, latestUpdateTime=${response.latestUpdateTime}")
                } else {
                    println("ℹ️ [SysParamManager] 系统参数无需更新")
                }
            } catch (e: Exception) {
                println("❌ [SysParamManager] 初始化系统参数失败: ${e.message}")
                e.printStackTrace()
            }
        }
    }
    
    /**
     * 手动刷新系统参数（协程方式）
     * @param onComplete 回调，参数：true=成功，false=失败
     */
    fun refreshSysParams(userId: String, onComplete: ((Boolean) -> Unit)? = null) {
        // Unlike initSysParams, this sends the request even when userId is empty.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val lastUpdateTime = prefs.getString("latest_update_time", "0") ?: "0"
                
                // 从UserPreferences读取用户标签
                val userInfo = userPreferences.userAccountInfo.first()
                val label = userInfo?.label
                
                println("🔄 [SysParamManager] 手动刷新系统参数, userId=$userId, lastUpdateTime=$lastUpdateTime, label=$label")
                
                val response = apiService.getSysParams(
                    application = "I_AM_NPC",
                    time = lastUpdateTime,
                    userId = userId,
                    label = label
                )
                
                if (response.needUpdate) {
                    val editor = prefs.edit()
                    
                    response.obj.forEach { param ->
                        if (param.paramName.isNotEmpty()) {
                            editor.putString(param.paramName, param.paramValue)
                        }
                    }
                    editor.putString("latest_update_time", response.latestUpdateTime)
                    editor.apply()
                    println("✅ [SysParamManager] 手动刷新完成")
                    // The callback runs on an IO worker thread, not the main thread.
                    onComplete?.invoke(true)
                } else {
                    println("ℹ️ [SysParamManager] 无需更新")
                    // false is reported both when nothing changed and when the request fails, so
                    // the callback cannot tell the two apart.
                    onComplete?.invoke(false)
                }
            } catch (e: Exception) {
                println("❌ [SysParamManager] 刷新失败: ${e.message}")
                onComplete?.invoke(false)
            }
        }
    }
}
