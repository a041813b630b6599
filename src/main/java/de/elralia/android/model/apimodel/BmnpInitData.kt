/*
 * Holds the process id that Gson reads from the "process_id" key; @Keep keeps the class through
 * code shrinking.
 */
package de.elralia.android.model.apimodel

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import de.elralia.android.annotation.ApiModel

@Keep
@ApiModel
class BmnpInitData : RequestData() {
    @Expose
    @SerializedName("process_id")
    val processId = ""
}
