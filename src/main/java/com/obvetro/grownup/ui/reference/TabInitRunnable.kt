/*
 * Applies the selected style to the tab at position once the view can report its height.
 */
package com.obvetro.grownup.ui.reference

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obvetro.grownup.data.model.AttributeType

/**
 * 初始Tab样式延迟任务
 */
class TabInitRunnable(
    private val view: View,
    private val fragment: ReferenceFragment,
    private val iconView: ImageView?,
    private val titleView: TextView?,
    private val types: List<AttributeType>,
    private val position: Int
) : Runnable {
    override fun run() {
        // A half-height radius gives a pill shape, for example 20 for a 40px tab; before layout
        // the height is 0.
        val corner = view.height / 2f
        fragment.applyTabStyle(view, iconView!!, titleView!!, types[position], true, corner)
        println("✅ [ReferenceFragment] 初始Tab样式已设置: position=$position")
    }
}
