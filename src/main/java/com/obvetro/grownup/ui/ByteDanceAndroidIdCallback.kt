/*
 * Supplies the ByteDance conversion SDK with the device's Android ID on request, reading it
 * through DeviceInfoUtil from the hosting MainActivity.
 */
package com.obvetro.grownup.ui

import com.bytedance.ads.convert.depend.CustomAndroidIDCallback
import com.obvetro.grownup.utils.DeviceInfoUtil

/**
 * 字节跳动Android ID回调监听器
 */
class ByteDanceAndroidIdCallback(private val activity: MainActivity) : CustomAndroidIDCallback {
    override fun get(): String {
        val androidId = DeviceInfoUtil.getAndroidId(activity)
        println("📱 [ByteDance] Custom Android ID Callback: $androidId")
        return androidId
    }
}
