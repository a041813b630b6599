package flow.channel

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.atomicfu.atomic
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.flow.StateFlowImpl
import kotlinx.coroutines.flow.internal.AbstractSharedFlowSlot
import kotlinx.coroutines.flow.internal.EMPTY_RESUMES
import kotlinx.coroutines.suspendCancellableCoroutine

class StateFlowSlot : AbstractSharedFlowSlot<StateFlowImpl<*>>() {
    /*
        --- Slot states ---
        null -- free slot
        K6.t_2.b() -- allocated slot, no pending emission
        CancellableContinuationImpl<Unit> -- suspended collector, waiting for the next emission
        K6.t_2.c() -- woken up, pending emission not taken yet
     */
    private val _state = atomic<Any?>(null)

    /**
     * Runs under the owner's lock; a slot holding any state is already taken.
     */
    override fun allocateLocked(owner: StateFlowImpl<*>): Boolean {
        if (_state.value != null) return false
        _state.value = K6.t_2.b()
        return true
    }

    /**
     * Resetting to null frees the slot; no continuations are handed back for resuming.
     */
    override fun freeLocked(owner: StateFlowImpl<*>): Array<Continuation<Unit>?> {
        _state.value = null
        return EMPTY_RESUMES
    }

    suspend fun await() {
        suspendCancellableCoroutine sc@ { cont ->
            if (_state.compareAndSet(
                    K6.t_2.b(),
                    cont
                )
            ) return@sc // suspending normally
            // CAS failed => concurrently updated value, cannot suspend!
            cont.resume(Unit)
        }
    }

    fun takeCompletion(): Boolean {
        // reset to "no pending" and report whether a wake-up was pending
        return _state.getAndSet(
            K6.t_2.b()
        )!! === K6.t_2.c()
    }


    /**
     * Retries because the state can change between the read and the CAS; a freed slot is left
     * alone.
     */
    fun wakeUp() {
        while (true) {
            val old = _state.value ?: return
            if (old === K6.t_2.c()) {
                // already woken and not taken yet
                return
            }
            if (old === K6.t_2.b()) {
                if (_state.compareAndSet(old, K6.t_2.c())) {
                    return
                }
            } else {
                // The CAS back to the no-pending marker must succeed before resuming, so only one
                // waker resumes this continuation.
                if (_state.compareAndSet(
                        old,
                        K6.t_2.b()
                    )
                ) {
                    (old as CancellableContinuation<Unit>)
                        .resume(Unit)
                    return
                }
            }
        }
    }
}
