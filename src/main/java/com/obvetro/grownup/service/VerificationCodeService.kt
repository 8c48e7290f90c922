/*
 * Wraps three backend SMS calls over HttpURLConnection: requesting a code, checking a code, and
 * binding a phone number to a user by posting the code to the loginBySMS endpoint. Each call runs
 * on Dispatchers.IO and reads the body from the input stream, or from the error stream when the
 * status is not 200. It parses the body as JSON and treats the string field "code" equal to "0" as
 * success, turning any exception into a failed result with code -1 instead of throwing. Sending
 * lives in the companion object and needs no instance, while binding needs one because it may read
 * the user id from UserPreferences and parses the returned user with the instance's Gson.
 */
package com.obvetro.grownup.service

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.obvetro.grownup.api.CreateUserResponse
import com.obvetro.grownup.data.preferences.UserPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

/**
 * 短信验证码服务
 */
class VerificationCodeService(
    private val context: Context? = null, // 上下文，存在时才从偏好设置读取用户信息
    private val userPreferences: UserPreferences? = null // 用户偏好设置
) {

    /**
     * Used only by bindPhoneNumber, to turn the "obj" object of a successful bind reply into
     * CreateUserResponse.
     */
    private val gson = Gson()
    
    /**
     * Members here are called on the class itself, as
     * VerificationCodeService.sendVerificationCode(phone), with no instance or preferences needed.
     */
    companion object {
        // "grownup.server.url" (e.g. http://127.0.0.1:8080/) points the SMS calls at another host.
        private val BACKEND_URL get() = System.getProperty("grownup.server.url", "https://backend.example/")

        /**
         * 发送短信验证码
         */
        suspend fun sendVerificationCode(phoneNumber: String): SendCodeResponse {
            return withContext(Dispatchers.IO) {
                // Connecting, reading and parsing all sit inside this try, so an unknown host, a
                // timeout or a non-JSON body all end in success=false, code -1 and the exception
                // message.
                try {
                    // 构造请求参数
                    val countryCode = "86" // 中国区号，可根据需要修改
                    // Sent as the last path segment; the send URL carries no code, only country,
                    // phone and this value.
                    val application = "APPLICATION_ID"
                    
                    // 构造URL
                    val formattedCountryCode = countryCode.replace("+", "")
                    // BACKEND_URL is read from the system property on each call and must end with
                    // a slash, because paths are appended directly: phone 13800000000 gives
                    // "<base>api/verify-sms-codes/get/86/13800000000/APPLICATION_ID".
                    val urlString = "${BACKEND_URL}api/verify-sms-codes/get/${formattedCountryCode}/${phoneNumber}/${application}"
                    
                    val url = URL(urlString)
                    // openConnection does not contact the server yet; the request actually goes
                    // out when responseCode is read below.
                    val connection = url.openConnection() as HttpURLConnection
                    
                    // 设置请求方法和请求头
                    connection.requestMethod = "GET"
                    connection.setRequestProperty("Accept", "application/json")
                    // Both limits are 15000 ms, so a stalled server fails the call within about 15
                    // s per phase and lands in the catch.
                    connection.connectTimeout = 15000
                    connection.readTimeout = 15000
                    connection.doInput = true
                    
                    // 记录请求信息
                    Log.d("VerificationCodeService", "发送验证码请求 URL: $url")
                    Log.d("VerificationCodeService", "发送验证码请求方法: GET")
                    Log.d("VerificationCodeService", "发送验证码请求参数: countryCode=$formattedCountryCode, phoneNumber=$phoneNumber, application=$application")
                    
                    // 获取响应
                    val responseCode = connection.responseCode
                    // HttpURLConnection throws on inputStream for error statuses, so their body
                    // comes from errorStream; when errorStream is null (no error body, or a
                    // non-error status such as 201), inputStream is tried instead, and if that
                    // throws the catch returns code -1.
                    val inputStream = if (responseCode == HttpURLConnection.HTTP_OK) {
                        connection.inputStream
                    } else {
                        connection.errorStream ?: connection.inputStream
                    }
                    
                    // use closes the reader and the underlying stream even when reading fails;
                    // readText collects the whole body into one string.
                    val response = BufferedReader(InputStreamReader(inputStream)).use { reader ->
                        reader.readText()
                    }
                    
                    Log.d("VerificationCodeService", "发送验证码响应码: $responseCode")
                    Log.d("VerificationCodeService", "发送验证码响应报文: $response")
                    
                    // 解析响应
                    val jsonResponse = JSONObject(response)
                    // optString returns the text form of whatever the field holds, so a numeric 0
                    // and a string "0" both compare equal to "0"; a missing field yields "-1".
                    val code = jsonResponse.optString("code", "-1")
                    val reason = jsonResponse.optString("reason", "未知错误")
                    
                    // Only the JSON code decides the outcome; the HTTP status is not consulted, so
                    // a 200 reply carrying code "1001" is a failure.
                    if (code == "0") {
                        SendCodeResponse(
                            success = true,
                            code = 0,
                            message = reason
                        )
                    } else {
                        // A non-numeric server code such as "E12" cannot be parsed and is reported
                        // as -1, the same value used for network failures.
                        SendCodeResponse(
                            success = false,
                            code = code.toIntOrNull() ?: -1,
                            message = reason
                        )
                    }
                } catch (e: Exception) {
                    Log.e("VerificationCodeService", "发送验证码失败", e)
                    SendCodeResponse(
                        success = false,
                        code = -1,
                        message = "网络请求失败: ${e.message}"
                    )
                }
            }
        }
    }
    
    /**
     * 校验并绑定手机号到当前用户
     * 使用用户信息直接调用loginBySMS接口进行绑定
     */
    suspend fun verifyAndBindPhone(phoneNumber: String, code: String, userId: Long? = null): BindPhoneResponse {
        // The user id is resolved first, then the work is delegated to bindPhoneNumber, which
        // catches its own errors; this catch mainly turns a missing user id into bound=false with
        // message "绑定失败: 未找到用户信息".
        try {
            // 记录调用loginBySMS接口
            Log.d("VerificationCodeService", "直接调用 loginBySMS 接口进行绑定...")
            
            // 使用提供的用户ID或从偏好设置中获取用户信息
            val currentUserId = userId ?: run {
                // Preferences are consulted only when no userId was passed and both constructor
                // arguments are present; an instance built with defaults must always be given a
                // userId.
                if (context != null && userPreferences != null) {
                    // 从本地偏好设置中获取用户信息
                    val userAccountInfo = userPreferences.userAccountInfo.first()
                    userAccountInfo?.userId ?: throw IllegalStateException("未找到用户信息")
                } else {
                    throw IllegalStateException("未找到用户信息")
                }
            }
            
            // 记录使用的用户ID
            Log.d("VerificationCodeService", "使用用户ID: $currentUserId 进行绑定")
            
            // The code is not checked separately with verifyCode here; the server is expected to
            // validate it as part of this single POST.
            return bindPhoneNumber(phoneNumber, code, currentUserId)
        } catch (e: Exception) {
            Log.e("VerificationCodeService", "校验并绑定手机号失败", e)
            return BindPhoneResponse(
                success = false,
                code = -1,
                message = "绑定失败: ${e.message}",
                bound = false,
                userInfo = null
            )
        }
    }

    /**
     * 调用loginBySMS接口将手机号绑定到指定用户
     */
    private suspend fun bindPhoneNumber(phoneNumber: String, code: String, currentUserId: Long): BindPhoneResponse {
        return withContext(Dispatchers.IO) {
            try {
                // 构造请求参数
                val countryCode = "86"
                val application = "APPLICATION_ID"
                
                // Unlike the GET calls, phone and code travel in the JSON body instead of the URL
                // path.
                val urlString = "${BACKEND_URL}api/users/loginBySMS"
                
                val url = URL(urlString)
                val connection = url.openConnection() as HttpURLConnection
                
                // 设置请求方法和请求头
                connection.requestMethod = "POST"
                connection.setRequestProperty("Content-Type", "application/json")
                connection.setRequestProperty("Accept", "application/json")
                connection.connectTimeout = 15000
                connection.readTimeout = 15000
                connection.doInput = true
                // doOutput must be set before outputStream is requested, or the body cannot be
                // written.
                connection.doOutput = true
                
                // Phone "13800000000" becomes "+8613800000000"; the GET endpoints use "86" without
                // the plus as a separate path segment.
                val fullPhoneNumber = "+${countryCode}${phoneNumber}" // 转换为完整手机号
                val requestBody = JSONObject().apply {
                    put("phoneNumber", fullPhoneNumber)
                    put("application", application)
                    put("code", code)
                    // currentUserId is a Long and is written as a JSON number, e.g.
                    // {"phoneNumber":"+8613800000000","application":"APPLICATION_ID","code":"123456","id":42}.
                    put("id", currentUserId)
                }
                
                // 记录请求信息（验证码不写入日志）
                Log.d("VerificationCodeService", "绑定手机号请求 URL: $url")
                Log.d("VerificationCodeService", "绑定手机号请求方法: POST")
                // The body is copied by re-parsing its text, so replacing "code" with "***"
                // changes only the logged copy and not the body that is sent.
                Log.d("VerificationCodeService", "绑定手机号请求报文: ${JSONObject(requestBody.toString()).put("code", "***")}")
                
                // 发送请求体
                OutputStreamWriter(connection.outputStream).use { writer ->
                    writer.write(requestBody.toString())
                    // The whole body must be written before responseCode is read, since reading
                    // the status completes the request and later output is not possible.
                    writer.flush()
                }
                
                // 获取响应
                val responseCode = connection.responseCode
                val inputStream = if (responseCode == HttpURLConnection.HTTP_OK) {
                    connection.inputStream
                } else {
                    connection.errorStream ?: connection.inputStream
                }
                
                val response = BufferedReader(InputStreamReader(inputStream)).use { reader ->
                    reader.readText()
                }
                
                Log.d("VerificationCodeService", "绑定手机号响应码: $responseCode")
                Log.d("VerificationCodeService", "绑定手机号响应报文: $response")
                
                // 解析响应
                val jsonResponse = JSONObject(response)
                val responseCodeStr = jsonResponse.optString("code", "-1")
                val reason = jsonResponse.optString("reason", "未知错误")
                
                var userResponse: CreateUserResponse? = null
                // User info is parsed only on success with an "obj" field; if "obj" is not an
                // object or Gson fails, the error is logged and the bind still counts as
                // successful with userInfo null.
                if (responseCodeStr == "0" && jsonResponse.has("obj")) {
                    try {
                        val objJson = jsonResponse.getJSONObject("obj")
                        userResponse = gson.fromJson(objJson.toString(), CreateUserResponse::class.java)
                        Log.d("VerificationCodeService", "✅ 解析用户信息成功: migration=${userResponse?.migration}")
                    } catch (e: Exception) {
                        Log.e("VerificationCodeService", "❌ 解析用户信息失败", e)
                    }
                }
                
                // This branch is taken only for "0", so the reported code is always 0 here.
                if (responseCodeStr == "0") {
                    BindPhoneResponse(
                        success = true,
                        code = responseCodeStr.toIntOrNull() ?: 0,
                        message = reason,
                        bound = true,
                        userInfo = userResponse
                    )
                } else {
                    BindPhoneResponse(
                        success = false,
                        code = responseCodeStr.toIntOrNull() ?: -1,
                        message = reason,
                        bound = false,
                        userInfo = null
                    )
                }
            } catch (e: Exception) {
                Log.e("VerificationCodeService", "绑定手机号失败", e)
                BindPhoneResponse(
                    success = false,
                    code = -1,
                    message = "网络请求失败: ${e.message}",
                    bound = false,
                    userInfo = null
                )
            }
        }
    }
    
    /**
     * 校验验证码（仅校验，不绑定）
     */
    suspend fun verifyCode(phoneNumber: String, code: String): VerifyCodeResponse {
        // Checks a code without binding; nothing in this service calls it before
        // verifyAndBindPhone.
        return withContext(Dispatchers.IO) {
            try {
                // 构造请求参数
                val countryCode = "86"
                
                // 构造URL
                val formattedCountryCode = countryCode.replace("+", "")
                // The code becomes the last path segment, e.g.
                // "<base>api/verify-sms-codes/verify/86/13800000000/123456".
                val urlString = "${BACKEND_URL}api/verify-sms-codes/verify/${formattedCountryCode}/${phoneNumber}/${code}"
                
                val url = URL(urlString)
                val connection = url.openConnection() as HttpURLConnection
                
                // 设置请求方法和请求头
                connection.requestMethod = "GET"
                connection.setRequestProperty("Accept", "application/json")
                connection.connectTimeout = 15000
                connection.readTimeout = 15000
                connection.doInput = true
                
                // 记录请求信息（验证码不写入日志）
                Log.d("VerificationCodeService", "校验验证码请求 URL: ${BACKEND_URL}api/verify-sms-codes/verify/${formattedCountryCode}/${phoneNumber}/***")
                // The logged URL is rebuilt with "***" in place of the code instead of printing
                // url, which contains the real code.
                Log.d("VerificationCodeService", "校验验证码请求方法: GET")
                Log.d("VerificationCodeService", "校验验证码请求参数: countryCode=$formattedCountryCode, phoneNumber=$phoneNumber, code=***")
                
                // 获取响应
                val responseCode = connection.responseCode
                val inputStream = if (responseCode == HttpURLConnection.HTTP_OK) {
                    connection.inputStream
                } else {
                    connection.errorStream ?: connection.inputStream
                }
                
                val response = BufferedReader(InputStreamReader(inputStream)).use { reader ->
                    reader.readText()
                }
                
                Log.d("VerificationCodeService", "校验验证码响应码: $responseCode")
                Log.d("VerificationCodeService", "校验验证码响应报文: $response")
                
                // 解析响应
                val jsonResponse = JSONObject(response)
                val responseCodeStr = jsonResponse.optString("code", "-1")
                val reason = jsonResponse.optString("reason", "未知错误")
                
                // As in the other calls, success depends only on the JSON code being "0", and
                // verified always equals success.
                if (responseCodeStr == "0") {
                    VerifyCodeResponse(
                        success = true,
                        code = responseCodeStr.toIntOrNull() ?: 0,
                        message = reason,
                        verified = true
                    )
                } else {
                    VerifyCodeResponse(
                        success = false,
                        code = responseCodeStr.toIntOrNull() ?: -1,
                        message = reason,
                        verified = false
                    )
                }
            } catch (e: Exception) {
                Log.e("VerificationCodeService", "校验验证码失败", e)
                VerifyCodeResponse(
                    success = false,
                    code = -1,
                    message = "网络请求失败: ${e.message}",
                    verified = false
                )
            }
        }
    }
    
    /**
     * Nested types are referenced as VerificationCodeService.SendCodeResponse;
     * sendVerificationCode fills only success, code and message, so sessionId and expireTime keep
     * their defaults.
     */
    data class SendCodeResponse(
        val success: Boolean,
        val code: Int,
        val message: String,
        val sessionId: String = "",
        val expireTime: Long = 0L
    )
    
    /**
     * verifyCode never sets token, so it stays empty in every result it builds.
     */
    data class VerifyCodeResponse(
        val success: Boolean,
        val code: Int,
        val message: String,
        val verified: Boolean,
        val token: String = ""
    )
    
    /**
     * bound always equals success; userInfo is non-null only when the bind succeeded and "obj"
     * parsed into CreateUserResponse.
     */
    data class BindPhoneResponse(
        val success: Boolean,
        val code: Int,
        val message: String,
        val bound: Boolean,
        val userInfo: CreateUserResponse? = null // 登录接口返回的用户信息
    )
}
