/*
 * Increments the deep-study usage count for the current example. Only on success does it call
 * onIconRefresh; a failure is just logged.
 */
package com.obvetro.grownup.ui.record

// 记录示例使用情况并同步刷新图标
internal suspend fun DeepStudyDialogFragment.recordExampleUsage() {
    exampleUsageRepository.incrementDeepStudyUsage(exampleText, attributeType)
    .onSuccess {
        // 通知外部刷新图标
        onIconRefresh?.invoke()
        println("✅ [DeepStudy] 已通知刷新图标")
    }.onFailure { t ->
        println("❌ [DeepStudy] ExampleUsage同步失败: ${t.message}")
    }
}
