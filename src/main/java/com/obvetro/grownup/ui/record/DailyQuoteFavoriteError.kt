/*
 * Shows a failed quote favorite action in a toast and logs its stack trace.
 */
package com.obvetro.grownup.ui.record

internal fun dailyQuoteFavoriteError(fragment: DeepStudyDialogFragment, e: Exception) {
    // A null exception message appears as the text null.
    android.widget.Toast.makeText(fragment.requireContext(), "收藏操作失败: ${e.message}", android.widget.Toast.LENGTH_SHORT).show()
    println("❌ [每日语录收藏] 操作失败: ${e.message}")
    e.printStackTrace()
}
