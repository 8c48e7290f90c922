/*
 * Loads all user attributes into the adapter as a map keyed by attribute type; failures are
 * logged, not rethrown.
 */
package com.obvetro.grownup.ui.record

internal suspend fun RecordFragment.fetchUserAttributes() {
	try {
		val attributes = userAttributeRepository.getAllAttributesSync()
		attributeAdapter.updateUserAttributes(attributes.associateBy { it.attributeType })
		println("📊 [RecordFragment] 加载了 ${attributes.size} 个用户维度数据")
	} catch (e: Exception) {
		println("⚠️ [RecordFragment] 加载用户维度数据失败: ${e.message}")
		e.printStackTrace()
	}
}
