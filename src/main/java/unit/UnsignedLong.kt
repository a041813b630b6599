/*
 * Wraps a Long whose bits are read as unsigned; ordering and printing go through ulongCompare and
 * ulongToString.
 */
package unit

/**
 * Represents an unsigned 64-bit (eight-byte) integer.
 */
@JvmInline
value class UnsignedLong(val data: Long) : Comparable<UnsignedLong> {
    public override operator fun compareTo(other: UnsignedLong): Int = data.ulongCompare(other.data)

    override fun toString(): String = data.ulongToString()

    companion object
}
