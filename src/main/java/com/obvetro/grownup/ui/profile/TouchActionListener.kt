/*
 * Runs the profile editor's button actions: mode 0 validates the nickname and starts the save, and
 * any other mode dismisses the dialog.
 */
package com.obvetro.grownup.ui.profile

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * 校验昵称并保存资料，或关闭对话框
 */
class TouchActionListener(private val fragment: EditProfileDialogFragment, private val mode: Int) : () -> Unit {
    override operator fun invoke() {
        when (mode) {
            0 -> {
                // Surrounding whitespace is trimmed, so a name made only of spaces counts as
                // empty, and the trimmed text is what gets saved.
                val nicknameStr: String =
                    fragment.etNickname.getText().toString().trim()
                if (nicknameStr.length == 0) {
                    Toast.makeText(fragment.getContext(), "请输入昵称", 0).show()
                } else if (EditProfileDialogFragment.Companion.getNicknameDisplayWidth(nicknameStr) > 20) {
                    Toast.makeText(fragment.getContext(), "昵称长度超过限制（中文算2个字符，英文算1个，最多20个字符）", 1)
                        .show()
                } else {
                    // The saving state is shown before the coroutine starts; lifecycleScope
                    // cancels the coroutine if the fragment is destroyed.
                    fragment.showSavingState(true)
                    fragment.lifecycleScope.launch {
                        fragment.saveProfile(nicknameStr)
                    }
                }
            }
            else -> fragment.dismiss()
        }
    }
}
