/*
 * Routes actions from the attributes tab by kind. Kind 0 and any unlisted kind open the detail
 * view for a UserAttribute. Kinds 1 and 2 show dialogs for an AttributeType on the parent fragment
 * manager. Kind 3 saves a new order of attribute types and then passes it to the fragment's order
 * listener.
 */
package com.obvetro.grownup.ui.dashboard

import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.UserAttribute
import com.obvetro.grownup.utils.AttributeOrderManager

// AttributesTabFragment.kt - 初始化统一回调
class AttributesTabCallback(private val fragment: AttributesTabFragment,private val kind:Int) :
        ((Any?) -> Unit) {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 ->{
                val attribute = p1 as UserAttribute
                fragment.showAttributeDetail(attribute)
            }
            1 ->{
                // 显示维度称号弹窗 - 通过父Fragment管理对话框
                val attributeType = p1 as AttributeType
                val dialog = AttributeTitleDialogFragment()
                val args = android.os.Bundle()
                // The dialog receives the type through its arguments Bundle under the key
                // "attribute_type", so the type is kept if the fragment manager recreates the
                // dialog.
                args.putSerializable("attribute_type", attributeType)
                dialog.arguments = args
                // The dialog is shown on the parent manager rather than this fragment's child
                // manager.
                dialog.show(fragment.parentFragmentManager, "AttributeTitleDialog")
                println("显示维度称号弹窗: ${attributeType.displayName}")
            }
            2 ->{
                // 显示活动参考对话框
                val attributeType = p1 as AttributeType
                val dialog = com.obvetro.grownup.ui.record.ExamplesDialogFragment.newInstance(attributeType)
                dialog.show(fragment.parentFragmentManager, "ActivityExamplesDialog")
                println("显示活动参考对话框: ${attributeType.displayName}")
            }
            3 ->{
                // The list arrives in its new display order, for example [A, B, C] after B was
                // moved to the end of [A, C, B].
                val newOrder = p1 as List<AttributeType>
                println(
                        "🔔 [AttributesTabFragment] 收到排序变化回调: ${
                newOrder.joinToString(" → ") { it.displayName }
            }"
                )

                // 保存排序到 SharedPreferences
                val orderString = newOrder.joinToString(",") { it.name }
                // The order is stored as comma-joined enum names, such as "A,B,C". apply() writes
                // asynchronously, and the save runs before the listener is notified.
                AttributeOrderManager.getInstance(fragment.requireContext()).prefs.edit().putString("attribute_order", orderString).apply()
                println("💾 [AttributeOrderManager] 保存维度排序: $orderString")

                // 检查一下监听器是否设置了
                println("🔔 [AttributesTabFragment] onOrderChangedListener是否为空: ${fragment.orderListener == null}")

                // 通知父Fragment
                fragment.orderListener?.invoke(newOrder)
                println("🔔 [AttributesTabFragment] 已调用父Fragment监听器")
            }
            else->{
                // This duplicates kind 0, so an unknown kind still opens the attribute detail.
                val attribute = p1 as UserAttribute
                fragment.showAttributeDetail(attribute)
            }
        }
    }

}
