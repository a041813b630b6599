/*
 * Holds one AES-encrypted cache entry with its IV and timing values; getDecryptedContent turns it
 * back into UTF-8 text and returns it only if it parses as a JSON object, otherwise null.
 */
package de.elralia.android.model.apimodel

import androidx.annotation.Keep
import timber.log.Timber
import app.image.SecurityChecks
import java.nio.charset.StandardCharsets
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import org.json.JSONObject

@Keep
class CacheFile(
    private val mRequestTime: Long,
    private val mOnlineMaxAge: Int,
    private val mOfflineMaxAge: Int,
    private val encryptedContent: ByteArray,
    private val initVector: ByteArray
) {

    fun getDecryptedContent(): String? {
        try {
            if (encryptedContent != null && initVector != null) {
                val cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING")
                // CBC decryption needs the same key and IV that were used for encryption; an IV of
                // the wrong length makes init throw, and the catch below turns that into null.
                cipher.init(Cipher.DECRYPT_MODE, SecurityChecks.cacheKey, IvParameterSpec(initVector))
                val decrypted = cipher.doFinal(encryptedContent)
                val content = String(decrypted, StandardCharsets.UTF_8)
                // Parsing only validates that the decrypted content is JSON
                JSONObject(content)
                return content
            }
        } catch (ex: Exception) {
            Timber.d(ex)
        }
        return null
    }
}
