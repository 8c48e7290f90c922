/*
 * Routes one callback value by kind. With kind 0, the target is the history dialog and the value
 * is a stored reflection: it rebuilds the perspective and trait arrays from that reflection and
 * opens a read-only summary dialog. With any other kind, the target is a TextView and the value,
 * which must be an Int, becomes its text. Each branch casts without checking, so the caller must
 * pair kind, target and value type correctly or a ClassCastException is thrown.
 */
package com.obvetro.grownup.ui.reflection

import android.widget.TextView
import com.obvetro.grownup.data.model.DailySelfReflection
import com.obvetro.grownup.data.model.ReflectionPerspective
import org.json.JSONArray

class ReflectionDispatchListener(
    val kind: Int,
    val target: Any
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
                            0 -> {
                                val historyFragment = target as ReflectionHistoryDialogFragment
                                val reflection = value as DailySelfReflection
                                try {
                                    // An unknown perspective name makes valueOf throw, so the
                                    // record still opens, under GENERAL.
                                    val perspective = try {
                                        ReflectionPerspective.valueOf(reflection.perspective)
                                    } catch (e: Exception) {
                                        ReflectionPerspective.GENERAL
                                    }
                                    // 解析 JSON 数组形式的特质列表，失败时为空
                                    val negativeTraits = try {
                                        // Traits are stored as a JSON array string. For example,
                                        // ["a","b"] becomes arrayOf("a", "b"), while null or
                                        // malformed text yields an empty array, so the dialog
                                        // shows its empty placeholder.
                                        val jsonArray = JSONArray(reflection.negativeTraits)
                                        Array(jsonArray.length()) { jsonArray.getString(it) }
                                    } catch (e: Exception) {
                                        emptyArray<String>()
                                    }
                                    val positiveTraits = try {
                                        val jsonArray = JSONArray(reflection.positiveTraits)
                                        Array(jsonArray.length()) { jsonArray.getString(it) }
                                    } catch (e: Exception) {
                                        emptyArray<String>()
                                    }
                                    // Passing false means viewing an old record never awards
                                    // experience. If the history dialog is no longer attached,
                                    // parentFragmentManager throws, and the outer catch only logs
                                    // it.
                                    ReflectionSummaryDialogFragment.newInstance(perspective, negativeTraits, positiveTraits, false)
                                        .show(historyFragment.parentFragmentManager, "ReflectionDetail")
                                } catch (e: Exception) {
                                    println("显示自检记录详情失败: ${e.message}")
                                    e.printStackTrace()
                                }
                            }
                            else -> {
                                val textView = target as TextView
                                textView.text = (value as Int).toString()
                            }
                        }
    }
}
