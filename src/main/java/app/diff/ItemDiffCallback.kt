/*
 * A DiffUtil callback over two untyped row snapshots: rows of the same class are paired, and
 * equals then decides whether a paired row is redrawn.
 */
package app.diff

import androidx.recyclerview.widget.DiffUtil

/**
 * Compares the rows of a list before and after a rebuild. Rows are rebuilt as new objects, so a
 * row counts as the same when it is of the same class and equal.
 */
class ItemDiffCallback(private val oldItems: List<*>, private val newItems: List<*>) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldItems.size

    override fun getNewListSize(): Int = newItems.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldItems[oldItemPosition]
        val newItem = newItems[newItemPosition]
        // Two nulls pair through ===; a null never pairs with an object; any two rows of one class
        // pair, whatever their contents.
        return oldItem === newItem || (oldItem != null && newItem != null && oldItem.javaClass == newItem.javaClass)
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldItems[oldItemPosition] == newItems[newItemPosition]
    }
}
