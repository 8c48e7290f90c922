/*
 * Supplies the ByteDance conversion SDK with an OAID. It prefers the value cached in
 * DeviceInfoUtil; otherwise it asks the Umeng SDK asynchronously while the calling thread blocks.
 * The fetched value is written back to that cache and returned. On an invalid value, timeout or
 * exception, an empty string is cached and returned instead.
 */
package com.obvetro.grownup.ui

import android.util.Log
import com.bytedance.ads.convert.depend.CustomOaidCallback
import com.obvetro.grownup.utils.DeviceInfoUtil
import com.umeng.commonsdk.UMConfigure
import com.umeng.commonsdk.listener.OnGetOaidListener
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * 字节跳动OAID回调监听器
 */
class ByteDanceOaidCallback(private val activity: MainActivity) : CustomOaidCallback {
    override fun get(): String {
        // 优先使用缓存的OAID
        val oaid = if (DeviceInfoUtil.isValidIdentifier(DeviceInfoUtil.cachedOaid)) {
            DeviceInfoUtil.cachedOaid!!
        } else {
            try {
                // 使用CountDownLatch来同步等待异步回调
                val latch = CountDownLatch(1)
                // Carries the listener's result across threads. Only the first element is read,
                // and the latch orders the listener's write before that read.
                val oaidRef = ArrayList<String?>()
                
                UMConfigure.getOaid(activity.applicationContext, object : OnGetOaidListener {
                    override fun onGetOaid(oaid: String?) {
                        oaidRef.add(oaid)
                        latch.countDown()
                    }
                })
                
                // 等待回调，最多1秒
                latch.await(1000, TimeUnit.MILLISECONDS)
                val result = if (oaidRef.isNotEmpty()) oaidRef.get(0) else ""
                
                // 验证OAID，过滤掉无效值
                val finalOaid = if (DeviceInfoUtil.isValidIdentifier(result)) {
                    Log.d("DeviceInfoUtil", "获取OAID成功: $result")
                    result
                } else {
                    Log.d("DeviceInfoUtil", "OAID无效或为空，返回空字符串")
                    ""
                }
                DeviceInfoUtil.cachedOaid = finalOaid
                DeviceInfoUtil.cachedOaid!!
            } catch (e: Exception) {
                Log.e("DeviceInfoUtil", "获取OAID失败", e)
                DeviceInfoUtil.cachedOaid = ""
                ""
            }
        }
        println("📱 [ByteDance] Custom OAID Callback: $oaid")
        return oaid
    }
}
