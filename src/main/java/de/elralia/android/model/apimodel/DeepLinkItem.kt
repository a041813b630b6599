/*
 * One deep link mapping from a source string to a target string. Either value may be null.
 */
package de.elralia.android.model.apimodel

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
class DeepLinkItem {
    @SerializedName("source")
    var source: String? = null

    @SerializedName("target")
    var target: String? = null
}
