/*
 * Wraps the process_id string from a response; the private setter leaves Gson's reflective mapping
 * to fill it, and it stays null when the key is absent.
 */
package de.elralia.android.model.apimodel

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import de.elralia.android.annotation.ApiModel

@Keep
@ApiModel
class TariffInitiateRequestData : RequestData() {
    @Expose
    @SerializedName("process_id")
    var processId: String? = null
        private set
}
