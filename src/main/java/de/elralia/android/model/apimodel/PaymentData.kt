/*
 * Mutable payment details that hold both bank fields (owner, iban) and card fields (number,
 * provider, expiry) in one object, next to a type string.
 */
package de.elralia.android.model.apimodel

import android.os.Parcelable
import androidx.compose.runtime.internal.StabilityInferred
import de.elralia.android.annotation.ApiModel
import com.google.gson.annotations.SerializedName

@ApiModel
@StabilityInferred(parameters = 0)
class PaymentData(
    @SerializedName("owner")
    var owner: String,
    @SerializedName("iban")
    var iban: String,
    @SerializedName("type")
    var type: String,
    @SerializedName("cc_number")
    var cCnumber: String,
    @SerializedName("cc_provider")
    var cCprovider: String,
    @SerializedName("cc_expiration_date")
    var cCexpirationDate: String
): RequestData(), Parcelable
