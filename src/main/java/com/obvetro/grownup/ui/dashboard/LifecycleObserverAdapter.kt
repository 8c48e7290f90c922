/*
 * Wraps a lambda as a LiveData Observer whose equality follows the wrapped lambda, so two adapters
 * around the same function count as equal.
 */
package com.obvetro.grownup.ui.dashboard

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * Observer的适配器类，将lambda转换为Observer实现
 */
internal class LifecycleObserverAdapter(
    private val callback: (Any?) -> Unit
) : androidx.lifecycle.Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = callback

    override fun onChanged(value: Any?) {
        callback(value)
    }

    override fun equals(other: Any?): Boolean {
        // This matches any Observer that is also a FunctionAdapter, comparing their function
        // delegates. hashCode uses the same lambda to stay consistent with this.
        if (other is Observer<*> && other is FunctionAdapter) {
            return callback == other.functionDelegate
        }
        return false
    }

    override fun hashCode(): Int = callback.hashCode()
}
