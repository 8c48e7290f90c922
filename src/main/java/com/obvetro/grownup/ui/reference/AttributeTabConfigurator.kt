/*
 * Gives each tab from a TabLayoutMediator a custom view with an icon and a label for the attribute
 * type at that position. The icon comes from the attribute type and the label from a fixed text
 * for each enum constant. Styling is handed to a TabStyleRunnable that is posted to the view.
 */
package com.obvetro.grownup.ui.reference

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.AttributeType

/**
 * 属性Tab配置策略
 * 
 * 配置属性Tab的图标和文字
 */
class AttributeTabConfigurator(
    private val fragment: ReferenceFragment,
    private val attributeTypes: List<AttributeType>
) : TabLayoutMediator.TabConfigurationStrategy {
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        // Position indexes attributeTypes directly, so this list needs at least as many entries as
        // the mediator has tabs, or an IndexOutOfBoundsException is thrown.
        val attributeType = attributeTypes[position]
        // 创建自定义Tab布局（图标 + 文字）
        val tabView = LayoutInflater.from(fragment.requireContext())
            .inflate(R.layout.custom_attribute_tab, null)
        val tabIcon = tabView.findViewById<ImageView>(R.id.tab_icon)
        val tabText = tabView.findViewById<TextView>(R.id.tab_text)
        // 设置图标
        tabIcon.setImageResource(attributeType.iconResId)
        // 设置文字
        val tabName = when (fragment.pagerAdapter.attributeTypes[position]) {
            AttributeType.INTELLIGENCE -> "智力"
            AttributeType.PHYSIQUE -> "体魄"
            AttributeType.AGILITY -> "敏捷"
            AttributeType.CHARISMA -> "魅力"
            AttributeType.MENTALITY -> "心境"
        }
        tabText.text = tabName
        tabView.alpha = 1f
        // 设置自定义布局
        tab.customView = tabView
        // 延迟更新样式
        tabView.post(TabStyleRunnable(tabView, fragment, tabIcon, tabText, attributeType, 0))
    }
}
