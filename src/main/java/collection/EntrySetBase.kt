/*
 * Abstract set of map entries whose contains check is fixed to delegate to containsEntry;
 * subclasses supply that and remove.
 */
package collection

abstract class EntrySetBase<K, V> : AbstractMutableSet<MutableMap.MutableEntry<K, V>>() {

    final override operator fun contains(element: MutableMap.MutableEntry<K, V>): Boolean
            = containsEntry(element)
    abstract fun containsEntry(element: MutableMap.MutableEntry<K, V>): Boolean

    abstract override fun remove(element: MutableMap.MutableEntry<K, V>): Boolean
}
