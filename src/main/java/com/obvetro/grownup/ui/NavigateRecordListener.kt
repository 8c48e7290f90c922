/*
 * Refreshes MainActivity's profile data whenever its record fragment reports a saved record, in
 * the same way as GetOrCreateRecordListener.
 */
package com.obvetro.grownup.ui

import com.obvetro.grownup.ui.record.RecordFragment

/**
 * 预选维度RecordFragment的回调监听器
 */
class NavigateRecordListener(private val activity: MainActivity) : RecordFragment.OnRecordSavedListener {
    override fun onRecordSaved() {
        println("🔄 [MainActivity] 预选维度RecordFragment回调被触发")
        activity.refreshProfileData()
    }
}
