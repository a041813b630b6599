/*
 * Lists which password-reset routes are open for an account: email, SMS or birthday. It also flags
 * whether a SIM activation is needed and whether there is no account.
 */
package de.elralia.android.model.apimodel

import androidx.compose.runtime.internal.StabilityInferred
import de.elralia.android.annotation.ApiModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The shortened email and number are display strings next to the full msisdn. msisdnShortend keeps
 * its spelling, and the JSON key sets the wire name.
 */
@ApiModel
@StabilityInferred(parameters = 1)
data class PWResetOptionData(

    @SerializedName("email")
    @Expose
    val email: Boolean,
    @SerializedName("sms")
    @Expose
    val sms: Boolean,
    @SerializedName("birthday")
    @Expose
    val birthday: Boolean,
    @SerializedName("sim_activation_needed")
    @Expose
    val simActivationNeeded: Boolean,
    @SerializedName("no_account")
    @Expose
    val noAccount: Boolean,
    @SerializedName("email_shortened")
    @Expose
    val emailShortened: String,
    @SerializedName("msisdn")
    @Expose
    val msisdn: String,
    @SerializedName("msisdn_shortened")
    @Expose
    val msisdnShortend: String,

    ) : RequestData()
