/*
 * Receives the WeChat Pay result that WeChat delivers back to this activity, passes its error code
 * to PaymentManager and brings MainActivity forward. onCreate and onNewIntent hand the incoming
 * intent to the IWXAPI, which calls back into onReq or onResp; every path through those callbacks,
 * and a false or throwing handleIntent in onCreate, ends in finish().
 */
package com.obvetro.grownup.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.obvetro.grownup.R
import com.obvetro.grownup.ui.MainActivity
import com.obvetro.grownup.ui.payment.PaymentManager
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信支付回调处理
 * 
 * 注意：微信支付回调必须在包名为 [packageName].wxapi 下创建 WXPayEntryActivity
 * 且必须实现 IWXAPIEventHandler 接口
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    
    /**
     * Assigned in onCreate, which always runs before onNewIntent can reach an instance.
     */
    private lateinit var iwxapi: IWXAPI
    
    /**
     * Every exit in this class goes through this override; overridePendingTransition comes after
     * super.finish() so the closing transition is the one cleared.
     */
    override fun finish() {
        super.finish()
        System.out.println("🟢 [WXPayEntryActivity] Activity finished")
        // 取消关闭Activity时的动画效果
        overridePendingTransition(0, 0)
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wechat_pay)
        
        System.out.println("🟢 [WXPayEntryActivity] onCreate - 微信支付回调")
        
        // 创建微信API实例（使用微信开放平台的App ID）
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        
        try {
            // 处理从微信返回的intent
            val handled = iwxapi.handleIntent(intent, this)
            System.out.println("🟢 [WXPayEntryActivity] handleIntent结果: $handled")
            
            // A false result means WeChat did not handle the intent, and the activity is closed
            // instead of sitting on its layout.
            if (!handled) {
                // handleIntent返回false时关闭Activity
                System.out.println("⚠️ [WXPayEntryActivity] 微信回调处理失败，关闭Activity")
                finish()
            }
        } catch (e: Exception) {
            System.out.println("❌ [WXPayEntryActivity] 处理微信回调异常: ${e.message}")
            e.printStackTrace()
            finish()
        }
    }
    
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        System.out.println("🟢 [WXPayEntryActivity] onNewIntent")
        // setIntent makes getIntent() return the newest callback rather than the one that created
        // the activity.
        setIntent(intent)
        iwxapi.handleIntent(intent, this)
    }
    
    /**
     * 处理微信发送的请求
     */
    override fun onReq(req: BaseReq?) {
        System.out.println("🟢 [WXPayEntryActivity] onReq: ${req?.type}")
        // 不处理请求，直接关闭
        finish()
    }
    
    /**
     * 处理微信返回的支付结果
     */
    override fun onResp(resp: BaseResp?) {
        System.out.println("🟢 [WXPayEntryActivity] onResp: type=${resp?.type}, errorCode=${resp?.errCode}")
        
        // 检查是否为支付响应
        if (resp?.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // The COMMAND_PAY_BY_WX check above is what permits this cast to PayResp.
            val payResp = resp as PayResp
            System.out.println("🟢 [WXPayEntryActivity] 微信支付回调:")
            System.out.println("🟢 [WXPayEntryActivity] - errorCode: ${payResp.errCode}")
            System.out.println("🟢 [WXPayEntryActivity] - errorStr: ${payResp.errStr}")
            
            // 通过PaymentManager处理支付结果
            PaymentManager.getInstance(this).handlePayResult(payResp.errCode)
            
            // 立即跳转回APP
            try {
                System.out.println("🟢 [WXPayEntryActivity] 准备跳转回APP")
                // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and delivers
                // this intent, carrying from_payment, to its onNewIntent instead of recreating it.
                val intent = Intent(this, MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or 
                            Intent.FLAG_ACTIVITY_SINGLE_TOP or
                            Intent.FLAG_ACTIVITY_NEW_TASK
                    putExtra("from_payment", true)
                }
                startActivity(intent)
                System.out.println("✅ [WXPayEntryActivity] 已启动MainActivity")
            } catch (e: Exception) {
                // A launch failure is only logged; the result was already handed to PaymentManager
                // before this step.
                System.out.println("❌ [WXPayEntryActivity] 跳转回APP失败: ${e.message}")
                e.printStackTrace()
            }
            
            // 关闭Activity（无动画，由finish()方法统一处理）
            finish()
        } else {
            // Any other response type, including a null resp, just closes the activity.
            System.out.println("🟢 [WXPayEntryActivity] 其他类型回调: ${resp?.type}")
            finish()
        }
    }
}
