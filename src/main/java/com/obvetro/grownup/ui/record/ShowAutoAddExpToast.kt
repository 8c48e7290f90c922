/*
 * Shows a fixed +2 EXP toast; it adds no experience itself.
 */
package com.obvetro.grownup.ui.record

import android.widget.Toast

// 显示自动添加经验值提示
internal fun DeepStudyDialogFragment.showAutoAddExpToast() {
    Toast.makeText(
        requireContext(),
        "已自动添加 +2 EXP 经验值",
        Toast.LENGTH_SHORT
    ).show()
}
