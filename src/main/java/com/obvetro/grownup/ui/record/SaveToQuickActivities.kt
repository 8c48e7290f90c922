/*
 * Adds the just-saved description as a quick activity unless one with that description already
 * exists, then reloads the fragment's quick list. Errors are caught and only logged, so they never
 * reach the caller.
 */
package com.obvetro.grownup.ui.record

import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.QuickActivity

    suspend fun saveToQuickActivities(
        fragment: RecordFragment,
        description: String,
        attributeType: AttributeType,
        expGained: Int,
        iconRes: Int?
    ) {
        try {
            // Duplicates are judged by description alone, so the same text with another attribute
            // or exp value is still skipped.
            val exists = fragment.quickActivityRepository.exists(description)

            if (exists) {
                println("⚠️ [RecordFragment] 快捷活动已存在: $description")
                return
            }

            val quickActivity = QuickActivity(
                attributeType = attributeType,
                description = description,
                expGained = expGained,
                iconRes = iconRes
            )

            val newId = fragment.quickActivityRepository.insert(quickActivity)
            println("✅ [RecordFragment] 添加快捷活动成功: id=$newId, desc=$description")
            fragment.loadQuickActivities()
        } catch (e: Exception) {
            println("❌ [RecordFragment] 添加快捷活动失败: ${e.message}")
            e.printStackTrace()
        }
    }
