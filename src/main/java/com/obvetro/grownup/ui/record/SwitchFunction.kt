/*
 * A function object whose behavior is picked by kind. Kinds 0 and 1 wrap a MatchResult's first
 * capture group in strong or em tags. Kinds 2 to 4 print a log line for a Skill or a Boolean and
 * return Unit from println. Any other kind returns an AttributeType's name.
 */
package com.obvetro.grownup.ui.record

import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.Skill

/**
 * 按 kind 选择具体行为的共用函数对象
 */
class SwitchFunction(
    val kind: Int,
) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?): Any? {
        return when (this.kind) {
            0 -> {
                // The MatchResult needs at least one capture group, because groupValues[1] is
                // read. A value of the wrong type throws ClassCastException.
                val groupValues = (value as MatchResult).groupValues

                "<strong>${groupValues[1]}</strong>"
            }

            1 -> {
                val groupValues = (value as MatchResult).groupValues

                "<em>${groupValues[1]}</em>"
            }

            2 -> {
                val localVal = value as Skill?
                println("选中技能: ${localVal?.name ?: "无选择"}")
            }

            3 -> {
                val localVal = value as Boolean?
                println("统计页面加载状态: $localVal")
            }

            4 -> {
                val localVal = value as Boolean?
                // VipDialogFragment's loading observer
                println("⏳ [VipDialogFragment] 加载状态: $localVal")
            }

            else -> {
                (value as AttributeType).name
            }
        }
    }
}
