/*
 * Keeps the user's theme choices (a colour index into a fixed list of 30 palettes, a night-mode
 * flag and a follow-system flag) in a private SharedPreferences file, and passes the night setting
 * to AppCompatDelegate. The setters only stage choices in per-instance fields. apply() writes
 * them, using the saved or system value for anything not staged. getThemeColorValue() and
 * isNightMode() prefer a staged value, so a fresh instance sees only what was saved.
 */
package com.obvetro.grownup.ui.theme

import android.content.Context
import android.content.SharedPreferences

import androidx.appcompat.app.AppCompatDelegate

class ThemeManager(private val context: Context) {
    /**
     * Every instance opens the same private file, so saved values are shared across instances
     * while the staged fields below are not.
     */
    internal val preferences: SharedPreferences = context.getSharedPreferences("theme_preferences", Context.MODE_PRIVATE)
    
    data class ThemeColor(val name: String, val primaryColor: String, val primaryDarkColor: String)
    
    companion object {
        // 精心挑选的30种不重复主题颜色
        val themeColors = listOf(
            // 蓝色系
            ThemeColor("经典蓝", "#2196F3", "#1976D2"),
            ThemeColor("天空蓝", "#03A9F4", "#0288D1"),
            ThemeColor("深海蓝", "#00BCD4", "#0097A7"),
            ThemeColor("靛青蓝", "#3F51B5", "#303F9F"),
            ThemeColor("钴蓝", "#673AB7", "#512DA8"),
            
            // 绿色系
            ThemeColor("薄荷绿", "#4CAF50", "#388E3C"),
            ThemeColor("青草绿", "#8BC34A", "#689F38"),
            ThemeColor("森林绿", "#009688", "#00796B"),
            ThemeColor("橄榄绿", "#CDDC39", "#AFB42B"),
            ThemeColor("翡翠绿", "#00C853", "#00A040"),
            
            // 红色系
            ThemeColor("珊瑚红", "#F44336", "#D32F2F"),
            ThemeColor("玫瑰红", "#E91E63", "#C2185B"),
            ThemeColor("樱花粉", "#FF69B4", "#FF1493"),
            ThemeColor("桃花粉", "#FFB6C1", "#FF91A4"),
            ThemeColor("西瓜红", "#FF5252", "#FF1744"),
            
            // 橙色系
            ThemeColor("琥珀橙", "#FF9800", "#F57C00"),
            ThemeColor("夕阳橙", "#FF5722", "#E64A19"),
            ThemeColor("南瓜橙", "#FF6F00", "#E65100"),
            ThemeColor("橘子橙", "#FFC107", "#FFA000"),
            ThemeColor("蜜桃橙", "#FFAB91", "#FF8A65"),
            
            // 紫色系
            ThemeColor("葡萄紫", "#9C27B0", "#7B1FA2"),
            ThemeColor("薰衣草", "#BA68C8", "#AB47BC"),
            ThemeColor("紫罗兰", "#7E57C2", "#673AB7"),
            ThemeColor("梅子紫", "#9575CD", "#7E57C2"),
            ThemeColor("丁香紫", "#CE93D8", "#BA68C8"),
            
            // 特殊色系
            ThemeColor("巧克力", "#795548", "#5D4037"),
            ThemeColor("咖啡棕", "#6D4C41", "#5D4037"),
            ThemeColor("石墨灰", "#607D8B", "#455A64"),
            ThemeColor("银河灰", "#9E9E9E", "#757575"),
            ThemeColor("炭黑", "#424242", "#212121")
        )
    }
    
    // 主题设置弹窗里的临时选择：只作用于这个实例，apply() 才保存
    private var tempFollowSystem: Boolean? = null
    /**
     * Null means nothing staged; isNightMode() and apply() then fall back to the saved or system
     * value.
     */
    private var tempDarkMode: Boolean? = null
    private var tempThemeColor: Int? = null

    fun getThemeColorValue(): Int = tempThemeColor ?: preferences.getInt("theme_color", 5) // 默认选择薄荷绿

    fun setTempDarkMode(darkMode: Boolean) { tempDarkMode = darkMode }

    fun setTempThemeColor(colorIndex: Int) { tempThemeColor = colorIndex }

    /**
     * These set* variants return this so calls can be chained before apply(); setNightMode stages
     * the same field as setTempDarkMode.
     */
    fun setFollowSystem(followSystem: Boolean): ThemeManager { tempFollowSystem = followSystem; return this }

    fun setNightMode(nightMode: Boolean): ThemeManager { tempDarkMode = nightMode; return this }

    fun setThemeColor(colorIndex: Int): ThemeManager { tempThemeColor = colorIndex; return this }

    /** Saves the choices made through the setters and applies the night mode. */
    fun apply() {
        // The colour is written only when one was staged, so apply() after only a night-mode
        // change leaves the saved index alone.
        tempThemeColor?.let { preferences.edit().putInt("theme_color", it).apply() }
        // For example, after only setNightMode(true) with follow_system saved as true, this passes
        // (true, true), so follow-system wins and the night flag is not saved.
        applyTheme(tempDarkMode ?: isNightMode(), tempFollowSystem ?: isFollowSystem())
    }

    fun getThemeColor(): ThemeColor {
        val colorIndex = getThemeColorValue()
        // The index is used directly, so it must lie in 0..29 for the 30 entries.
        return themeColors[colorIndex]
    }
    
    fun isFollowSystem(): Boolean {
        // Reads only the saved flag (default true), not a staged setFollowSystem value.
        return preferences.getBoolean("follow_system", true)
    }
    
    fun isNightMode(): Boolean {
        tempDarkMode?.let { return it }
        if (isFollowSystem()) {
            // Masking keeps only the night bits of uiMode, so the answer tracks the current system
            // configuration rather than any saved flag.
            return context.resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK == android.content.res.Configuration.UI_MODE_NIGHT_YES
        }
        return preferences.getBoolean("night_mode", false)
    }
    
    fun applyTheme(nightMode: Boolean, followSystem: Boolean) {
        preferences.edit().putBoolean("follow_system", followSystem).apply()
        // night_mode is written only for an explicit choice, so switching to follow-system keeps
        // the last explicit value.
        if (!followSystem) {
            preferences.edit().putBoolean("night_mode", nightMode).apply()
        }
        
        // 应用 AppCompatDelegate 主题
        if (followSystem) {
            AppCompatDelegate.setDefaultNightMode(
                AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            )
        } else {
            AppCompatDelegate.setDefaultNightMode(
                if (nightMode) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
            )
        }
    }
}
