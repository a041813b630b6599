package de.elralia.android.model.apimodel

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

/**
 * year and month stay strings as received, and no parsing happens here.
 */
@Keep
class FlexModelStateCard (@c_2("holder") var holder: String,
                            @c_2("last4_digits") var last4Digits: String,
                            @c_2("expiry_year") var year: String,
                            @c_2("expiry_month") var month: String)
