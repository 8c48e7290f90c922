/*
 * Confirms that a quote was unfavorited with a toast, an outlined icon on the same button and a
 * log line.
 */
package com.obvetro.grownup.ui.record

import com.google.android.material.button.MaterialButton
import com.obvetro.grownup.R

internal fun dailyQuoteUnfavoriteUi(fragment: DeepStudyDialogFragment) {
    android.widget.Toast.makeText(fragment.requireContext(), "已取消收藏语录", android.widget.Toast.LENGTH_SHORT).show()
    // Without a view or button, the icon update is skipped.
    fragment.view?.findViewById<MaterialButton>(R.id.btn_favorite_deep_study)?.setIconResource(R.drawable.ic_favorite_border)
    println("⭐ [每日语录收藏] 取消收藏: ${fragment.exampleText}")
}
