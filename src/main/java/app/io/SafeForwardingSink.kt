/*
 * Wraps a Sink so that I/O failures go to a callback instead of being thrown, with write, flush
 * and close all sharing one failure flag.
 */
package app.io

import java.io.IOException
import okio.Buffer
import okio.ForwardingSink
import okio.Sink

// Forwards to the delegate until the first IOException. That error is reported once,
// and everything written afterwards is skipped.
class SafeForwardingSink(delegate: Sink, private val onException: (IOException) -> Unit): ForwardingSink(delegate) {

    /**
     * Set by whichever of write, flush or close fails first and never reset, so every later call
     * takes the early-return path.
     */
    private var failed = false

    override fun write(source: Buffer, byteCount: Long) {
        if (failed) {
            // The bytes are still consumed from the source, so the caller's buffer drains just as
            // it would after a real write.
            source.skip(byteCount)
            return
        }
        try {
            super.write(source, byteCount)
        } catch (e: IOException) {
            failed = true
            onException.invoke(e)
        }
    }

    override fun close() {
        if (failed) {
            // After a failure, close returns without closing the delegate and without calling
            // onException again.
            return
        }
        try {
            super.close()
        } catch (e: IOException) {
            failed = true
            onException.invoke(e)
        }
    }

    override fun flush() {
        if (failed) {
            return
        }
        try {
            super.flush()
        } catch (e: IOException) {
            failed = true
            onException.invoke(e)
        }
    }

}
