package com.obvetro.grownup.ui.record

private suspend fun RecordFragment.fetchUserAttributes() {
	try {
		val attributes = userAttributeRepository.getAllAttributesSync()
		// Keyed by attribute type, so a later entry with the same type replaces an earlier one.
		attributeAdapter.userAttributes = attributes.associateBy { it.attributeType }
		attributeAdapter.notifyDataSetChanged()
		println("📊 [RecordFragment] 加载了 ${attributes.size} 个用户维度数据")
	} catch (e: Exception) {
		println("⚠️ [RecordFragment] 加载用户维度数据失败: ${e.message}")
		e.printStackTrace()
	}
}
