/*
 * Exposes two unrelated callbacks as one single-argument function, chosen by kind. Kind 0 treats
 * the argument as a coroutine continuation and runs an experience update on a UserAttributeDao.
 * Any other kind treats the argument as a line of text and appends it as an EnglishWord to a
 * shared list. The fields mean different things for each kind, so callers must pass matching types
 * or the casts fail.
 */
package com.obvetro.grownup.data.dao

import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.ui.games.EnglishWord
import java.io.Serializable
import kotlin.coroutines.Continuation
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Ref

// kind 0: runs the DAO's addExpToAttribute; otherwise collects a trimmed word line
class ActionFunction(
    @JvmField val target: Any,
    @JvmField val extra: Serializable,
    @JvmField val amount: Int,
    @JvmField val kind: Int
) : Function1<Any?, Any?> {
    override fun invoke(s: Any?): Any? = when (kind) {
        0 -> {
            val dao = this.target as UserAttributeDao
            // The suspend lambda is invoked with the caller's continuation, so its result may be
            // the suspension marker rather than Unit.
            val call: suspend () -> Unit = { dao.addExpToAttribute(this.extra as AttributeType, this.amount) }
            @Suppress("UNCHECKED_CAST")
            (call as (Continuation<Unit>) -> Any?)(s as Continuation<Unit>)
        }
        else -> {
            val targetList = this.target as ArrayList<EnglishWord>
            val state = this.extra as Ref.IntRef
            val word = (s as String).trim()
            // Blank lines use no id; lines "cat", " ", "dog" with a counter at 5 give ids 5 and 6.
            if (word.isNotEmpty()) {
                targetList.add(EnglishWord(wordId = state.element, level = this.amount, word = word))
                state.element++
            }
            Unit
        }
    }
}
