/*
 * Applies buffering and a coroutine context to a flow. When the flow is a FusibleFlow, such as
 * ConsumeAsFlow, both operators fuse into it, so repeated calls adjust one channel-backed flow.
 * Any other flow is wrapped in ChannelFlowOperatorImpl.
 */
package flow.channel

import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.internal.ChannelFlowOperatorImpl
import kotlinx.coroutines.flow.internal.FusibleFlow
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

fun <T> Flow<T>.buffer(
    capacity: Int = Channel.BUFFERED,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND
): Flow<T> {
    // Non-negative sizes pass, including UNLIMITED. Any other negative value, such as -5, throws
    // IllegalArgumentException.
    require(capacity >= 0 || capacity == Channel.BUFFERED || capacity == Channel.CONFLATED) {
        "Buffer size should be non-negative, BUFFERED, or CONFLATED, but was $capacity"
    }
    // Conflation already fixes the overflow policy, so CONFLATED together with DROP_LATEST or
    // DROP_OLDEST is rejected.
    require(capacity != Channel.CONFLATED || onBufferOverflow == BufferOverflow.SUSPEND) {
        "CONFLATED capacity cannot be used with non-default onBufferOverflow"
    }
    // desugar CONFLATED capacity to (0, DROP_OLDEST)
    var capacity = capacity
    var onBufferOverflow = onBufferOverflow
    if (capacity == Channel.CONFLATED) {
        capacity = Channel.RENDEZVOUS
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    }
    // For a ConsumeAsFlow, fusing ends in its create method and yields a new instance over the
    // same channel.
    return if (this is FusibleFlow) {
        fuse(capacity = capacity, onBufferOverflow = onBufferOverflow)
    } else {
        ChannelFlowOperatorImpl(this, capacity = capacity, onBufferOverflow = onBufferOverflow)
    }
}

private fun checkFlowContext(context: CoroutineContext) {
    // For example, flowOn(Job()) throws IllegalArgumentException, while dispatchers and names
    // pass.
    require(context[Job] === null) {
        "Flow context cannot contain job in it. Had $context"
    }
}

fun <T> Flow<T>.flowOn(context: CoroutineContext): Flow<T> {
    checkFlowContext(context)
    return when {
        context == EmptyCoroutineContext ->
            this // no change
        this is FusibleFlow ->
            fuse(context = context) // fuse with this flow's context if possible
        else ->
            ChannelFlowOperatorImpl(this, context = context) // wrap with the new context
    }
}
