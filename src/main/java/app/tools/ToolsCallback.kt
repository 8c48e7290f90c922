package app.tools

import com.obvetro.grownup.data.model.Tool
import com.obvetro.grownup.ui.tools.ToolsFragment

/**
 * Types 0 and 2 expect a Tool and open it. Any other type expects a List<Tool> and saves it as the
 * order (the ids, as the adapters hand them on). Any other argument type throws ClassCastException.
 */
class ToolsCallback(
    @JvmField val fragment: ToolsFragment,
    @JvmField val type: Int
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when (type) {
            0 -> fragment.onToolClicked(p1 as Tool)
            1 -> {
                fragment.toolOrderManager.saveOrder(p1 as List<String>)
                println("💾 [ToolsFragment] 已保存工具顺序")
            }
            2 -> fragment.onToolClicked(p1 as Tool)
            else -> {
                fragment.toolOrderManager.saveOrder(p1 as List<String>)
                println("💾 [ToolsFragment] 已保存工具顺序（九宫格）")
            }
        }
    }
}
