/*
 * Hands out reusable subscriber slots from a growable array and counts how many are in use.
 * allocateSlot and freeSlot update the array, search position and count under the instance lock.
 * The count flow, created on the first read of subscriptionCountFlow, is adjusted only after the
 * lock is released. Continuations returned by a slot's release are also resumed outside the lock.
 * Each allocateSlot needs one matching freeSlot to keep the count right.
 */
package app.flow

import flow.channel.StateFlow
import kotlin.coroutines.resume

public abstract class AbstractSharedFlow<S : AbstractSharedFlowSlot<*>>() {
    protected var slots: Array<S?>? = null
        private set

    private var nextSlot: Int = 0

    private var subscriptionCount: SubscriptionCountStateFlow? = null

    public val subscriptionCountFlow: StateFlow<Int>
        get() = synchronized(this) {
            subscriptionCount ?: SubscriptionCountStateFlow(subscriberCount).also { subscriptionCount = it }
        }

    protected var subscriberCount: Int = 0
        private set

    protected abstract fun createSlotArray(size: Int): Array<S?>

    protected abstract fun createSlot(): S

    /**
     * The array doubles once the subscriber count reaches its size: with 2 subscribers in a
     * 2-entry array the copy has 4 entries, and the last two stay null until the search fills
     * them.
     */
    protected fun allocateSlot(): S {
        val countFlow: SubscriptionCountStateFlow?
        val slot = synchronized(this) {
            // Create the slot array lazily and double it once every slot is taken
            val currentSlots = when (val existing = slots) {
                null -> createSlotArray(2).also { slots = it }
                else -> if (subscriberCount >= existing.size) {
                    existing.copyOf(existing.size * 2).also { slots = it }
                } else {
                    existing
                }
            }
            // The search starts where the previous allocation stopped and wraps to index 0,
            // creating slots for empty entries, until a slot's tryAllocate succeeds.
            var index = nextSlot
            var slot: S
            while (true) {
                slot = currentSlots[index] ?: createSlot().also { currentSlots[index] = it }
                index++
                if (index >= currentSlots.size) index = 0
                @Suppress("UNCHECKED_CAST")
                if ((slot as AbstractSharedFlowSlot<Any>).tryAllocate(this)) break
            }
            // The next search begins just past the slot taken here.
            nextSlot = index
            subscriberCount++
            countFlow = subscriptionCount
            slot
        }
        countFlow?.increment(1)
        return slot
    }

    protected fun freeSlot(slot: S) {
        val countFlow: SubscriptionCountStateFlow?
        val resumes = synchronized(this) {
            subscriberCount--
            countFlow = subscriptionCount
            // With no subscribers left the search starts at index 0 again.
            if (subscriberCount == 0) nextSlot = 0
            @Suppress("UNCHECKED_CAST")
            (slot as AbstractSharedFlowSlot<Any>).release(this)
        }
        // Resume the waiting continuations outside of the lock
        for (continuation in resumes) continuation?.resume(Unit)
        countFlow?.increment(-1)
    }
}
