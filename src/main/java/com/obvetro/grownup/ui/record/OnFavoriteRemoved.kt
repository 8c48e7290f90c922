/*
 * Confirms a favorite removal with a short toast, refreshes the button's look when a button is
 * given, and logs exampleText to standard output.
 */
package com.obvetro.grownup.ui.record

import android.widget.Toast
import com.google.android.material.button.MaterialButton

fun DetailExplanationDialogFragment.onFavoriteRemoved(favoriteButton: MaterialButton?) {
    Toast.makeText(requireContext(), "已取消收藏", Toast.LENGTH_SHORT).show()
    if (favoriteButton != null) {
        updateFavoriteButton(favoriteButton)
    }
    println("⭐ [DetailExplanation] 取消收藏活动: $exampleText")
}
