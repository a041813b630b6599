package de.elralia.android.model.apimodel

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName as c_2

@Keep
class DeepLinkItem {
    @c_2("source")
    var source: String? = null

    @c_2("target")
    var target: String? = null
}
