/*
 * Handles taps in the avatar option dialogs. With mode 0 the tapped index chooses the source: 0
 * opens the image picker, 1 the camera and 2 reverts to the default avatar. The picker and camera
 * paths check for the needed permission first and, if it is missing, show an explanation dialog
 * that cannot be cancelled before anything is requested. Any other mode is the consent button of
 * the camera explanation dialog, which this class builds with mode 1 and which starts the camera
 * permission request.
 */
package com.obvetro.grownup.ui.profile

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Build
import android.util.Log

import androidx.core.content.ContextCompat

import com.obvetro.grownup.R
import com.obvetro.grownup.ui.CelebrationTestClickListener
import com.obvetro.grownup.ui.games.DialogActionClickListener

/**
 * 处理头像选项对话框的选择
 */
class AvatarOptionsListener(private val fragment: EditProfileDialogFragment, private val mode: Int) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (mode) {
            0 -> {
                // Indexes other than 0, 1 and 2 do nothing.
                when (which) {
                    0 -> {
                        fragment.avatarResetRequested = false
                        val permission: String
                        // From API 33 photo access is granted through READ_MEDIA_IMAGES and on
                        // older versions through READ_EXTERNAL_STORAGE, so both the check and the
                        // permission passed on depend on the running version.
                        permission = if (Build.VERSION.SDK_INT >= 33) {
                            "android.permission.READ_MEDIA_IMAGES"
                        } else {
                            "android.permission.READ_EXTERNAL_STORAGE"
                        }
                        // 0 is PackageManager.PERMISSION_GRANTED, so when access is already held
                        // the picker opens without any dialog.
                        if (ContextCompat.checkSelfPermission(fragment.requireContext(), permission) == 0) {
                            Log.d("EditProfileDialog", "已有相册访问权限")
                            fragment.pickImageLauncher.launch("image/*")
                        } else {
                            // setCancelable(false) keeps the dialog up until one of its two
                            // buttons is tapped; the chosen permission name is handed to the
                            // consent button's listener.
                            AlertDialog.Builder(fragment.requireContext())
                                .setTitle("需要相册访问权限")
                                .setMessage("为了选择头像图片，需要访问您的相册。请在下一步授予相册访问权限。")
                                .setPositiveButton(
                                    "同意",
                                    DialogActionClickListener(3, fragment, permission)
                                )
                                .setNegativeButton(
                                    "取消",
                                    CelebrationTestClickListener(4)
                                )
                                .setCancelable(false)
                                .show()
                        }
                    }
                    1 -> {
                        // As with the gallery option, a new photo choice clears an earlier request
                        // to reset the avatar.
                        fragment.avatarResetRequested = false
                        if (ContextCompat.checkSelfPermission(
                                fragment.requireContext(),
                                "android.permission.CAMERA"
                            ) == 0
                        ) {
                            Log.d("EditProfileDialog", "已有相机权限")
                            fragment.launchCamera()
                        } else {
                            // The consent button gets this class with mode 1, whose else branch
                            // requests CAMERA through cameraPermissionLauncher; as above, the
                            // dialog stays until a button is tapped.
                            AlertDialog.Builder(fragment.requireContext())
                                .setTitle("需要相机权限")
                                .setMessage("为了拍摄头像，需要访问您的相机。请在下一步授予相机权限。")
                                .setPositiveButton(
                                    "同意",
                                    AvatarOptionsListener(fragment, 1)
                                )
                                .setNegativeButton(
                                    "取消",
                                    CelebrationTestClickListener(5)
                                )
                                .setCancelable(false)
                                .show()
                        }
                    }
                    2 -> {
                        // No custom image is kept and the reset flag is raised, while the default
                        // drawable is shown at once; picking an image or photo later sets the flag
                        // back to false.
                        fragment.selectedAvatar = null
                        fragment.avatarResetRequested = true
                        fragment.ivAvatar.setImageResource(R.drawable.ic_default_avatar)
                        Log.d("EditProfileDialog", "选择使用默认头像")
                    }
                }
            }
            else -> {
                Log.d("EditProfileDialog", "用户同意授予相机权限，开始请求权限")
                fragment.cameraPermissionLauncher.launch("android.permission.CAMERA")
            }
        }
    }
}
