package de.elralia.android.model.apimodel

import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * All fields are mutable. esimProvisionStatus is the only field without @Expose.
 */
@Keep
class EsimStatusData (@SerializedName("serial_number") @Expose var serialNumber: String,
                      @SerializedName("eid") @Expose var eid: String,
                      @SerializedName("puk") @Expose var puk: String,
                      @SerializedName("esim_status") @Expose var esimStatus: String,
                      @SerializedName("esim_provision_status")  var esimProvisionStatus: String
    ) : RequestData(), Parcelable
