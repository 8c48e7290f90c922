/*
 * Shows a toast, refreshes the favorite button if one is given, and logs exampleText once a
 * favorite is removed.
 */
package com.obvetro.grownup.ui.record

import android.widget.Toast
import com.google.android.material.button.MaterialButton

internal suspend fun DeepStudyDialogFragment.onActivityFavoriteRemoved(
    button: MaterialButton?
) {
    Toast.makeText(requireContext(), "已取消收藏", Toast.LENGTH_SHORT).show()

    // 更新按钮状态
    button?.let { updateFavoriteButton(it) }

    println("⭐ [DeepStudy] 取消收藏活动: $exampleText")
}
