/*
 * Hashes the UTF-8 bytes of a string with a named MessageDigest algorithm and returns lowercase
 * hex; md5 passes null through unchanged.
 */
package app.image

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object HashUtils {
    fun hash(s: String, type: String): String {
        try {
            val md = MessageDigest.getInstance(type)
            val hashBytes = md.digest(s.toByteArray(Charsets.UTF_8))

            val sb = StringBuffer()
            for (b in hashBytes) {
                // Setting bit 0x100 forces three hex digits, and substring keeps the last two with
                // any leading zero, e.g. byte 0x0A gives "10a" and then "0a".
                sb.append(Integer.toHexString(b.toInt() and 0xff or 0x100).substring(1, 3))
            }
            return sb.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        // Reached only when the algorithm is unknown, so the input comes back unhashed.
        return s
    }

    fun md5(s: String?): String? {
        return s?.let { hash(it, "MD5") }
    }
}
