/*
 * Receives the results of four activity-result launchers for the profile editor, with mode
 * choosing how the untyped result is read: 0 treats it as a picked image Uri, 1 as the success
 * flag of a camera capture, 2 as the camera permission answer, and any other value as the gallery
 * permission answer. Both image paths decode the picture, shrink it with scaleBitmapToFit and
 * encode it to Base64. They store that string in the fragment's selectedAvatar, clear
 * avatarResetRequested and show a circle-cropped preview in ivAvatar. The permission paths go on
 * to launchCamera or the image picker on consent and show a toast on refusal.
 */
package com.obvetro.grownup.ui.profile

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import android.widget.Toast

import androidx.activity.result.ActivityResultCallback

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions

import java.io.File
import java.io.InputStream

/**
 * 处理图片选择、拍照及权限请求的结果
 */
class ActivityResultHandler(private val fragment: EditProfileDialogFragment, private val mode: Int) :
    ActivityResultCallback<Any?> {
    /**
     * Each branch casts the result outside any try, so a result of another type than the branch
     * expects throws ClassCastException; mode must match the contract of the launcher this
     * instance is registered with.
     */
    override fun onActivityResult(result: Any?) {
        val imageUri: Uri?
        val inputStream: InputStream?
        val originalBitmap: Bitmap?
        val scaledBitmap: Bitmap
        val base64: String
        when (mode) {
            0 -> {
                // A null Uri means nothing was picked, and the branch then does nothing at all.
                val uri: Uri? = result as Uri?
                if (uri != null) {
                    try {
                        inputStream = fragment.requireContext().getContentResolver().openInputStream(uri)
                        // use closes the stream after decoding; decodeStream returns null for data
                        // it cannot decode, and the !! on the next line then throws into the catch
                        // below, which shows the failure toast.
                        originalBitmap = inputStream.use { BitmapFactory.decodeStream(it) }
                        scaledBitmap = EditProfileDialogFragment.Companion.scaleBitmapToFit(originalBitmap!!)
                        base64 = EditProfileDialogFragment.Companion.encodeBitmapToBase64(scaledBitmap)
                        // Clearing avatarResetRequested means a picked image overrides an earlier
                        // choice of the default avatar.
                        fragment.selectedAvatar = base64
                        fragment.avatarResetRequested = false
                        // Disk caching is off, so the in-memory bitmap is not written to Glide's
                        // disk cache; the circle crop applies only to the preview, while the
                        // stored Base64 keeps the uncropped scaled bitmap.
                        Glide.with(fragment)
                            .load(scaledBitmap)
                            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                            .transform(CircleCrop())
                            .into(fragment.ivAvatar)
                        Log.d(
                            "EditProfileDialog",
                            "图片选择成功，数据大小: " + base64.length
                        )
                    } catch (e: Exception) {
                        Log.e("EditProfileDialog", "处理图片失败", e)
                        // Duration 0 is Toast.LENGTH_SHORT.
                        Toast.makeText(fragment.getContext(), "图片处理失败", 0).show()
                    }
                }
            }
            1 -> {
                // Only true continues; false is just logged. The photo location comes from
                // cameraPhotoUri, which has to be set on the fragment before the capture starts,
                // since a null Uri skips all processing.
                val isSuccess: Boolean = result as Boolean
                if (isSuccess) {
                    imageUri = fragment.cameraPhotoUri
                    if (imageUri != null) {
                        try {
                            inputStream = fragment.requireContext().getContentResolver().openInputStream(imageUri)
                            originalBitmap = BitmapFactory.decodeStream(inputStream)
                            if (inputStream != null) {
                                inputStream.close()
                            }
                            // The decoded bitmap goes through processCapturedBitmap together with
                            // its Uri before scaling, whereas the gallery path scales the decoded
                            // bitmap directly.
                            scaledBitmap =
                                EditProfileDialogFragment.Companion.scaleBitmapToFit(
                                    fragment.processCapturedBitmap(originalBitmap!!, imageUri)
                                )
                            base64 = EditProfileDialogFragment.Companion.encodeBitmapToBase64(scaledBitmap)
                            fragment.selectedAvatar = base64
                            fragment.avatarResetRequested = false
                            Glide.with(fragment)
                                .load(scaledBitmap)
                                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                                .transform(CircleCrop())
                                .into(fragment.ivAvatar)
                            Log.d(
                                "EditProfileDialog",
                                "拍照成功，数据大小: " + base64.length
                            )
                            // 删除拍照生成的临时文件
                            val tempFile = File(imageUri.getPath() ?: "")
                            // The file is removed only after the Base64 copy has been stored, so
                            // the avatar no longer needs it; when no file exists at the Uri's path
                            // nothing is deleted.
                            if (tempFile.exists()) {
                                tempFile.delete()
                            }
                        } catch (e: Exception) {
                            Log.e("EditProfileDialog", "处理拍照图片失败", e)
                            Toast.makeText(fragment.getContext(), "图片处理失败", 0).show()
                        }
                    }
                } else {
                    Log.d("EditProfileDialog", "拍照取消或失败")
                }
            }
            2 -> {
                val granted: Boolean = result as Boolean
                if (granted) {
                    Log.d("EditProfileDialog", "相机权限已授予")
                    // With the permission granted the camera starts at once, so the user does not
                    // have to tap the camera option again.
                    fragment.launchCamera()
                } else {
                    Log.d("EditProfileDialog", "相机权限被拒绝")
                    Toast.makeText(fragment.getContext(), "需要相机权限才能拍照", 0).show()
                }
            }
            else -> {
                val granted2: Boolean = result as Boolean
                if (granted2) {
                    Log.d("EditProfileDialog", "存储权限已授予")
                    fragment.pickImageLauncher.launch("image/*")
                } else {
                    Log.d("EditProfileDialog", "存储权限被拒绝")
                    Toast.makeText(
                        fragment.getContext(), "需要访问相册权限才能选择图片",
                        0
                    ).show()
                }
            }
        }
    }
}
