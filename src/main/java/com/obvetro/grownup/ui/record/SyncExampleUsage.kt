/*
 * Increments the detail-usage count for the current example and dimension. On success it invokes
 * the reference listener, if one is set, to refresh icons; on failure it only logs.
 */
package com.obvetro.grownup.ui.record

import com.obvetro.grownup.data.model.AttributeType

/**
 * 同步示例使用情况，成功后通知刷新图标
 * 
 * @param type 属性维度类型
 */
internal suspend fun DetailExplanationDialogFragment.syncExampleUsage(type: AttributeType) {
    exampleUsageRepository.incrementDetailUsage(exampleText = exampleText, attributeType = type)
        .onSuccess {
            // 通知刷新图标
            referenceListener?.invoke()
            println("✅ [DetailExplanation] 已通知刷新图标")
        }
        .onFailure { error ->
            println("❌ [DetailExplanation] ExampleUsage同步失败: ${error.message}")
        }
}
