/*
 * Holds a promo id, its context and a hardware requirement, all read by Gson; unlike id and
 * context, hardwareRequirement can also be set from outside.
 */
package de.elralia.android.model.apimodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import de.elralia.android.annotation.ApiModel

@ApiModel
class CalloutPromo : RequestData() {

    @Expose
    @SerializedName("id")
    var id: String? = null
        private set

    @Expose
    @SerializedName("context")
    var context: String? = null
        private set

    @Expose
    @SerializedName("hardware_requirement")
    var hardwareRequirement: HardwareRequirementsEnum? = null
}
