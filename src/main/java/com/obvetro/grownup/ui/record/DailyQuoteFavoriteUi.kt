/*
 * Confirms that a daily quote was favorited with a toast, a filled icon and a log line.
 */
package com.obvetro.grownup.ui.record

import com.google.android.material.button.MaterialButton
import com.obvetro.grownup.R

internal fun dailyQuoteFavoriteUi(fragment: DeepStudyDialogFragment) {
    android.widget.Toast.makeText(fragment.requireContext(), "已收藏语录", android.widget.Toast.LENGTH_SHORT).show()
    // With no view or no button, the icon stays as it was.
    fragment.view?.findViewById<MaterialButton>(R.id.btn_favorite_deep_study)?.setIconResource(R.drawable.ic_favorite_filled)
    println("⭐ [每日语录收藏] 添加收藏: ${fragment.exampleText}")
}
