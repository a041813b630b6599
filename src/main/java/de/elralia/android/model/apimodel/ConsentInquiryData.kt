package de.elralia.android.model.apimodel

import de.elralia.android.annotation.ApiModel

import com.google.gson.annotations.SerializedName as c_2

/**
 * Request body carrying both consent inquiry flags. Neither flag has a default value.
 */
@ApiModel
class ConsentInquiryData(
    @c_2("inquire_ad_consent")
    val isInquireAdConsent: Boolean,

    @c_2("inquire_pass_data")
    val isInquirePassData: Boolean
) : RequestData()
