/*
 * Makes two blocking HTTP calls on the IO dispatcher and turns their JSON replies into result
 * objects, so callers get a value instead of an exception. getDetailExplanation POSTs a JSON body,
 * and getSysParams sends a GET with query parameters. Both read the body from the normal or error
 * stream, parse it, and build a failure-shaped result if anything in the try block throws. Both
 * disconnect in finally. Server URLs are computed from a system property on every access, so a
 * changed property applies to the next call.
 */
package com.obvetro.grownup.network

import com.obvetro.grownup.data.model.SysParam
import com.obvetro.grownup.data.model.SysParamResponse
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class ApiService {

    /**
     * 获取详细解释API
     */
    suspend fun getDetailExplanation(
        timestamp: Long,
        token: String,
        character: String,
        prompt: String
    ): DetailExplanationResponse = withContext(Dispatchers.IO) {
        
        // 构建请求体
        val requestBody = JSONObject().apply {
            put("timestamp", timestamp)
            put("token", token)
            put("character", character)
            put("prompt", prompt)
        }
        
        // 日志中隐藏token
        println("API请求报文: ${JSONObject(requestBody.toString()).put("token", "***")}")
        
        // 发送HTTP请求
        val url = URL(BASE_URL)
        // URL construction and openConnection run outside the try, so a malformed URL from the
        // property reaches the caller as an exception rather than a failure response.
        val connection = url.openConnection() as HttpURLConnection
        
        try {
            connection.apply {
                requestMethod = "POST"
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("Accept", "application/json")
                // doOutput must be true before outputStream is requested, or the body cannot be
                // written.
                doOutput = true
                doInput = true
                connectTimeout = 15000
                // Connecting may take up to 15000 ms, but reading waits up to 300000 ms, because
                // the reply can arrive long after the request is accepted.
                readTimeout = 300000 // 5分钟
            }
            
            // 写入请求体
            OutputStreamWriter(connection.outputStream).use { writer ->
                writer.write(requestBody.toString())
                // The body is written and the writer closed before responseCode is read, since
                // reading the code is what completes the request.
                writer.flush()
            }
            
            // 读取响应
            val responseCode = connection.responseCode
            println("API响应状态码: $responseCode")
            
            val inputStream = if (responseCode == HttpURLConnection.HTTP_OK) {
                connection.inputStream
            } else {
                // errorStream is null when the server sent no error body; the fallback inputStream
                // then throws IOException for 4xx/5xx, which the catch turns into a failure.
                connection.errorStream ?: connection.inputStream
            }
            
            val response = BufferedReader(InputStreamReader(inputStream)).use { reader ->
                reader.readText()
            }
            
            println("API返回报文: $response")
            
            // 解析JSON响应
            val jsonResponse = JSONObject(response)
            // optString converts a numeric 0 to "0", so both "code": 0 and "code": "0" count as
            // success; a missing code gives "" and therefore false.
            val isSuccess = jsonResponse.optString("code", "") == "0"
            val message = jsonResponse.optString("reason", "")
            // A missing obj yields an empty content string, even when status is true.
            val explanation = jsonResponse.optString("obj", "")
            
            DetailExplanationResponse(
                status = isSuccess,
                message = message,
                content = explanation
            )
            
        } catch (e: Exception) {
            println("API请求异常: ${e.message}")
            e.printStackTrace()
            // Any exception, including a JSONException from a non-JSON body, is reported through
            // message with status false.
            DetailExplanationResponse(
                status = false,
                message = "网络请求失败: ${e.message}",
                content = ""
            )
        } finally {
            // Runs after the result is built on either path, so the returned object no longer
            // depends on the connection.
            connection.disconnect()
        }
    }
    
    /**
     * 获取参数配置列表
     */
    suspend fun getSysParams(
        application: String,
        time: String,
        userId: String,
        label: String? = null
    ): SysParamResponse = withContext(Dispatchers.IO) {
        
        // 构建完整URL（包含查询参数）
        val urlBuilder = StringBuilder(SYS_PARAM_URL).apply {
            append("?application=$application")
            append("&time=$time")
            append("&userId=$userId")
            // 如果有label参数，添加到URL中
            if (!label.isNullOrEmpty()) {
                // label is added only when non-null and non-empty; label = "" gives a URL ending
                // at &userId=….
                append("&label=$label")
            }
        }
        
        val fullUrl = urlBuilder.toString()
        println("📡 [SysParam] 请求URL: $fullUrl")
        println("📡 [SysParam] 请求参数: application=$application, time=$time, userId=$userId, label=$label")
        
        // 创建GET请求
        val url = URL(fullUrl)
        val connection = url.openConnection() as HttpURLConnection
        
        try {
            connection.apply {
                requestMethod = "GET"
                setRequestProperty("Accept", "application/json")
                // GET请求，只需要输入流
                doInput = true
                connectTimeout = 15000
                // This GET waits at most 30000 ms for data, far less than the POST above.
                readTimeout = 30000 // 30秒
            }
            
            // 读取响应
            val responseCode = connection.responseCode
            println("📡 [SysParam] 响应状态码: $responseCode")
            
            val inputStream = if (responseCode == HttpURLConnection.HTTP_OK) {
                connection.inputStream
            } else {
                connection.errorStream ?: connection.inputStream
            }
            
            val response = BufferedReader(InputStreamReader(inputStream)).use { reader ->
                reader.readText()
            }
            
            println("📡 [SysParam] 返回报文: $response")
            
            // 解析JSON响应
            val jsonResponse = JSONObject(response)
            val needUpdate = jsonResponse.optBoolean("needUpdate", false)
            // The default "0" matches the value the catch block returns.
            val latestUpdateTime = jsonResponse.optString("latestUpdateTime", "0")
            
            // 解析obj数组
            val objArray = jsonResponse.optJSONArray("obj")
            val params = mutableListOf<SysParam>()
            
            // A missing obj gives an empty list; a non-object element makes getJSONObject throw,
            // discarding params already parsed in favour of the catch result.
            if (objArray != null) {
                for (i in 0 until objArray.length()) {
                    val paramObj = objArray.getJSONObject(i)
                    params.add(SysParam(
                        application = paramObj.optString("application", ""),
                        paramName = paramObj.optString("paramName", ""),
                        paramValue = paramObj.optString("paramValue", "")
                    ))
                }
            }
            
            println("📡 [SysParam] 解析成功: needUpdate=$needUpdate, latestUpdateTime=$latestUpdateTime, params=${params.size}个")
            
            SysParamResponse(
                needUpdate = needUpdate,
                latestUpdateTime = latestUpdateTime,
                obj = params
            )
            
        } catch (e: Exception) {
            println("❌ [SysParam] 请求异常: ${e.message}")
            e.printStackTrace()
            // Every failure collapses to needUpdate false, time "0" and no params.
            SysParamResponse(
                needUpdate = false,
                latestUpdateTime = "0",
                obj = emptyList()
            )
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Both URLs are getters, so System.getProperty is read each time a request is built.
     */
    companion object {
        // "grownup.server.url" (e.g. http://127.0.0.1:8080/) points both URLs at another host.
        private val BASE_URL get() = System.getProperty("grownup.server.url", "https://api.example/") + "api/ai-roles/chatCache"

        /**
         * SysParam接口URL
         */
        private val SYS_PARAM_URL get() = System.getProperty("grownup.server.url", "https://api.example/") + "api/sys-params/clientsByApplicationAndTime"
    }
}
