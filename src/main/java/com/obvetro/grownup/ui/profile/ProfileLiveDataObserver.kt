/*
 * Wraps a lambda as a LiveData Observer whose equality and hash follow the wrapped lambda. Two
 * wrappers around the same function therefore compare equal.
 */
package com.obvetro.grownup.ui.profile

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

/**
 * 将函数适配为 LiveData 的 Observer
 */
internal class ProfileLiveDataObserver(
    private val block: (Any?) -> Unit
) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) {
        block(value)
    }

    override fun getFunctionDelegate(): Function<*> = block

    override fun equals(other: Any?): Boolean {
        // Any Observer that is also a FunctionAdapter with an equal delegate counts as equal,
        // whatever its class.
        if (other is Observer<*> && other is FunctionAdapter) {
            return block == other.getFunctionDelegate()
        }
        return false
    }

    override fun hashCode(): Int = block.hashCode()
}
