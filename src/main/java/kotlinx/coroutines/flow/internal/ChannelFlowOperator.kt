/*
 * Turns an upstream flow into a channel flow, collected either directly in the caller's coroutine
 * or through a producer coroutine. collect picks the route. With capacity -3 it skips the channel
 * when the merged context equals the caller's, or switches context without dispatch when only
 * non-interceptor elements differ. Otherwise ChannelFlow's channel path runs produceImpl, which
 * feeds flowCollect into the producer scope through a SendingCollector.
 */
package kotlinx.coroutines.flow.internal

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.internal.threadContextElements
import kotlinx.coroutines.newCoroutineContext

/**
 * Base for channel flows that collect an upstream [flow] through [flowCollect].
 */
internal abstract class ChannelFlowOperator<S, T>(
    capacity: Int,
    context: CoroutineContext,
    onBufferOverflow: BufferOverflow,
    @JvmField val flow: Flow<S>
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {

    /**
     * Called with the downstream collector on the direct paths and with a SendingCollector from
     * produceImpl, so implementations must work with either.
     */
    abstract suspend fun flowCollect(collector: FlowCollector<T>)

    override suspend fun collect(collector: FlowCollector<T>) {
        // With capacity -3 the upstream is collected without a channel when the context allows it
        if (capacity == -3) {
            val context = coroutineContext
            // Merges the operator's own context into the caller's. Comparing the result shows
            // whether this.context changes anything.
            val newContext = context.newCoroutineContext(this.context)
            if (newContext == context) {
                // Same context, so there is no switch and no channel, and items go straight to the
                // collector in the caller's coroutine.
                flowCollect(collector)
            } else if (newContext[ContinuationInterceptor] == context[ContinuationInterceptor]) {
                // SendingCollector and NopCollector are passed on as they are. Any other collector
                // is wrapped together with the caller's context before the switch.
                val wrappedCollector = if (collector is SendingCollector || collector is NopCollector) {
                    collector
                } else {
                    UndispatchedContextCollector(collector, context)
                }
                // Same dispatcher but other elements differ, so the context is switched in place,
                // together with its thread context elements, without dispatching.
                withContextUndispatched(newContext, wrappedCollector, threadContextElements(newContext)) {
                    flowCollect(it)
                }
            } else {
                // A different dispatcher falls back to ChannelFlow's channel-based collection.
                super.collect(collector)
            }
        } else {
            super.collect(collector)
        }
    }

    override suspend fun produceImpl(scope: ProducerScope<T>) {
        flowCollect(SendingCollector(scope))
    }

    override fun toString(): String = "$flow -> ${super.toString()}"
}
