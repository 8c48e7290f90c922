package com.obvetro.grownup.data.dao

import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.ui.games.EnglishWord
import java.io.Serializable
import kotlin.coroutines.Continuation
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Ref

// kind 0: runs addExpToAttribute on the DAO implementation; otherwise collects a trimmed word line
class ActionFunction(
    @JvmField val target: Any,
    @JvmField val extra: Serializable,
    @JvmField val amount: Int,
    @JvmField val kind: Int
) : Function1<Any?, Any?> {
    /**
     * Any kind other than 0 takes the word-collecting branch.
     */
    override fun invoke(s: Any?): Any? = when (kind) {
        // The invoke argument is passed on as the continuation of the suspend call.
        0 -> UserAttributeDao_Impl.runAddExpToAttribute(this.target as UserAttributeDao_Impl, this.extra as AttributeType, this.amount, s as Continuation<Unit?>)
        else -> {
            val targetList = this.target as ArrayList<EnglishWord>
            val state = this.extra as Ref.IntRef
            val word = (s as String).trim()
            // Blank lines are skipped without using an id, so ids stay consecutive. For example,
            // "a", "", "b" get ids n and n+1.
            if (word.isNotEmpty()) {
                targetList.add(EnglishWord(id = state.element, level = this.amount, word = word))
                state.element++
            }
            Unit
        }
    }
}
