/*
 * Gson request model carrying two consent flags, mapped to the inquire_ad_consent and
 * inquire_pass_data JSON keys.
 */
package de.elralia.android.model.apimodel

import de.elralia.android.annotation.ApiModel

import com.google.gson.annotations.SerializedName

@ApiModel
class ConsentInquiryData(
    @SerializedName("inquire_ad_consent")
    val isInquireAdConsent: Boolean,

    @SerializedName("inquire_pass_data")
    val isInquirePassData: Boolean
) : RequestData()
