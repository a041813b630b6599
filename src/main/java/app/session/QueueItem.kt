/*
 * Binds a keyed Observable to its Subscriber: subscribe starts delivery and returns the item
 * itself for chaining, and unsubscribe stops it once.
 */
package app.session

import rx.Observable
import rx.Subscriber

class QueueItem(val key: String, private val observable: Observable<Any>, val subscriber: Subscriber<*>) {

    @Suppress("UNCHECKED_CAST")
    fun subscribe() : QueueItem{
        observable.subscribe(subscriber as Subscriber<Any>)
        return this
    }

    fun unsubscribe() {

        // The check makes repeated unsubscribe calls harmless.
        if (!subscriber.isUnsubscribed) {
            subscriber.unsubscribe()
        }
    }
}
