package de.elralia.android.model.apimodel

import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.Expose as a_2
import com.google.gson.annotations.SerializedName as c_2

/**
 * All fields are mutable. esimProvisionStatus is the only field without a_2.
 */
@Keep
class EsimStatusData (@c_2("serial_number") @a_2 var serialNumber: String,
                      @c_2("eid") @a_2 var eid: String,
                      @c_2("puk") @a_2 var puk: String,
                      @c_2("esim_status") @a_2 var esimStatus: String,
                      @c_2("esim_provision_status")  var esimProvisionStatus: String
    ) : RequestData(), Parcelable
