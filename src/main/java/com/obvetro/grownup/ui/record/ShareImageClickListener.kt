/*
 * Handles the share preview dialog's buttons. For the sharing mode, it writes shareBitmap as a PNG
 * into a share_images folder under the app cache. It then turns that file into a content URI
 * through the app's FileProvider and opens a system chooser carrying the image and a text built
 * from activityText. Any exception in that chain is printed to stdout and swallowed, and the
 * dialog is dismissed either way.
 */
package com.obvetro.grownup.ui.record

import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream

// Modes 0 and 1 only close the dialog; any other mode shares the preview image first.
class ShareImageClickListener(
    val fragment: ActivitySharePreviewDialogFragment,
    val mode: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> fragment.dismiss()
            1 -> fragment.dismiss()
            else -> {
                // Without a bitmap the click returns early and the dialog stays open.
                val bitmap = fragment.shareBitmap ?: return
                val context = fragment.requireContext()
                val activityText = fragment.activityText

                try {
                    println("📤 [ActivityShare] 开始分享图片，活动: $activityText")

                    // If the folder cannot be created, opening the file below throws, and the
                    // catch handles it.
                    val cachePath = File(context.cacheDir, "share_images")
                    if (!cachePath.exists()) {
                        cachePath.mkdirs()
                        println("📁 [ActivityShare] 创建分享图片目录: ${cachePath.absolutePath}")
                    }

                    // The millisecond timestamp keeps repeated shares from overwriting each other,
                    // unless two land in the same millisecond.
                    val file =
                        File(cachePath, "activity_share_${System.currentTimeMillis()}.png")
                    val fileOutputStream = FileOutputStream(file)
                    // use closes the stream even if compress throws. The quality value 100 is
                    // ignored for PNG, which is lossless.
                    fileOutputStream.use {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
                        fileOutputStream.flush()
                    }

                    println("💾 [ActivityShare] 图片已保存: ${file.absolutePath}")

                    // The authority must match a provider registered as packageName plus
                    // ".fileprovider" that exposes this cache folder. Otherwise getUriForFile
                    // throws IllegalArgumentException.
                    val uri = FileProvider.getUriForFile(
                        context,
                        "${context.packageName}.fileprovider",
                        file,
                    )

                    println("🔗 [ActivityShare] 图片URI: $uri")

                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                        type = "image/png"
                        putExtra(Intent.EXTRA_STREAM, uri)
                        putExtra(
                            Intent.EXTRA_TEXT,
                            "我在「升维日志」完成了「$activityText」，一起来成为更强的自己吧！",
                        )
                        // Without this grant the receiving app cannot open the content URI.
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }

                    val chooser = Intent.createChooser(shareIntent, "分享到...").apply {
                        // NEW_TASK lets startActivity succeed even when the context is not an
                        // Activity.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    context.startActivity(chooser)
                    println("✅ [ActivityShare] 分享Intent已启动")
                } catch (e: Exception) {
                    println("❌ [ActivityShare] 分享失败: ${e.message}")
                    e.printStackTrace()
                }
                // Reached after both success and a caught failure, so the dialog always closes
                // once a bitmap exists.
                fragment.dismiss()
            }
        }
    }
}
