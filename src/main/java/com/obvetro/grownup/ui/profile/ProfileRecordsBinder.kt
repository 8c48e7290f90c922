/*
 * Fills the activity adapter with records enriched with association data. When the conversion
 * throws, it falls back to the plain records.
 */
package com.obvetro.grownup.ui.profile

import com.obvetro.grownup.data.model.ActivityRecord

/**
 * 将活动记录绑定到适配器，先转换为带关联信息的结构；失败时回退到基础展示。
 */
suspend fun ProfileFragment.bindActivityRecords(records: List<ActivityRecord>?) {
    try {
        // A null list is treated as empty.
        val withAssociations = convertToRecordsWithAssociations(records ?: emptyList())
        activityAdapter.setRecords(withAssociations)
    } catch (e: Exception) {
        println("转换活动记录关联信息失败: ${e.message}")
        activityAdapter.setRecordsWithAssociations(records ?: emptyList())
    }
}
