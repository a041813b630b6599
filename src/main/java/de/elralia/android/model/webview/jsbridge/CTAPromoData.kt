/*
 * Outer cta message from the page: a type string plus a nested CTAData object.
 */
package de.elralia.android.model.webview.jsbridge

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class CTAPromoData {
    @SerializedName("type")
    val type: String? = null

    @SerializedName("data")
    val data: CTAData? = null
}
