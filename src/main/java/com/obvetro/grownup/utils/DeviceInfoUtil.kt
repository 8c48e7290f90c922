/*
 * Supplies device identifiers and fixed client metadata. These are the Android ID with a fallback
 * string on failure, a random registration UUID kept in the device_info preferences, a check that
 * rejects empty identifiers and identifiers made only of zeros and dashes, and hard-coded version
 * and sub-channel strings. cachedOaid is a shared volatile slot that other code can fill; no
 * method here reads or writes it.
 */
package com.obvetro.grownup.utils

import android.content.Context
import android.provider.Settings
import android.util.Log
import java.util.regex.Pattern

object DeviceInfoUtil {

    // 缓存OAID
    @Volatile
    var cachedOaid: String? = null

    /**
     * 获取设备ID（使用Android ID）
     * @param context 用于获取Android ID
     */
    fun getDeviceId(context: Context): String {
        // getDeviceId and getAndroidId read the same setting and differ only in the fallback
        // string they return when it is null or the lookup throws.
        return try {
            val androidId = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            )
            androidId ?: "unknown_device_id"
        } catch (e: Exception) {
            Log.e("DeviceInfoUtil", "获取设备ID失败", e)
            "unknown_device_id"
        }
    }

    /**
     * 检查标识符是否有效
     * 如果为空或只由0和-组成，返回false
     */
    fun isValidIdentifier(identifier: String?): Boolean {
        // Null or empty is invalid. Anything else is invalid only when every character is 0 or -:
        // for example, "0000-0000" fails and "0a-0" passes.
        if (identifier.isNullOrEmpty()) {
            return false
        }
        
        try {
            // 检查是否只由0和-组成
            val zeroPattern = Pattern.compile("[0\\-]+")
            val matcher = zeroPattern.matcher(identifier)
            return !matcher.matches()
        } catch (e: Exception) {
            Log.e("DeviceInfoUtil", "正则匹配失败", e)
            // If matching throws, the identifier is treated as valid.
            return true
        }
    }

    // 获取ANDROID_ID
    fun getAndroidId(context: Context): String {
        return try {
            val androidId = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            )
            androidId ?: "unknown_android_id"
        } catch (e: Exception) {
            Log.e("DeviceInfoUtil", "获取Android ID失败", e)
            "unknown_android_id"
        }
    }

    // 获取并存储注册UUID
    fun getRegisterUuid(context: Context): String {
        val prefs = context.getSharedPreferences("device_info", Context.MODE_PRIVATE)
        var uuid = prefs.getString("register_uuid", null)

        // The first call generates a UUID and stores it with apply, which writes asynchronously;
        // later calls return the stored value. Clearing the app's preferences produces a new UUID
        // on the next call.
        if (uuid == null) {
            // 生成新UUID并存储
            uuid = java.util.UUID.randomUUID().toString()
            prefs.edit().putString("register_uuid", uuid).apply()
            Log.d("DeviceInfoUtil", "生成新的注册UUID: $uuid")
        }

        return uuid
    }

    // 获取客户端版本（打印版本信息）
    fun getClientVersion2(): String {
        return try {
            val version = "1.2.0"
            // 使用系统println打印版本信息
            System.out.println("DeviceInfoUtil getClientVersion() 版本信息: $version")
            version
        } catch (e: Exception) {
            // 使用系统println打印错误信息
            System.out.println("DeviceInfoUtil getClientVersion() 获取版本失败, 使用默认值: ${e.message}")
            "1.0.0"
        }
    }

    // 获取登录子渠道（打印子渠道信息）
    fun getLoginSubChannel2(): String {
        return try {
            val subChannel = "huawei"
            // 使用系统println打印登录子渠道信息
            System.out.println("DeviceInfoUtil getLoginSubChannel() 登录子渠道信息: $subChannel")
            subChannel
        } catch (e: Exception) {
            // 使用系统println打印错误信息
            System.out.println("DeviceInfoUtil getLoginSubChannel() 获取登录子渠道失败, 使用默认值: ${e.message}")
            "upgrade"
        }
    }
}
