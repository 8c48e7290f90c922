/*
 * Runs one of two jobs chosen by kind, with extra cast to whatever that job needs. The cast to
 * BDConvertConfig sits outside the try, so a wrong extra type is not caught there.
 */
package com.obvetro.grownup.ui

import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.bytedance.ads.convert.BDConvert
import com.bytedance.ads.convert.config.BDConvertConfig
import com.obvetro.grownup.data.model.AttributeType

/**
 * Kind 9 starts the ByteDance SDK for MainActivity (run on its own thread); any other kind (10)
 * opens the reference tab on the dimension given.
 */
class ActivityTask(private val kind: Int, private val activity: FragmentActivity, private val extra: Any) : Runnable {
    override fun run() {
        // Any kind other than 9 takes the else branch, which needs activity to be a MainActivity
        // and extra an AttributeType; a null referenceFragment turns it into a no-op.
        when (kind) {
            9 -> {
                val config = extra as BDConvertConfig
                // Exceptions from init and the config logging are logged and not rethrown, so the
                // thread running this keeps going.
                try {
                    BDConvert.init(activity.application, config, activity)
                    println("✅ [ByteDance] SDK初始化调用完成 (传入Activity)")
                    println("   - 自动发送启动事件: ${config.getAutoSendLaunchEvent()}")
                    println("   - 调试日志已开启: ${config.getEnableLog()}")
                    println("   - 心跳事件已开启: ${config.getPlaySessionEnable()}")
                    println("   - OAID采集已开启: ${config.getEnableOAID()}")
                } catch (e: Exception) {
                    Log.e("MainActivity", "❌ [ByteDance] 子线程初始化异常", e)
                    println("❌ [ByteDance] 子线程初始化异常: ${e.message}")
                }
            }
            else -> (activity as MainActivity).referenceFragment?.navigateToDimension(extra as AttributeType)
        }
    }
}
