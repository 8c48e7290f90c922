/*
 * Reports a failed favorite action with a toast and a console log of the exception message, then
 * prints its stack trace.
 */
package com.obvetro.grownup.ui.record

import android.widget.Toast

fun DetailExplanationDialogFragment.onFavoriteFailed(e: Exception) {
    Toast.makeText(requireContext(), "收藏操作失败: ${e.message}", Toast.LENGTH_SHORT).show()
    println("❌ [DetailExplanation] 收藏操作失败: ${e.message}")
    e.printStackTrace()
}
