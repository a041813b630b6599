package unit

/**
 * Compares this value with the specified value for order, reading both as unsigned.
 * Returns zero if this value is equal to the specified other value, a negative number if it's less than other,
 * or a positive number if it's greater than other.
 */
public fun Long.ulongCompare(other: Long): Int = (this xor Long.MIN_VALUE).compareTo(other xor Long.MIN_VALUE)

/**
 * Converts this value, read as unsigned, to [Double].
 */
public fun Long.ulongToDouble(): Double {
    // Split into halves giving doubles that always round correctly.
    val h = (this ushr 11).toDouble() * (1L shl 11)
    val l = (this and 0x7ffL).toDouble()
    // The high 53 bits and the low 11 bits each convert exactly, so only this sum rounds.
    return h + l
}

/**
 * Returns a string representation of this value, read as unsigned, in decimal base.
 */
public fun Long.ulongToString(): String = ulongToString(10)

/**
 * Returns a string representation of this value, read as unsigned, in the specified [radix].
 */
public fun Long.ulongToString(radix: Int): String {
    // Non-negative longs read the same signed and unsigned.
    if (this >= 0) {
        return this.toString(radix)
    } else {
        // divide the unsigned value by radix,
        // get unsigned division and remainder as Long values and convert them to string

        var quotient = (this ushr 1) / radix shl 1
        // quotient is at most one below the true quotient, so rem is below 2 * radix. For -1 and
        // radix 10, quotient 1844674407370955160 gives rem 15, which becomes 5 with quotient
        // ...161.
        var rem = this - quotient * radix
        if (rem >= radix) {
            rem -= radix
            quotient += 1
        }

        // rem is now below radix, so it is exactly one digit.
        return quotient.toString(radix) + rem.toString(radix)
    }
}
