/*
 * Stores and reads one string in the app_settings preferences. The getter returns null until
 * something has been written, and apply writes in the background.
 */
package com.obvetro.grownup.ui.tools

import android.content.Context

/**
 * 设置存储（"app_settings"）：工具页激励对话框的关闭方式
 */
class SettingsRepository(context: Context) {

    private val prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)

    fun setToolsMotivationDialogCloseAction(action: String) {
        prefs.edit().putString("tools_motivation_dialog_close_action", action).apply()
    }

    fun getToolsMotivationDialogCloseAction(): String? = prefs.getString("tools_motivation_dialog_close_action", null)

    companion object {
        /** 关闭后不再弹出 */
        const val CLOSE_ACTION_NO_POPUP = "no_popup"
    }
}
