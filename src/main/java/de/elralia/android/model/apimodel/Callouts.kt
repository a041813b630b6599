/*
 * Holds the callout list under the "data" key; the list stays null when that key is absent.
 */
package de.elralia.android.model.apimodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import de.elralia.android.annotation.ApiModel

@ApiModel
class Callouts : RequestData() {

    @Expose
    @SerializedName("data")
    var callouts: List<Callout>? = null
        private set
}
