/*
 * Fallback for when refreshing the favorite button throws: it logs the exception message and
 * resets the button to the not-favorited look.
 */
package com.obvetro.grownup.ui.record

import android.graphics.Color
import com.google.android.material.button.MaterialButton
import com.obvetro.grownup.R

/**
 * 将收藏按钮更新失败上报至控制台，并将按钮恢复为未收藏状态的图标。
 */ // 失败时设置为未收藏状态
internal fun reportFavoriteButtonFailure(e: Exception, button: MaterialButton) {
    println("❌ [DeepStudy] 更新收藏按钮失败: ${e.message}")
    button.setIconResource(R.drawable.ic_favorite_border)
    // Uses the same white tint as applyFavoriteButtonState, so the reset looks like a normal
    // unfavorited state.
    button.iconTint = android.content.res.ColorStateList.valueOf(Color.WHITE)
}
