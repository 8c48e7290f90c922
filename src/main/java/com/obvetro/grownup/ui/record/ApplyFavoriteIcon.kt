/*
 * Shows a favorite button's icon as filled or bordered according to the flag, with the same tint
 * either way, and logs the new state with exampleText. It must run on the main thread because it
 * changes a view.
 */
package com.obvetro.grownup.ui.record

import android.content.res.ColorStateList
import com.google.android.material.button.MaterialButton
import com.obvetro.grownup.R

internal fun DetailExplanationDialogFragment.applyFavoriteIcon(isFavorited: Boolean, favoriteButton: MaterialButton) {
    if (isFavorited) {
        favoriteButton.setIconResource(R.drawable.ic_favorite_filled)
        favoriteButton.iconTint = ColorStateList.valueOf(0xFFFFFFFF.toInt())
        println("🔵 [DetailExplanation] 更新收藏按钮: 已收藏 - $exampleText")
    } else {
        favoriteButton.setIconResource(R.drawable.ic_favorite_border)
        favoriteButton.iconTint = ColorStateList.valueOf(0xFFFFFFFF.toInt())
        println("⚪ [DetailExplanation] 更新收藏按钮: 未收藏 - $exampleText")
    }
}
