/*
 * Gson model for openAppDeepLink; the JSON url key is read into the data field.
 */
package de.elralia.android.model.webview.jsbridge

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class SingleStringUrlData {
    @SerializedName("url")
    val data: String? = null
}
