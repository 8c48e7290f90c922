package com.obvetro.grownup.utils

import android.content.Context
import android.view.View
import com.google.android.material.card.MaterialCardView
import kotlin.jvm.internal.Ref

/**
 * 字体大小卡片点击监听器
 * 用于在对话框中批量设置卡片的点击事件
 */
class FontSizeClickListener(
    private val standardCard: MaterialCardView,
    private val sizeRef: Ref.ObjectRef<MaterialCardView>,
    private val largeCard: MaterialCardView,
    private val extraLargeCard: MaterialCardView,
    private val position: Int,
    private val context: Context,
    private val animate: Boolean,
    private val sizeIndex: Int
) : View.OnClickListener {
    
    override fun onClick(v: View?) {
        // The card passed after sizeRef, and the order of the other two, differ per index.
        // standardCard is always passed again before the FontSize. Any index other than 0 or 1
        // selects XLARGE.
        when (sizeIndex) {
            0 -> {
                CustomDialogHelper.selectFontSizeCard(
                    sizeRef, standardCard, largeCard, extraLargeCard, position, context, animate,
                    standardCard, FontSizePreference.FontSize.STANDARD
                )
            }
            1 -> {
                CustomDialogHelper.selectFontSizeCard(
                    sizeRef, largeCard, standardCard, extraLargeCard, position, context, animate,
                    standardCard, FontSizePreference.FontSize.LARGE
                )
            }
            else -> {
                CustomDialogHelper.selectFontSizeCard(
                    sizeRef, largeCard, extraLargeCard, standardCard, position, context, animate,
                    standardCard, FontSizePreference.FontSize.XLARGE
                )
            }
        }
    }
}
