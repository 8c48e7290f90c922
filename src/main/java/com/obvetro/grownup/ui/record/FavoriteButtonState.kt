/*
 * Maps a favorited flag onto the deep-study favorite button's icon and logs the dialog's
 * exampleText for each change; the toggle flow calls it on the main thread after a database write.
 */
package com.obvetro.grownup.ui.record

import android.graphics.Color
import com.google.android.material.button.MaterialButton
import com.obvetro.grownup.R

/**
 * 按 [isFavorited] 切换收藏按钮的图标（实心或边框爱心），图标着色为白色，
 * 并在控制台打印当前例句。
 */ // 更新按钮状态
internal fun DeepStudyDialogFragment.applyFavoriteButtonState(isFavorited: Boolean, button: MaterialButton) {
    if (isFavorited) {
        // 已收藏：使用实心爱心图标
        button.setIconResource(R.drawable.ic_favorite_filled)
        // The tint is white in both branches, so only the icon resource tells the two states
        // apart.
        button.iconTint = android.content.res.ColorStateList.valueOf(Color.WHITE)
        println("🔵 [DeepStudy] 更新收藏按钮: 已收藏 - $exampleText")
    } else {
        // 未收藏：使用边框爱心图标
        button.setIconResource(R.drawable.ic_favorite_border)
        button.iconTint = android.content.res.ColorStateList.valueOf(Color.WHITE)
        println("⚪ [DeepStudy] 更新收藏按钮: 未收藏 - $exampleText")
    }
}
