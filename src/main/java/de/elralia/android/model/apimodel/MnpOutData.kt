/*
 * An immutable, flat record of porting details in which every field is a non-null string sent
 * under a snake_case JSON key, as a RequestData.
 */
package de.elralia.android.model.apimodel

import androidx.compose.runtime.internal.StabilityInferred
import de.elralia.android.annotation.ApiModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Some Kotlin names differ from their keys: dateOfBirth uses "birth_date" and optinValidity uses
 * "opt_in_validity".
 */
@ApiModel
@StabilityInferred(parameters = 1)
class MnpOutData(
    @SerializedName("request_date")
    @Expose
    val requestDate: String,
    @SerializedName("msisdn")
    @Expose
    val msisdn: String,
    @SerializedName("first_name")
    @Expose
    val firstName: String,
    @SerializedName("last_name")
    @Expose
    val lastName: String,
    @SerializedName("birth_date")
    @Expose
    val dateOfBirth: String,
    @SerializedName("customer_type")
    @Expose
    val customerType: String,
    @SerializedName("service_provider_code")
    @Expose
    val serviceProviderCode: String,
    @SerializedName("porting_date")
    @Expose
    val portingDate: String,
    @SerializedName("termination_date")
    @Expose
    val terminationDate: String,
    @SerializedName("opt_in_validity")
    @Expose
    val optinValidity: String

) : RequestData()
