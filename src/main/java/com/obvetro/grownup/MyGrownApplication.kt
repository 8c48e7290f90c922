/*
 * Sets up third-party SDKs for the app process: onCreate stores the Application in a companion
 * singleton, then creates and registers the WeChat API. Umeng analytics is not started in
 * onCreate; initUmengSDK is public and runs only when some caller invokes it, calling preInit
 * before the full init with the same key and channel.
 */
package com.obvetro.grownup

import android.app.Application
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.commonsdk.UMConfigure

class MyGrownApplication : Application() {
   
   companion object {
        /**
         * Assigned in onCreate; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: MyGrownApplication
            private set
        
        // 微信API
        var wxApi: IWXAPI? = null
            /**
             * Null until initWechatSDK runs, so callers must handle null.
             */
            private set
        
        // 微信AppID
        const val WX_APP_ID = "YOUR_WX_APP_ID"
        
        // 友盟AppKey
        const val UMENG_APP_KEY = "YOUR_UMENG_APP_KEY"
    }
    
    override fun onCreate() {
        super.onCreate()
        instance = this
        
        // 初始化微信SDK
        initWechatSDK()
    }
    
 /**
     * 初始化微信SDK
     */
    private fun initWechatSDK() {
      // 创建微信API实例
        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true)
        // 注册到微信（重要！）
        wxApi?.registerApp(WX_APP_ID)
        
     println("🟢 [MyGrownApplication] 微信SDK初始化完成")
   println("🟢 [MyGrownApplication] AppID: $WX_APP_ID")
        println("🟢 [MyGrownApplication] 微信是否安装: ${wxApi?.isWXAppInstalled}")
    }
    
 /**
 * 初始化友盟SDK
     */
    fun initUmengSDK() {
      // 仅在开发环境开启日志
UMConfigure.setLogEnabled(BuildConfig.DEBUG)
         
   // 预初始化
        UMConfigure.preInit(
            this,
      UMENG_APP_KEY,
         "huawei" // 渠道名
        )
   
        // The full init below repeats the same key and "huawei" channel given to preInit.
        println("🟢 [Umeng] 友盟SDK预初始化完成")
        
        // 正式初始化SDK
        // 参数依次：context, appKey, channel, deviceType, pushSecret
  UMConfigure.init(
            this,
          UMENG_APP_KEY,
        "huawei",
    UMConfigure.DEVICE_TYPE_PHONE,
       "" // 推送密钥（不使用推送时为空）
   )
        
    println("✅ [Umeng] 友盟SDK正式初始化完成")
        println("   - AppKey: $UMENG_APP_KEY")
        println("   - 渠道: huawei")
        println("   - Debug模式: ${BuildConfig.DEBUG}")
    }
}
