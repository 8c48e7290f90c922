/*
 * Runs one deferred action on a RecyclerView adapter, chosen by its integer code: 0 fires the
 * all-skills create listener, 1 returns an attribute-title repository built from the adapter's
 * context, and any other code sends slot 0 to the task list's slot click.
 */
package com.obvetro.grownup.ui.dashboard

import androidx.recyclerview.widget.RecyclerView

import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.repository.AttributeTitleRepository

class AdapterActionHandler(
    private val adapter: RecyclerView.Adapter<*>,
    private val action: Int
) : () -> Any {

    override fun invoke(): Any {
        return when (action) {
            0 -> {
                // The cast must match the code; pairing a code with the wrong adapter type throws
                // ClassCastException.
                val a = adapter as AllSkillsAdapter
                a.createClickListener.invoke()
                Unit
            }

            1 -> {
                val a = adapter as AttributesAdapter
                // 通过 adapter 的 context 获取数据库并创建仓库
                val db = AppDatabase.getDatabase(a.context!!)
                AttributeTitleRepository(db.attributeTitleDao())
            }

            else -> {
                val a = adapter as TaskListAdapter
                (a.onSlotClick).invoke(0)
                Unit
            }
        }
    }
}
