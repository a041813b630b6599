/*
 * Wraps an upstream flow as a channel flow operator, so a context, buffer capacity and overflow
 * policy can be applied to it. When these settings are fused, create builds a new instance around
 * the same upstream with them. flowCollect hands every value from upstream straight to the
 * collector, and removing channel operators yields the plain upstream.
 */
package app.flow

import flow.channel.Flow
import flow.channel.FlowCollector
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlinx.coroutines.flow.internal.ChannelFlowOperator
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

internal class FlowOperatorImpl(
    flow: Flow<Any?>,
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = Channel.OPTIONAL_CHANNEL,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND
) : ChannelFlowOperator<Any?, Any?>(flow, context, capacity, onBufferOverflow) {

    override fun create(
        context: CoroutineContext,
        capacity: Int,
        onBufferOverflow: BufferOverflow
    ): ChannelFlow<Any?> = FlowOperatorImpl(flow, context, capacity, onBufferOverflow)

    // Without channel operators this is just the upstream flow
    override fun dropChannelOperators(): Flow<Any?> = flow

    override suspend fun flowCollect(collector: FlowCollector<Any?>) {
        flow.collect(collector)
    }
}
