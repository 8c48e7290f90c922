/*
 * Restyles one tab through applyTabStyle: kind 1 marks it selected, while kind 0 and any other
 * kind mark it unselected. Each uses a corner radius of half the view height.
 */
package com.obvetro.grownup.ui.reference

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obvetro.grownup.data.model.AttributeType

class TabStyleRunnable(
    private val view: View,
    private val fragment: ReferenceFragment,
    private val iconView: ImageView?,
    private val titleView: TextView?,
    private val type: AttributeType,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                // 设置未选中样式
                val corner = view.height / 2f
                // iconView and titleView must be non-null when this runs, or the !! assertions
                // throw.
                fragment.applyTabStyle(view, iconView!!, titleView!!, type, false, corner)
            }
            1 -> {
                // 设置选中样式
                val corner = view.height / 2f
                fragment.applyTabStyle(view, iconView!!, titleView!!, type, true, corner)
            }
            else -> {
                // 设置未选中样式
                val corner = view.height / 2f
                fragment.applyTabStyle(view, iconView!!, titleView!!, type, false, corner)
            }
        }
    }
}
