package com.obvetro.grownup.network

import com.obvetro.grownup.data.model.PaymentRequest
import com.obvetro.grownup.data.model.PaymentResponse
import com.obvetro.grownup.data.model.VipPackageResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * VIP相关API接口
 */
interface VipApiService {
    
    /**
     * 获取VIP套餐列表
     */
    @GET("sell-package-renews/list/getSellNormalByClientVersion/{userId}/{clientVersion}")
    suspend fun getVipPackages(
        @Path("userId") userId: String,
        @Path("clientVersion") clientVersion: String
    ): VipPackageResponse
    
    /**
     * 创建支付订单
     */
    @POST("orders/pay")
    suspend fun createPayment(@Body request: PaymentRequest): PaymentResponse
}
