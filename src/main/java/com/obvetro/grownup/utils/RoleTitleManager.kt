package com.obvetro.grownup.utils

import android.content.Context
import com.obvetro.grownup.data.model.BusinessType

/**
 * 角色称号管理
 * A business's role title (for mirror practice, 宣告者) is unlocked the first time that practice is
 * completed; the unlock is kept in SharedPreferences "role_titles".
 */
object RoleTitleManager {

    private const val PREFS_NAME = "role_titles"

    /** Returns true only on the call that unlocks the title. */
    fun checkAndUnlockRoleTitle(context: Context, businessType: BusinessType): Boolean {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val key = "unlocked_${businessType.name}"
        if (prefs.getBoolean(key, false)) return false
        prefs.edit().putBoolean(key, true).putLong("${key}_time", System.currentTimeMillis()).apply()
        return true
    }
}
