package com.obvetro.grownup.ui.record

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * Adapts a RecordFragmentValueHandler into a LiveData Observer that passes each changed value to
 * it. Equality and hash code follow the wrapped handler, so two adapters around the same handler
 * compare equal.
 */
internal class RecordFragmentValueObserver(private val handler: RecordFragmentValueHandler) : androidx.lifecycle.Observer<Any?>, FunctionAdapter {
	override fun onChanged(value: Any?) {
		handler.invoke(value)
	}

	override fun getFunctionDelegate(): Function<*> = handler

	// Two adapters are equal when they wrap the same handler
	override fun equals(other: Any?): Boolean {
		if (other is Observer<*> && other is FunctionAdapter) {
			return handler == other.functionDelegate
		}
		return false
	}

	override fun hashCode(): Int = handler.hashCode()
}
