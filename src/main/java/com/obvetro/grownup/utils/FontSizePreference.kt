/*
 * Keeps the body-text size as an enum name in preferences. getFontSize maps it back, and
 * showFontSizeDialog lets the user pick a new size.
 */
package com.obvetro.grownup.utils

import android.content.Context

/**
 * 详情/深度学习正文的字体大小偏好（"font_size_settings"."content_font_size" 存枚举名）
 */
object FontSizePreference {

    enum class FontSize(val displayName: String, val scale: Float) {
        STANDARD("标准", 1.0f),
        LARGE("大", 1.25f),
        XLARGE("特大", 1.5f);

        fun getScaleFactor(): Float = scale
    }

    fun getFontSize(context: Context): FontSize {
        val name = context.getSharedPreferences("font_size_settings", Context.MODE_PRIVATE).getString("content_font_size", null)
        // A missing or unknown saved name falls back to STANDARD.
        return FontSize.values().firstOrNull { it.name == name } ?: FontSize.STANDARD
    }

    /**
     * 显示字体大小选择弹窗；选了不同的大小才保存并回调
     */
    fun showFontSizeDialog(context: Context, onFontSizeChanged: (FontSize) -> Unit) {
        // The current size is read before the dialog opens, so choosing the same size saves
        // nothing and skips the callback.
        val currentSize = getFontSize(context)
        CustomDialogHelper.showFontSizeDialog(context) { size ->
            if (size != currentSize) {
                context.getSharedPreferences("font_size_settings", Context.MODE_PRIVATE).edit().putString("content_font_size", size.name).apply()
                onFontSizeChanged(size)
            }
        }
    }
}
