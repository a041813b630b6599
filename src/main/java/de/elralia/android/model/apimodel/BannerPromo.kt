/*
 * Holds one promo as Gson reads it: an id, a context, product targets, a detail URL, and
 * ad-consent flags with their headline and subline texts.
 */
package de.elralia.android.model.apimodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import de.elralia.android.annotation.ApiModel

@ApiModel
class BannerPromo(
    @Expose
    @SerializedName("id")
    val id: String,
    @Expose
    @SerializedName("context")
    val context: String,
    @Expose
    @SerializedName("targets")
    val productTarget: ProductTargetData,
    @SerializedName("details")
    val detailUrl: String,
    @Expose
    @SerializedName("ad_consent")
    val isAdConsent: Boolean,
    @Expose
    @SerializedName("ad_consent_req_bew")
    val isAdConsentRequiredBew: Boolean,
    @Expose
    @SerializedName("ad_consent_req_dat")
    val isAdConsentRequiredDat: Boolean,
    @Expose
    @SerializedName("ad_consent_headline")
    val adConsentHeadline: String,
    @Expose
    @SerializedName("ad_consent_subline")
    val adConsentSubline: String
) : RequestData()
