/*
 * Builds one HTTP client with 30-second timeouts and full body logging, then wraps it in Retrofit
 * with Gson conversion against a base URL taken from a system property. It offers two suspend
 * calls, creating a payment order and listing membership packages. Each call logs its request and
 * response to standard output and returns the parsed response unchanged.
 */
package com.obvetro.grownup.network

import com.google.gson.Gson
import com.obvetro.grownup.data.model.PaymentRequest
import com.obvetro.grownup.data.model.PaymentResponse
import com.obvetro.grownup.data.model.VipPackageResponse
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * 支付服务
 * 负责创建支付订单
 * 负责查询会员套餐列表
 */
class VipService {
    
    private val apiService: VipApiService
    private val okHttpClient: OkHttpClient
    private val retrofit: Retrofit
    
    companion object {
        private val BASE_URL get() = System.getProperty("grownup.server.url", "https://api.example/") + "api/"
        private const val CLIENT_VERSION = "1"
    }
    
    init {
        // OkHttp 客户端配置
        okHttpClient = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(
                HttpLoggingInterceptor().apply {
                    // BODY level logs the headers and bodies of every request and response,
                    // including the payment parameters.
                    level = HttpLoggingInterceptor.Level.BODY
                }
            )
            .build()
        
        // Retrofit 配置
        retrofit = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(
                GsonConverterFactory.create(
                    Gson()
                )
            )
            .build()

        // The assignment order matters: the client must exist before Retrofit, and Retrofit before
        // the API proxy.
        apiService = retrofit.create(VipApiService::class.java)
    }
    
    /**
     * 创建支付订单
     * @param packageId 套餐ID
     * @param userId 用户ID
     * @param channel 支付渠道
     * @param productName 商品名称，默认"我的成长"
     * @return 支付响应，包含支付参数
     */
    suspend fun createPayment(
        packageId: Int,
        userId: Int,
        channel: String,
        productName: String = "我的成长"
    ): PaymentResponse {
        // The package ID is sent under the sellPackageId field.
        val request = PaymentRequest(
            sellPackageId = packageId,
            userId = userId,
            channel = channel,
            orderFromAddInfo = productName
        )
        
        // packageId reaches the server as sellPackageId, and productName as orderFromAddInfo.
        println("💳 [VipService] 创建支付订单 - packageId: $packageId, userId: $userId, channel: $channel")
        
        val response = apiService.createPayment(request)
        
        println("💳 [VipService] 支付API响应 - code: ${response.code}, msg: ${response.msg}")
        // Only the exact strings "WX" and "ALIPAY" get extra logging; any other channel, or a null
        // payload, logs nothing more.
        if (channel == "WX") {
            response.WX?.let { wxData ->
                println("🟢 [VipService] 微信支付参数 - appid: ${wxData.appid}, prepayid: ${wxData.prepayid}")
            }
        } else if (channel == "ALIPAY") {
            // Only the first 100 characters are printed; a shorter string is printed whole, still
            // followed by "...".
            response.ALIPAY?.let { alipayData ->
                println("🔵 [VipService] 支付宝支付参数: ${alipayData.take(100)}...")
            }
        }
        
        return response
    }
    
    /**
     * 获取会员套餐列表
     * @param userId 用户ID
     * @return VIP套餐响应
     */
    suspend fun getVipPackages(userId: String): VipPackageResponse {
        // This URL is built only for the log lines; the request itself goes through apiService.
        val url = "${BASE_URL}sell-package-renews/list/getSellNormalByClientVersion/$userId/$CLIENT_VERSION"
        
        println("🌐 [VipService] 请求会员套餐列表")
        println("🔗 [VipService] 请求URL: $url")
        println("📝 [VipService] 请求参数 - userId: $userId, clientVersion: $CLIENT_VERSION")
        
        val response = apiService.getVipPackages(userId, CLIENT_VERSION)
        
        println("🌐 [VipService] 会员套餐API响应 - code: ${response.code}, reason: ${response.reason}, 套餐数量: ${response.obj.size}")
        response.obj.forEach { pkg ->
            println("📦 [VipService] 套餐: ${pkg.topText} - ${pkg.payAmount}元 - ${pkg.monthDuration}${pkg.unit}")
        }
        
        // The response is returned as is, whatever its code.
        return response
    }
}
