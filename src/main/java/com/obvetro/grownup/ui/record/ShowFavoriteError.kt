/*
 * Logs the exception's message and resets the button to the bordered icon, so any failure is shown
 * as not favorited.
 */
package com.obvetro.grownup.ui.record

import android.content.res.ColorStateList
import com.google.android.material.button.MaterialButton
import com.obvetro.grownup.R

internal fun showFavoriteError(e: Exception, favoriteButton: MaterialButton) {
    println("❌ [DetailExplanation] 更新收藏按钮失败: ${e.message}")
    favoriteButton.setIconResource(R.drawable.ic_favorite_border)
    favoriteButton.iconTint = ColorStateList.valueOf(0xFFFFFFFF.toInt())
}
