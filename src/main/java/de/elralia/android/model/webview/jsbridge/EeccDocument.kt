/*
 * Payload of the eeccDocument and eeccPromotionDocument calls, handed as is to the contract
 * summary PDF downloaders.
 */
package de.elralia.android.model.webview.jsbridge

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class EeccDocument {
    @SerializedName("nonce")
    var nonce: String? = null

    @SerializedName("process_id")
    var processId: String? = null
}
