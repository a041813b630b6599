package unit

import platform.PlatformSupport

/**
 * Adds the specified [exception] to the suppressed exceptions of this exception,
 * unless both are the same instance.
 */
@JvmName("addSuppressed")
public fun Throwable.addSuppressed(exception: Throwable) {
    // Self-suppression is skipped, since Java's Throwable rejects it.
    if (this !== exception) {
        PlatformSupport.implementations.addSuppressed(this, exception)
    }
}
