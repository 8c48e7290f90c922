/*
 * Reacts to a chip becoming checked by passing it to the fragment's uncheckOtherChips, then
 * passing this listener's fixed attributeType to setAttributeFilter.
 */
package com.obvetro.grownup.ui.profile

class AttributeChipListener(
    private val fragment: ActivityHistoryDialogFragment,
    private val chip: com.google.android.material.chip.Chip,
    private val attributeType: com.obvetro.grownup.data.model.AttributeType
) :
    android.widget.CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(
        buttonView: android.widget.CompoundButton,
        isChecked: Boolean
    ) {
        // Unchecking does nothing, so only a newly checked chip changes the filter.
        if (isChecked) {
            // 取消其他chip的选中状态
            fragment.uncheckOtherChips(chip)
            // 设置属性过滤
            fragment.setAttributeFilter(attributeType)
        }
    }

}
