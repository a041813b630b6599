/*
 * Exposes a ReceiveChannel as a Flow that buffer and flowOn can fuse with. With the default
 * OPTIONAL_CHANNEL capacity, both collect and produceImpl use the channel directly. Any other
 * capacity goes through ChannelFlow's producer, which calls collectTo. When singleUse is set, the
 * consumed flag lets only the first collection start.
 */
package flow.channel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAllImpl
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlinx.coroutines.flow.internal.SendingCollector
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class ConsumeAsFlow<T>(
    private val channel: ReceiveChannel<T>,
    private val singleUse: Boolean,
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = Channel.OPTIONAL_CHANNEL,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {

    /**
     * Must stay a volatile Int for AtomicIntegerFieldUpdater to work. It holds 0 until the first
     * singleUse collection and 1 after it.
     */
    @Volatile
    private var consumed = 0

    override suspend fun collect(collector: FlowCollector<T>) {
        if (capacity != Channel.OPTIONAL_CHANNEL) {
            super.collect(collector)
            return
        }
        checkNotConsumed()
        emitAllImpl(collector, channel, singleUse)
    }

    override fun additionalToStringProps() =
        "channel=$channel"

    override suspend fun collectTo(scope: ProducerScope<T>) {
        emitAllImpl(SendingCollector(scope), channel, singleUse)
    }

    /**
     * Keeps the same channel and singleUse flag, so a fused buffer or flowOn changes only the
     * context, capacity and overflow handling.
     */
    override fun create(
        context: CoroutineContext,
        capacity: Int,
        onBufferOverflow: BufferOverflow
    ): ChannelFlow<T> =
        ConsumeAsFlow(channel, singleUse, context, capacity, onBufferOverflow)

    override fun dropChannelOperators(): Flow<T> =
        ConsumeAsFlow(channel, singleUse)

    override fun produceImpl(scope: CoroutineScope): ReceiveChannel<T> {
        checkNotConsumed()
        // When no buffering was requested, the original channel itself is returned and no extra
        // producer coroutine is started.
        return if (capacity == Channel.OPTIONAL_CHANNEL) channel else super.produceImpl(scope)
    }

    private fun checkNotConsumed() {
        // For singleUse, getAndSet turns 0 into 1 exactly once, so a second collector sees 1 and
        // gets IllegalStateException.
        if (!(!singleUse || consumedUpdater.getAndSet(this, 1) == 0)) error("ReceiveChannel.consumeAsFlow can be collected just once")
    }

    companion object {
        private val consumedUpdater =
            AtomicIntegerFieldUpdater.newUpdater(ConsumeAsFlow::class.java, "consumed")
    }
}
