/*
 * A String callback whose payload and context are cast according to kind. Kind 0 parses idiom
 * lines into a list, and any other kind logs a bound phone number and opens the VIP dialog.
 */
package com.obvetro.grownup.ui.games

import android.util.Log

// kind 为 0 时把每行文本去空白后作为成语加入列表；否则在手机号绑定成功后继续打开会员页面
class GameCallbackFunction(
    private val payload: java.io.Serializable,
    private val context: Any,
    private val kind: Int
) : (String) -> Unit {

    override fun invoke(input: String) {
        when (kind) {
            0 -> {
                val items = payload as ArrayList<Idiom>
                val idRef = context as kotlin.jvm.internal.Ref.IntRef
                val trimmed = input.trim()
                // Blank lines are skipped without using an id, so ids stay consecutive. For
                // example, the lines "a", "", "b" starting at 1 give ids 1 and 2.
                if (trimmed.isNotEmpty()) {
                    items.add(Idiom(idRef.element, trimmed))
                    idRef.element++
                }
            }
            else -> {
                val tag = payload as String
                // The payload serves as both the log tag and the tag passed to showVipDialog.
                val fragmentManager = context as androidx.fragment.app.FragmentManager
                Log.d(tag, "[VipNavigationHelper] 手机号绑定成功: $input，继续打开会员页面")
                com.obvetro.grownup.utils.VipNavigationHelper.showVipDialog(fragmentManager, tag)
            }
        }
    }
}
