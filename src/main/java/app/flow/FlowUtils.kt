/*
 * Helpers for running collection code under a coroutine context without dispatching.
 * collectWithContext installs the context's thread context elements on the current thread, starts
 * the block unintercepted and then restores the earlier state. createUndispatchedCollector chooses
 * whether a collector needs wrapping.
 */
package app.flow

import flow.channel.FlowCollector
import kotlinx.coroutines.flow.internal.UndispatchedContextCollector
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.threadContextElements
import kotlinx.coroutines.internal.updateThreadContext
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

internal fun wrapUndispatched(collector: FlowCollector<Any?>, context: CoroutineContext): FlowCollector<Any?> =
    createUndispatchedCollector(collector, context)

internal suspend fun collectWithContext(
    context: CoroutineContext,
    value: Any?,
    countOrElement: Any? = threadContextElements(context),
    block: suspend (Any?) -> Any?
): Any? = suspendCoroutineUninterceptedOrReturn { continuation ->
    // Runs the block with the thread context of the given coroutine context
    val oldState = updateThreadContext(context, countOrElement)
    // The finally block restores the thread state even when the block throws or suspends, leaving
    // the calling thread as it was.
    try {
        // The result is either the block's value or the suspension marker, which the surrounding
        // call passes on unchanged.
        block.startCoroutineUninterceptedOrReturn(value, ContextContinuation(continuation, context))
    } finally {
        restoreThreadContext(context, oldState)
    }
}

/**
 * DirectCollector and PlainCollector instances are returned unchanged; any other collector gets
 * wrapped.
 */
internal fun createUndispatchedCollector(collector: FlowCollector<Any?>, context: CoroutineContext): FlowCollector<Any?> =
    if (collector is DirectCollector || collector is PlainCollector) collector
    else UndispatchedContextCollector(collector, context)
