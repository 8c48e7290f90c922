/*
 * Edits the nickname and avatar and uploads both in one updateUserInfo call. The avatar state
 * lives in fields filled by ActivityResultHandler callbacks. selectedAvatar holds a new image as
 * base64, avatarResetRequested asks for the default, and cameraPhotoUri records where the camera
 * writes. The four result launchers are created as property initialisers, because
 * registerForActivityResult has to run before the fragment is created. Taps reach ClickListener
 * and TouchActionListener, and saveProfile ends the flow by restoring the save button, showing a
 * toast and dismissing on success.
 */
package com.obvetro.grownup.ui.profile

import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.DialogFragment
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.UserAccountInfo
import com.obvetro.grownup.data.preferences.UserPreferences
import com.obvetro.grownup.service.UserService
import com.obvetro.grownup.utils.ImageCacheManager
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * 编辑个人资料：昵称与头像（相册 / 拍照 / 默认头像），保存时经 UserService.updateUserInfo 上传。
 */
class EditProfileDialogFragment : DialogFragment() {

    var userInfo: UserAccountInfo? = null
    var onSaveSuccess: (() -> Unit)? = null

    lateinit var etNickname: EditText
    lateinit var ivAvatar: ImageView
    private lateinit var btnSave: Button

    // The picked or captured avatar as base64; null keeps the current one.
    var selectedAvatar: String? = null
    /**
     * Only takes effect when no new image is selected. saveProfile then sends an empty image.
     */
    var avatarResetRequested = false
    /**
     * Remembered between launchCamera and the TakePicture result. That result only reports
     * success, so the photo has to be read back from this uri.
     */
    var cameraPhotoUri: Uri? = null

    val pickImageLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.GetContent(), { ActivityResultHandler(this, 0).onActivityResult(it) })
    private val takePictureLauncher: ActivityResultLauncher<Uri> =
        registerForActivityResult(ActivityResultContracts.TakePicture(), { ActivityResultHandler(this, 1).onActivityResult(it) })
    val cameraPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission(), { ActivityResultHandler(this, 2).onActivityResult(it) })
    // Storage permission; read as a field by DialogActionClickListener (mode 3).
    @JvmField
    val permissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission(), { ActivityResultHandler(this, 3).onActivityResult(it) })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_edit_profile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        etNickname = view.findViewById(R.id.et_nickname)
        ivAvatar = view.findViewById(R.id.iv_avatar)
        btnSave = view.findViewById(R.id.btn_save)
        // With a null userInfo the nickname field starts empty and loadAvatar is given a null URL.
        val info = userInfo
        etNickname.setText(info?.nickName ?: "")
        ImageCacheManager.loadAvatar(requireContext(), ivAvatar, info?.headImgUrl)
        ivAvatar.setOnClickListener(ClickListener(this, 2))
        btnSave.setOnClickListener { TouchActionListener(this, 0)() }
        view.findViewById<View>(R.id.btn_cancel).setOnClickListener { TouchActionListener(this, 1)() }
    }

    /**
     * Disabling the button while the upload runs stops a second tap from starting another save.
     * saveProfile re-enables it when the result arrives.
     */
    fun showSavingState(saving: Boolean) {
        btnSave.isEnabled = !saving
        btnSave.text = if (saving) "保存中..." else "保存"
    }

    fun launchCamera() {
        // A timestamped name gives every capture its own cache file. The authority packageName +
        // ".fileprovider" has to match a declared provider for getUriForFile to succeed.
        val file = File(requireContext().cacheDir, "avatar_${System.currentTimeMillis()}.jpg")
        val uri = FileProvider.getUriForFile(requireContext(), "${requireContext().packageName}.fileprovider", file)
        cameraPhotoUri = uri
        takePictureLauncher.launch(uri)
    }

    /** Turns the photo upright as its EXIF orientation says; other orientations are kept. */
    fun processCapturedBitmap(bitmap: Bitmap, uri: Uri): Bitmap {
        // If the stream cannot be opened, the angle is 0 and the bitmap is returned unchanged.
        val degrees = requireContext().contentResolver.openInputStream(uri)?.use { input ->
            when (ExifInterface(input).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                else -> 0f
            }
        } ?: 0f
        if (degrees == 0f) return bitmap
        val matrix = Matrix().apply { postRotate(degrees) }
        // The rotation swaps the sides for 90 and 270 degrees: a 4000×3000 bitmap tagged ROTATE_90
        // becomes 3000×4000.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    suspend fun saveProfile(nickname: String) {
        val context = requireContext()
        // A reset sends an empty image, so the server drops the picture and the default shows.
        val headImgData = when {
            selectedAvatar != null -> selectedAvatar
            avatarResetRequested -> ""
            else -> null
        }
        val result = UserService(context, UserPreferences(context)).updateUserInfo(nickName = nickname, headImgData = headImgData)
        // The upload may finish after the dialog is gone. Stopping here keeps showSavingState and
        // dismiss away from a fragment that is no longer added.
        if (!isAdded) return
        showSavingState(false)
        result.onSuccess {
            Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show()
            onSaveSuccess?.invoke()
            dismiss()
        }.onFailure { e ->
            Toast.makeText(context, "保存失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        private const val MAX_AVATAR_SIZE = 400

        /** Scales down so neither side exceeds MAX_AVATAR_SIZE; smaller images are kept as they are. */
        fun scaleBitmapToFit(bitmap: Bitmap): Bitmap {
            // Example: 1200×800 gives largest 1200 and scale 1/3, so the result is 400×266, since
            // 266.6 is truncated.
            val largest = maxOf(bitmap.width, bitmap.height)
            if (largest <= MAX_AVATAR_SIZE) return bitmap
            val scale = MAX_AVATAR_SIZE.toFloat() / largest
            // coerceAtLeast(1) stops a thin image from reaching zero: 4000×5 scales to 400×0.5,
            // which would truncate to 0, and createScaledBitmap rejects a zero size.
            return Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt().coerceAtLeast(1), (bitmap.height * scale).toInt().coerceAtLeast(1), true)
        }

        fun encodeBitmapToBase64(bitmap: Bitmap): String {
            val out = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out)
            // JPEG at quality 85. NO_WRAP keeps the base64 text on one line with no line breaks.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
        }

        /** 中文（非 ASCII）算 2 个字符，英文算 1 个。 */
        fun getNicknameDisplayWidth(nickname: String): Int {
            var width = 0
            // Counted per UTF-16 char: "ab中文" gives 1 + 1 + 2 + 2 = 6. A character outside the BMP
            // is two surrogate chars and so counts 4.
            for (c in nickname) width += if (c.code > 0x7F) 2 else 1
            return width
        }
    }
}
