/*
 * Reports the porting status of one msisdn: its state, porting date and date type, with the date
 * type read from "porting_date_type" into portingType.
 */
package de.elralia.android.model.apimodel

import androidx.compose.runtime.internal.StabilityInferred
import de.elralia.android.annotation.ApiModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * state is kept as a raw string. Nothing here checks it against the constants below, so unknown
 * values pass through unchanged.
 */
@ApiModel
@StabilityInferred(parameters = 1)
class PortingStateData(
    @SerializedName("msisdn")
    @Expose
    val msisdn: String,
    @SerializedName("state")
    @Expose
    val state: String,
    @SerializedName("porting_date")
    @Expose
    val portingDate: String,
    @SerializedName("porting_date_type")
    @Expose
    val portingType: String
) : RequestData() {


    /**
     * These are the wire values that state is compared with. The request-sent state is just
     * "sent", and "none" means no porting.
     */
    companion object {
        const val STATE_NONE = "none"
        const val STATE_PORTING_NEGOTIATION_ERROR = "negotiation_error"
        const val STATE_PORTING_NEGOTIATION_STARTED = "negotiation_started"
        const val STATE_PORTING_NEGOTIATION_SENT = "negotiation_sent"
        const val STATE_PORTING_NEGOTIATION_CONCLUDED = "negotiation_concluded"
        const val STATE_PORTING_REQUEST_SENT = "sent"
        const val STATE_CREATED = "created"
        const val STATE_COMPLETED = "completed"
        const val STATE_CANCELED = "canceled"
    }
}
