package com.obvetro.grownup.api

import com.google.gson.Gson
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * 用户创建和更新接口服务
 */
interface UserApiService {
    
    /**
     * 创建或更新用户
     * @param request 用户信息请求
     * @return 创建后的用户信息
     */
    @POST("api/users/createAndUpd")
    suspend fun createUser(@Body request: CreateUserRequest): Response<CreateUserResponse>
    
    /**
     * 获取用户个人信息
     * @param userId 用户ID
     * @return 用户信息
     */
    @GET("api/users/{userId}")
    suspend fun getUserInfo(@Path("userId") userId: String): Response<CreateUserResponse>
    
    /**
     * 用户登录
     * @param request 登录请求
     * @return 登录成功后的用户信息
     */
    @POST("api/users/loginUser")
    suspend fun loginUser(@Body request: LoginUserRequest): Response<CreateUserResponse>
    
    /**
     * 退出登录
     * @param id 用户ID
     * @param token 用户令牌
     * @return 退出登录响应
     */
    @POST("api/users/logout/{id}/{token}")
    suspend fun logoutUser(
        @Path("id") id: String,
        @Path("token") token: String
    ): Response<LogoutResponse>
    
    /**
     * 初始化用户属性
     * @param request 用户属性初始化请求
     * @return 初始化结果
     */
    @POST("api/user-attr")
    suspend fun initializeUserAttribute(@Body request: InitializeUserAttributeRequest): Response<InitializeUserAttributeResponse>
    
    /**
     * 更新用户信息（头像、性别、地址等）
     * @param request 更新用户信息请求
     * @return 更新结果
     */
    @POST("api/users/updateInfo")
    suspend fun updateUserInfo(@Body request: UpdateUserInfoRequest): Response<UpdateUserInfoResponse>
    
    /**
     * 解绑手机号
     * @param request 解绑手机号请求
     * @return 解绑结果
     */
    @POST("api/users/unbindPhone")
    suspend fun unbindPhone(@Body request: UnbindPhoneRequest): Response<UnbindPhoneResponse>
    
    companion object {
        // Must end with "/": Retrofit rejects a base URL otherwise, and the relative "api/..."
        // paths resolve under it.
        private val BASE_URL get() = System.getProperty("grownup.server.url", "https://api.example/")
        
        // Each call builds a new Retrofit instance and service proxy.
        fun create(): UserApiService {
            // Default Gson leaves out null fields, so unset UpdateUserInfoRequest fields are not
            // sent in the request body.
            val retrofit = Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(Gson()))
                .build()
            
            // Non-2xx replies come back as a Response with isSuccessful false; only network or
            // conversion failures throw.
            return retrofit.create(UserApiService::class.java)
        }
    }
}
