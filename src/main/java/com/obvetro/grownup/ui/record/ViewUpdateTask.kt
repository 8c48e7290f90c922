/*
 * A Runnable whose untyped fields are cast according to mode. Modes 0 and 1 schedule an
 * ExamplesDialogTask on a RecyclerView 300 ms later. Any other mode refreshes a RecordFragment's
 * skill selection card. A field of the wrong type fails with ClassCastException when the task
 * runs, not when it is built.
 */
package com.obvetro.grownup.ui.record

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.Skill
import com.obvetro.grownup.ui.theme.ThemeUtils

class ViewUpdateTask(
    val target: Any,
    val payload: Any,
    val extra: Any,
    val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            // Modes 0 and 1 differ only in the last argument passed to ExamplesDialogTask, 1
            // versus 4.
            0 -> (target as RecyclerView).postDelayed(
                ExamplesDialogTask(payload as ExamplesDialogFragment, extra as String, 1), 300
            )
            1 -> (target as RecyclerView).postDelayed(
                ExamplesDialogTask(payload as ExamplesDialogFragment, extra as String, 4), 300
            )
            else -> {
                val rec = target as RecordFragment
                val skills = payload as List<Skill>
                val attr = extra as AttributeType
                val skillSelectionCard = rec.view?.findViewById<View>(R.id.card_skill_selection)
                // An empty list hides the card and clears the adapter, so no earlier skills stay
                // listed.
                if (skills.isNotEmpty()) {
                    skillSelectionCard?.visibility = View.VISIBLE
                    rec.skillSelectionAdapter.updateSkills(skills)
                    println(
                        "✅ 加载维度技能: ${attr.displayName} - ${skills.size}个技能 - 卡片可见性: ${skillSelectionCard?.visibility}",
                    )
                } else {
                    skillSelectionCard?.visibility = View.GONE
                    rec.skillSelectionAdapter.updateSkills(emptyList())
                    println("❌ ${attr.displayName} 没有技能，隐藏技能选择模块")
                }
                // Step numbers are recomputed after either branch, but only while the fragment
                // still has a context.
                rec.context?.let {
                    rec.updateStepNumbers(ThemeUtils.getPrimaryColor(it))
                }
            }
        }
    }
}
