/*
 * Reacts to a filter chip becoming checked by calling the fragment's uncheckOtherChips with that
 * chip and then setAttributeFilter. Type 0 always passes null, while any other type derives the
 * attribute from the chip's visible label. Unchecking a chip does nothing.
 */
package com.obvetro.grownup.ui.profile

class FilterChipListener(
    private val fragment: ActivityHistoryDialogFragment,
    private val chip: com.google.android.material.chip.Chip,
    private val type: Int
) :
    android.widget.CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(
        buttonView: android.widget.CompoundButton,
        isChecked: Boolean
    ) {
        when (type) {
            0 -> {
                if (isChecked) {
                    // 取消其他chip的选中状态
                    fragment.uncheckOtherChips(chip)
                    // 设置属性过滤
                    fragment.setAttributeFilter(null)
                }
            }

            else -> {
                if (isChecked) {
                    // 取消其他chip的选中状态
                    fragment.uncheckOtherChips(chip)

                    // 设置属性过滤
                    val attributeType = when (chip.text.toString()) {
                        "全部" -> null
                        "体魄" -> com.obvetro.grownup.data.model.AttributeType.PHYSIQUE
                        "心境" -> com.obvetro.grownup.data.model.AttributeType.MENTALITY
                        "敏捷" -> com.obvetro.grownup.data.model.AttributeType.AGILITY
                        "智力" -> com.obvetro.grownup.data.model.AttributeType.INTELLIGENCE
                        "魅力" -> com.obvetro.grownup.data.model.AttributeType.CHARISMA
                        else -> null
                    }
                    // The label must match one of the listed strings exactly. The all-items label
                    // and any unlisted text both yield null, the same value that type 0 passes.
                    fragment.setAttributeFilter(attributeType)
                }
            }
        }
    }

}
