/*
 * Routes a tap on one of three font-size cards to CustomDialogHelper.selectFontSizeCard, choosing
 * the card order and FontSize from the sizeIndex fixed at construction. Every call hands on the
 * same Ref.ObjectRef box, so all listeners built with one box share a single selection holder with
 * the dialog that made them.
 */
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
    private val sizeRef: Ref.ObjectRef<FontSizePreference.FontSize>,
    private val largeCard: MaterialCardView,
    private val extraLargeCard: MaterialCardView,
    private val primaryColor: Int,
    private val context: Context,
    private val isNightMode: Boolean,
    private val sizeIndex: Int
) : View.OnClickListener {
    
    /**
     * The branch depends only on sizeIndex, never on which view was clicked, so each card needs
     * its own listener built with its matching index.
     */
    override fun onClick(v: View?) {
        // The tapped card is passed again before its FontSize. Any index other than 0 or 1
        // selects XLARGE.
        when (sizeIndex) {
            0 -> {
                CustomDialogHelper.selectFontSizeCard(
                    sizeRef, standardCard, largeCard, extraLargeCard, primaryColor, context, isNightMode,
                    standardCard, FontSizePreference.FontSize.STANDARD
                )
            }
            1 -> {
                CustomDialogHelper.selectFontSizeCard(
                    sizeRef, largeCard, standardCard, extraLargeCard, primaryColor, context, isNightMode,
                    largeCard, FontSizePreference.FontSize.LARGE
                )
            }
            else -> {
                CustomDialogHelper.selectFontSizeCard(
                    sizeRef, largeCard, extraLargeCard, standardCard, primaryColor, context, isNightMode,
                    extraLargeCard, FontSizePreference.FontSize.XLARGE
                )
            }
        }
    }
}
