/*
 * Confirms a favorite add with a short toast, refreshes the button's look when a button is given,
 * and logs exampleText to standard output.
 */
package com.obvetro.grownup.ui.record

import android.widget.Toast
import com.google.android.material.button.MaterialButton

fun DetailExplanationDialogFragment.onFavoriteAdded(favoriteButton: MaterialButton?) {
    Toast.makeText(requireContext(), "已添加到收藏", Toast.LENGTH_SHORT).show()
    if (favoriteButton != null) {
        updateFavoriteButton(favoriteButton)
    }
    println("⭐ [DetailExplanation] 添加收藏活动: $exampleText")
}
