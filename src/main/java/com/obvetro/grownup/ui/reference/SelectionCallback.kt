/*
 * Receives a chosen dimension and acts by kind: 0 forwards it to a dropdown helper's listener and
 * closes its popup, 1 only dismisses a selector dialog, and any other kind makes the fragment
 * navigate to it. The target must be of the type its kind expects.
 */
package com.obvetro.grownup.ui.reference

import com.obvetro.grownup.data.model.AttributeType

class SelectionCallback(
    private val kind: Int,
    private val target: Any
) : ((AttributeType) -> Unit) {
    override fun invoke(selectedDimension: AttributeType) {
        when (kind) {
            0 -> {
                val helper = target as DimensionDropdownHelper
                helper.listener.invoke(selectedDimension)
                helper.popupWindow?.dismiss()
                helper.popupWindow = null
            }
            1 -> {
                val dialog = target as DimensionSelectorDialogFragment
                dialog.dismiss()
            }
            else -> {
                val fragment = target as ReferenceFragment
                fragment.navigateToDimension(selectedDimension)
                println("✅ [ReferenceFragment] 用户选择维度: ${selectedDimension.displayName}")
            }
        }
    }
}
