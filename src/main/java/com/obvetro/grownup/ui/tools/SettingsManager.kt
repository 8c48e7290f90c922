/*
 * Keeps a single process-wide instance that forwards the tools motivation dialog's close action to
 * a SettingsRepository built on the application context. Double-checked locking on a volatile
 * field creates only one instance, even when called from several threads.
 */
package com.obvetro.grownup.ui.tools

import android.content.Context

/**
 * 设置管理器（单例），把设置写入 SettingsRepository
 */
class SettingsManager private constructor(private val repository: SettingsRepository) {

    fun setToolsMotivationDialogCloseAction(action: String) = repository.setToolsMotivationDialogCloseAction(action)
    fun getToolsMotivationDialogCloseAction(): String? = repository.getToolsMotivationDialogCloseAction()

    companion object {
        @Volatile
        private var instance: SettingsManager? = null

        fun getInstance(context: Context): SettingsManager = instance ?: synchronized(this) {
            instance ?: SettingsManager(SettingsRepository(context.applicationContext)).also { instance = it }
        }
    }
}
