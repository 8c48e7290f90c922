/*
 * Handles the result of a multi-permission request for mirror practice. When every permission is
 * granted it starts the recording fragment's camera; otherwise it shows a long toast and closes
 * that fragment.
 */
package com.obvetro.grownup.ui.mirror

import android.widget.Toast
import androidx.activity.result.ActivityResultCallback

/**
 * 对镜练习内部类 - 权限请求结果回调
 * <p>
 * 处理相机、录音等权限授予结果：
 * <ul>
 *   <li>全部授权：初始化相机</li>
 *   <li>任一拒绝：提示并关闭</li>
 * </ul>
 *
 * @param fragment 对镜练习录制页面 Fragment 实例
 * @see MirrorPracticeRecordDialogFragment
 */
internal class MirrorPermissionResultCallback(
    private val fragment: MirrorPracticeRecordDialogFragment
) : ActivityResultCallback<Map<String, Boolean>> {
    
    override fun onActivityResult(result: Map<String, Boolean>) {
        println("📹 权限请求结果: $result")
        // all on an empty map is true, so a result with no entries also starts the camera.
        val allGranted = result.all { it.value }
        if (allGranted) {
            println("📹 所有权限已授予，启动相机")
            fragment.initCamera()
        } else {
            println("📹 权限被拒绝")
            Toast.makeText(
                fragment.requireContext(),
                "需要相机和录音权限才能使用对镜练习",
                Toast.LENGTH_LONG
            ).show()
            fragment.dismiss()
        }
    }
}
