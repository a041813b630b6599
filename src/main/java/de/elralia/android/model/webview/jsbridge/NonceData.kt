/*
 * Gson model for setNonce; nonce stays null when the page leaves out the key.
 */
package de.elralia.android.model.webview.jsbridge

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class NonceData {
    @SerializedName("nonce")
    val nonce: String? = null
}
