/*
 * A fee descriptor with no constructor inputs, which always starts with unit 1 and currency "EUR".
 */
package de.elralia.android.model.apimodel

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred
import de.elralia.android.annotation.ApiModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@ApiModel
@Keep
@StabilityInferred(parameters = 1)
class PaymentFeeData(): RequestData() {

    /**
     * Read-only with initializers, so Kotlin code cannot change these values after construction.
     */
    @SerializedName("unit")
    @Expose
    val unit: Int = 1

    @SerializedName("currency")
    @Expose
    val currency: String = "EUR"
}
