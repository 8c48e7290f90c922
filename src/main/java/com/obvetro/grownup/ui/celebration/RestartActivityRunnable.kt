/*
 * Asks for the new activity first and then kills the current process, so the relaunch comes up in
 * a new process.
 */
package com.obvetro.grownup.ui.celebration

import android.content.Intent
import android.os.Process
import androidx.fragment.app.FragmentActivity

// 以新主题重新启动界面（CelebrationAction 主题设置分支延迟执行）
class RestartActivityRunnable(private val activity: FragmentActivity, private val intent: Intent) : Runnable {
    override fun run() {
        activity.startActivity(intent)
        Process.killProcess(Process.myPid())
    }
}
