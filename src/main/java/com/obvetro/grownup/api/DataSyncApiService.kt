/*
 * Declares the three POST endpoints for syncing user attributes and a factory that builds a
 * Retrofit client for them, with Gson serializing the request and response bodies. The suspend
 * methods return Response wrappers, so callers must check the HTTP status and the string code
 * field themselves.
 */
package com.obvetro.grownup.api

import com.google.gson.Gson
import com.google.gson.JsonObject
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 数据同步API服务接口
 */
interface DataSyncApiService {

    /**
     * 批量获取用户属性
     * POST /api/user-attr/batch-get
     */
    @POST("api/user-attr/batch-get")
    suspend fun batchGetUserAttributes(
        @Body request: BatchGetRequest
    ): Response<BatchGetResponse>

    /**
     * 更新用户属性
     * POST /api/user-attr
     */
    @POST("api/user-attr")
    suspend fun updateUserAttribute(
        @Body requestBody: JsonObject
    ): Response<CommonResponse>

    /**
     * 操作列表属性的新增或删除
     * POST /api/user-attr/list-item
     */
    @POST("api/user-attr/list-item")
    suspend fun operateListItem(
        @Body request: OperateListItemRequest
    ): Response<CommonResponse>

    companion object {
        // A getter rather than a stored value, so the system property is read again on each
        // create() call; Retrofit requires this URL to end with a slash for the relative endpoint
        // paths to resolve.
        private val BASE_URL get() = System.getProperty("grownup.server.url", "https://restore.datasync.example/")

        // Each call builds a fresh Retrofit and Gson instance.
        fun create(): DataSyncApiService {
            // Default Gson leaves null fields out of request bodies, so a null query list is
            // never sent.
            val retrofit = Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(
                    GsonConverterFactory.create(
                        Gson()
                    )
                )
                .build()

            return retrofit.create(DataSyncApiService::class.java)
        }
    }
}
