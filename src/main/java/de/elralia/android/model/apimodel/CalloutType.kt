/*
 * Callout kinds; Gson maps the JSON strings "timer" and "counter" to these constants.
 */
package de.elralia.android.model.apimodel

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class CalloutType(val value: Int) {
    @SerializedName("timer")
    TIMER(0),

    @SerializedName("counter")
    COUNTER(1)
}
