/*
 * Sets up the front camera for the recording dialog. It waits on the provider future, stores the
 * provider and a new HD VideoCapture on the fragment, and binds a preview plus that capture to the
 * fragment's lifecycle. The preview draws onto the fragment's previewView surface provider, so
 * that view must exist before this runs.
 */
package com.obvetro.grownup.ui.mirror

import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.VideoCapture
import com.google.common.util.concurrent.ListenableFuture

/**
 * 相机初始化 Runnable
 * 用于初始化相机
 */
class CameraInitRunnable(
    private val fragment: MirrorPracticeRecordDialogFragment,
    private val cameraProviderFuture: ListenableFuture<ProcessCameraProvider>
) : Runnable {

    override fun run() {
        try {
            // get() blocks until the future completes and throws if it failed; the outer catch
            // then logs the error and nothing is bound.
            fragment.cameraProvider = cameraProviderFuture.get()
            println("📹 成功获取 CameraProvider")

            // 构建 Preview
            val preview = Preview.Builder()
                .build()
                .also {
                    it.setSurfaceProvider(fragment.previewView.surfaceProvider)
                }
            println("📹 创建 Preview 成功")

            // 创建录制器
            val recorder = Recorder.Builder()
                .setQualitySelector(QualitySelector.from(Quality.HD))
                .build()
            fragment.videoCapture = VideoCapture.withOutput(recorder)
            println("📹 创建 VideoCapture 成功")

            // 选择前置摄像头
            val cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA

            try {
                // Clears earlier bindings first so running this again starts from an empty set; if
                // cameraProvider is null both calls are skipped and camera logs as null.
                fragment.cameraProvider?.unbindAll()
                val camera = fragment.cameraProvider?.bindToLifecycle(
                    fragment,
                    cameraSelector,
                    preview,
                    fragment.videoCapture
                )
                println("📹 相机绑定成功，相机对象: $camera")
            } catch (e: Exception) {
                println("📹 相机绑定失败: ${e.message}")
                e.printStackTrace()
            }

        } catch (e: Exception) {
            println("📹 相机初始化失败: ${e.message}")
            e.printStackTrace()
        }
    }
}
