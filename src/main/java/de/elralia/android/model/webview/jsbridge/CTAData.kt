/*
 * Gson model for the data object inside a cta message; each field stays null when its JSON key is
 * missing.
 */
package de.elralia.android.model.webview.jsbridge

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class CTAData {
    @SerializedName("eid")
    val eId: String? = null

    @SerializedName("etype")
    val type: String? = null

    @SerializedName("primaryButtonType")
    val primayButtonType: String? = null

    @SerializedName("primaryButtonUrl")
    val primayButtonUrl: String? = null
}
