/*
 * Shows a short toast saying one EXP point was added automatically.
 */
package com.obvetro.grownup.ui.record

import android.widget.Toast

/**
 * 显示自动添加经验值Toast
 */
internal suspend fun DetailExplanationDialogFragment.showAutoAddExpToast() {
    Toast.makeText(requireContext(), "已自动添加 +1 EXP 经验值", Toast.LENGTH_SHORT).show()
}
