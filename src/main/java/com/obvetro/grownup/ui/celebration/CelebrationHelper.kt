package com.obvetro.grownup.ui.celebration

/**
 * 按 kind 分派的二元函数：
 * 0 比较两个庆祝数据的优先级
 * (The shrinker also put two kotlinx.serialization lookups here, kinds 1 and else; they reached only
 * that library's internals and are left out. As a Comparator it gives the helper's Int result.)
 */
class CelebrationHelper(val kind: Int) : Function2<Any?, Any?, Any?>, Comparator<Any?> {
    override fun invoke(first: Any?, second: Any?): Any? {
        val oldItem = first as CelebrationData
        val newItem = second as CelebrationData
        // The result is negative, zero or positive as the old item's priority is lower,
        // equal or higher. For example, priorities 1 and 3 give a negative value.
        return oldItem.animationType.priority.compareTo(newItem.animationType.priority)
    }

    // The helper must return a Number, and its int value is the comparison result.
    override fun compare(first: Any?, second: Any?): Int = (invoke(first, second) as Number).toInt()
}
