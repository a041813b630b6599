/*
 * Holds ad-consent, pass-data and blacklist flags plus a hash, all read by Gson; hash lacks
 * @Expose, so a Gson set to read only @Expose fields leaves it unset.
 */
package de.elralia.android.model.apimodel

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import de.elralia.android.annotation.ApiModel

@Keep
@ApiModel
class ConsentData(
        @Expose
        @SerializedName("ad_consent")
        var isAdConsent: Boolean,
        @Expose
        @SerializedName("pass_data")
        var isPassData: Boolean,
        @Expose
        @SerializedName("blacklisted")
        var isBlacklisted: Boolean,
        @SerializedName("hash")
        val hash: String
) : RequestData()
