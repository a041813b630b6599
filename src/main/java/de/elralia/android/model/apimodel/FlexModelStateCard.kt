/*
 * Holds the card holder, the last four digits and the expiry, with the JSON keys expiry_year and
 * expiry_month mapped to year and month.
 */
package de.elralia.android.model.apimodel

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class FlexModelStateCard (@SerializedName("holder") var holder: String,
                            @SerializedName("last4_digits") var last4Digits: String,
                            @SerializedName("expiry_year") var year: String,
                            @SerializedName("expiry_month") var month: String)
