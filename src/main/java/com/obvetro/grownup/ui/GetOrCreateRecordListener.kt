/*
 * Refreshes MainActivity's profile data each time the record fragment reports a saved record.
 */
package com.obvetro.grownup.ui

import com.obvetro.grownup.ui.record.RecordFragment

/**
 * 记录保存回调监听器
 */
class GetOrCreateRecordListener(private val activity: MainActivity) : RecordFragment.OnRecordSavedListener {
    override fun onRecordSaved() {
        println("🔄 [MainActivity] RecordFragment回调被触发")
        activity.refreshProfileData()
    }
}
