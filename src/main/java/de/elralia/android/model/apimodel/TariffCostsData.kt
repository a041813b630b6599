/*
 * Carries the cost part of a tariff response as read by Gson: an identifier plus two fee objects,
 * under payment_fee and single_payment_fee, each null when its key is absent.
 */
package de.elralia.android.model.apimodel

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import de.elralia.android.annotation.ApiModel

@Keep
@ApiModel
class TariffCostsData : RequestData() {
    @Expose
    @SerializedName("_iid")
    val iid: String? = null

    @Expose
    @SerializedName("payment_fee")
   val paymentFee: PaymentFeeData? = null

    @Expose
    @SerializedName("single_payment_fee")
    val singlePaymentFee: PaymentFeeData? = null
}
