/*
 * Starts WeChat or Alipay payments and turns their result codes into PaymentCallback events.
 * WeChat answers later, so its errCode comes back in through handlePayResult. Alipay's blocking
 * PayTask runs on a worker thread and feeds handleAlipayResult. Neither handler calls the callback
 * directly: both, like notifyError, only post notifier runnables to the main-looper handler. One
 * process-wide instance holds the application context and a single callback, so setting a new
 * callback redirects every later result.
 */
package com.obvetro.grownup.ui.payment

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.alipay.sdk.app.PayTask
import com.obvetro.grownup.data.model.WxPayInfo
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 支付管理：微信支付（WeChat open SDK）与支付宝支付（Alipay SDK）。
 * Results reach the one registered PaymentCallback on the main thread through the notifier
 * runnables (PaymentOutcomeNotifier: success / error, PaymentResultNotifier: pending / cancel).
 */
class PaymentManager private constructor(@JvmField val context: Context) {

    interface PaymentCallback {
        fun onPaymentSuccess(paymentMethod: String)
        fun onPaymentError(message: String)
        fun onPaymentCanceled()
        fun onPaymentPending(message: String)
    }

    @JvmField
    val handler = Handler(Looper.getMainLooper())

    @JvmField
    var callback: PaymentCallback? = null

    fun setPaymentCallback(callback: PaymentCallback) {
        // Replaces any earlier callback. Results that are still pending go to whichever callback
        // is set when their runnable runs.
        this.callback = callback
    }

    /** Sends the server's prepay order to WeChat; the answer comes back through WXPayEntryActivity. */
    fun startWechatPayment(wxPayInfo: WxPayInfo) {
        try {
            val api = WXAPIFactory.createWXAPI(context, wxPayInfo.appid)
            // Registers the order's appid with the SDK before the install check and sendReq use
            // this api.
            api.registerApp(wxPayInfo.appid)
            // Without WeChat installed, an error is reported and no request is built.
            if (!api.isWXAppInstalled) {
                notifyError("未安装微信")
                return
            }
            val req = PayReq().apply {
                appId = wxPayInfo.appid
                partnerId = wxPayInfo.partnerid
                prepayId = wxPayInfo.prepayid
                nonceStr = wxPayInfo.noncestr
                timeStamp = wxPayInfo.timestamp
                packageValue = wxPayInfo.`package`
                sign = wxPayInfo.sign
            }
            // A true return only means the request was handed to WeChat. The payment outcome
            // arrives later through handlePayResult.
            if (!api.sendReq(req)) notifyError("微信支付启动失败")
        } catch (e: Exception) {
            notifyError("支付异常: " + e.message)
        }
    }

    /** Runs the Alipay order string off the main thread (PayTask blocks) and hands its result on. */
    fun startAlipayPayment(orderInfo: String, activity: Activity) {
        // Each call starts its own thread. Exceptions inside it become error callbacks instead of
        // ending the thread uncaught.
        Thread {
            try {
                val result = PayTask(activity).payV2(orderInfo, true)
                // A missing resultStatus is passed as null and ends in the else branch. A missing
                // memo is passed as an empty string.
                handleAlipayResult(result["resultStatus"], result["memo"] ?: "")
            } catch (e: Exception) {
                notifyError("支付异常: " + e.message)
            }
        }.start()
    }

    /** Alipay result codes: 9000 paid, 8000 pending, 6001 cancelled; every other code is an error. */
    fun handleAlipayResult(resultStatus: String?, memo: String) {
        when (resultStatus) {
            "9000" -> {
                println("🔵 [PaymentManager] 支付宝支付成功")
                handler.post(PaymentOutcomeNotifier(this, "支付宝", 0))
            }
            "8000" -> {
                println("🔵 [PaymentManager] 支付宝支付结果确认中")
                handler.post(PaymentResultNotifier(this, 0))
            }
            "4000" -> {
                println("🔵 [PaymentManager] 支付宝支付失败: $memo")
                notifyError("支付失败: $memo")
            }
            "6001" -> {
                println("🔵 [PaymentManager] 支付宝支付取消")
                handler.post(PaymentResultNotifier(this, 1))
            }
            "6002" -> {
                println("🔵 [PaymentManager] 支付宝网络连接出错")
                notifyError("网络连接出错")
            }
            "5000" -> {
                println("🔵 [PaymentManager] 支付宝支付重复请求")
                notifyError("重复请求")
            }
            else -> {
                println("🔵 [PaymentManager] 支付宝未知状态: $resultStatus, $memo")
                notifyError("支付异常: $memo")
            }
        }
    }

    /** WeChat's errCode from WXPayEntryActivity: 0 paid, -2 cancelled by the user, else failed. */
    fun handlePayResult(errCode: Int) {
        when (errCode) {
            BaseResp.ErrCode.ERR_OK -> handler.post(PaymentOutcomeNotifier(this, "微信", 0))
            // Cancellation uses PaymentResultNotifier kind 1, the same path as Alipay's 6001, so
            // both SDKs report a cancel the same way.
            BaseResp.ErrCode.ERR_USER_CANCEL -> handler.post(PaymentResultNotifier(this, 1))
            else -> notifyError("支付失败: $errCode")
        }
    }

    fun notifyError(message: String) {
        // Kind 1 carries the error message. The success path uses kind 0 with the payment method
        // name instead.
        handler.post(PaymentOutcomeNotifier(this, message, 1))
    }

    companion object {
        @Volatile
        private var instance: PaymentManager? = null

        @JvmStatic
        fun getInstance(context: Context): PaymentManager =
            instance ?: synchronized(this) {
                instance ?: PaymentManager(context.applicationContext).also { instance = it }
            }
    }
}
