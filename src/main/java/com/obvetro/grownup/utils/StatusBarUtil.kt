/*
 * Sets an activity's status bar color and icon contrast. Both SDK branches run the same steps: let
 * content draw edge to edge, pick light or dark icons through the compat insets controller, and
 * assign the deprecated statusBarColor.
 */
package com.obvetro.grownup.utils

import android.os.Build
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.FragmentActivity

object StatusBarUtil {
    
    /**
     * 设置状态栏样式
     * @param activity FragmentActivity
     * @param color 状态栏颜色（ARGB）
     * @param isDarkIcons true=深色图标（适合浅色背景），false=浅色图标（适合深色背景）
     */
    fun setStatusBarStyle(activity: FragmentActivity, color: Int, isDarkIcons: Boolean) {
        val window = activity.window
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11+ 使用新API
            WindowCompat.setDecorFitsSystemWindows(window, false)
            WindowInsetsControllerCompat(window, window.decorView).apply {
                // Setting this to true selects dark icons for light backgrounds.
                isAppearanceLightStatusBars = isDarkIcons
            }
            @Suppress("DEPRECATION")
            window.statusBarColor = color
        } else {
            // Android 11 以下同样通过 WindowCompat 设置
            WindowCompat.setDecorFitsSystemWindows(window, false)
            WindowInsetsControllerCompat(window, window.decorView).apply {
                isAppearanceLightStatusBars = isDarkIcons
            }
            @Suppress("DEPRECATION")
            window.statusBarColor = color
        }
    }
    
}
