/*
 * Runs API calls one at a time from a single ordered queue of QueueItem entries, guarded by a
 * shared lock. Callers add requests with enqueue or enqueueFirst, and each insert ends in
 * promoteHead. promoteHead starts the head of the queue whenever the head differs from the request
 * that is running. When ApiSubscriber callbacks finish, they remove their key and call promoteHead
 * again, and that is how the queue moves on. While the restricted flag is set, a head whose key
 * lacks one of the allowed markers stays waiting until setRestricted(false).
 */
package de.elralia.android.model.singleton

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.image.SecurityChecks
import app.session.QueueItem
import de.elralia.android.ElraliaApplication
import rx.Observable

class ApiManager {

    /**
     * Queue kept in insertion order. Only its first element can be started by promoteHead, and it
     * is read and changed under LOCK.
     */
    private var subscriptions = LinkedHashSet<QueueItem>()
    /**
     * The request last started by promoteHead. It is compared by identity, so the same head is
     * never started twice.
     */
    private var currentSubscription: QueueItem? = null
    private var restricted = false

    init {
        synchronized(LOCK) {
            subscriptions = LinkedHashSet()
        }
    }

    /**
     * @param obs apiService.getSomething(data)
     * @param sub subscriber to handle callback
     * @param fast if true and the queue is not empty, the request is inserted right after the head of the queue
     */
    fun enqueue(
        obs: Observable<*>,
        sub: ApiSubscriber,
        fast: Boolean
    ) {
        // When the environment check reports unsafe, nothing is queued and a local "logout-event"
        // broadcast is sent instead.
        if (!SecurityChecks.isUnsafeEnvironment) {
            // A fast request goes to position 1, behind the head, so a running head is not
            // displaced. With an empty queue it falls through to the normal append.
            if (fast && !subscriptions.isEmpty()) {
                insertAt(1, sub.key, obs, sub)
            } else {
                synchronized(LOCK) {
                    // A normal request whose key is already queued is dropped, so repeating the
                    // same call while it waits adds nothing.
                    var added = false
                    val iterator: Iterator<QueueItem> = subscriptions.iterator()
                    while (iterator.hasNext()) {
                        val subscription: QueueItem = iterator.next()
                        if (subscription.key == sub.key) {
                            added = true
                            break
                        }
                    }
                    if (!added) {
                        insertAt(subscriptions.size, sub.key, obs, sub)
                    }
                }
            }
        } else {
            val intent = Intent("logout-event")
            LocalBroadcastManager.getInstance(ElraliaApplication.instance!!).sendBroadcast(intent)
        }
    }

    /**
     * Places the new item at the given position by appending it and then moving every item from
     * that position onward to the end. For example, with queue [A, B, C] and position 1, B and C
     * are pulled, N is appended to give [A, B, C, N], and re-adding B and C gives [A, N, B, C]. A
     * position equal to the size pulls nothing. At position 0 the closing promoteHead cancels the
     * running request and starts the new one.
     */
    private fun insertAt(
        position: Int,
        key: String,
        observable: Observable<*>,
        subscriber: ApiSubscriber
    ) {
        val subscription = QueueItem(key, observable as Observable<Any>, subscriber)
        synchronized(LOCK) {
            var i = 0
            val pulledItems = mutableListOf<QueueItem>()
            val iterator: Iterator<QueueItem> = subscriptions.iterator()
            while (iterator.hasNext()) {
                val item: QueueItem = iterator.next()
                if (i >= position) {
                    pulledItems.add(item)
                }
                i++
            }
            subscriptions.add(subscription)
            pulledItems.forEach { item ->
                subscriptions.remove(item)
                subscriptions.add(item)
            }
        }
        this.promoteHead()
    }

    fun enqueueFirst(
        obs: Observable<*>,
        sub: ApiSubscriber
    ) {
        insertAt(0, sub.key, obs, sub)
    }

    /**
     * Joins a key and the object's hash in hex. For example, key "SUB_X" with hash 255 gives
     * "SUB_X@ff". removeByKey treats the '@' as the mark of a full key.
     */
    fun buildKey(
        `object`: Any,
        key: String
    ): String {
        return key + "@" + Integer.toHexString(`object`.hashCode())
    }


    /**
     * Removes the waiting requests for these keys and this object, but leaves the request that is
     * currently running untouched.
     */
    fun cancelForObject(
        `object`: Any,
        vararg keys: String
    ) {
         for (requestId in keys) {
            if (currentSubscription == null || currentSubscription!!.key != buildKey(
                    `object`,
                    requestId
                )
            ) {
                this.removeByKey(buildKey(`object`, requestId))
            }
        }
    }

    /**
     * @param key full key of a request, or a key without '@' that also removes every request whose key matches it.
     */
    fun removeByKey(key: String) {
        synchronized(LOCK) {
            val iterator = subscriptions.iterator()
            while (iterator.hasNext()) {
                val subscription = iterator.next()
                // A key without '@' acts as a prefix, so "SUB_X" removes both "SUB_X@ff" and
                // "SUB_X@1a". A key with '@' must match exactly.
                if (subscription.key == key || key.indexOf('@') == -1 && subscription.key.startsWith(
                        key
                    )
                ) {
                    iterator.remove()
                }
            }
        }
    }

    /**
     * When not restricted, every request passes. Otherwise only keys that contain one of these
     * markers may be started.
     */
    fun isAllowedWhileRestricted(subscription: QueueItem): Boolean {
        return (!restricted ||
                subscription.key.contains("SUB_RELOGIN")
                        || subscription.key.contains("SUB_CONTRACT_DATA_GET")
                        || subscription.key.contains("SUB_PROMO_DATA_GET")
                        || subscription.key.contains("TEAVARO"))
    }

    fun setRestricted(restricted: Boolean) {
        this.restricted = restricted
        // Lifting the restriction promotes again, so a head that was held back starts now.
        if (!restricted) {
            this.promoteHead()
        }
    }

    fun promoteHead() {
        synchronized(LOCK) {
            val iterator: Iterator<QueueItem> = subscriptions.iterator()
            if (iterator.hasNext()) {
                // At least one request is waiting
                val nextSubscription: QueueItem = iterator.next()
                // cancelCurrent reaches removeByKey, which takes LOCK again. This works because
                // JVM monitors are reentrant.
                if (currentSubscription !== nextSubscription && isAllowedWhileRestricted(
                        nextSubscription
                    )
                ) {
                    // Cancel the running request and start the head of the queue
                    this.cancelCurrent()
                    currentSubscription = nextSubscription.subscribe()
                }
            }
        }
    }

    /**
     * Unsubscribes every queued subscriber that is still subscribed, empties the queue and forgets
     * the running request.
     */
    fun cancelAll() {
        synchronized(LOCK) {
            val iterator = subscriptions.iterator()
            while (iterator.hasNext()) {
                val subscription = iterator.next()
                val subscriber = subscription.subscriber
                // Unsubscribe before removing the entry
                if (subscriber != null && !subscriber.isUnsubscribed) {
                    subscriber.unsubscribe()
                }
                iterator.remove()
                currentSubscription = null
            }
        }
    }

    /**
     * Unsubscribes the running request and removes its queue entries by key (as a prefix if the
     * key has no '@'). After that, the next promoteHead sees the following item as head.
     */
    fun cancelCurrent() {
        if (currentSubscription != null) {
            currentSubscription!!.unsubscribe()
            removeByKey(currentSubscription?.key ?: "")
            currentSubscription = null
        }
    }

    companion object {
        private val LOCK = Any()

        private var instance: ApiManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): ApiManager {
            if (instance == null) {
                instance = ApiManager()
            }
            return instance as ApiManager
        }
    }
}
