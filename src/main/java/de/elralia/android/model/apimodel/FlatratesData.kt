/*
 * Wraps the list of SingleFlatrateData found under the JSON key flatrates as RequestData.
 */
package de.elralia.android.model.apimodel

import de.elralia.android.annotation.ApiModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@ApiModel
class FlatratesData(@SerializedName("flatrates") @Expose val flatrates: List<SingleFlatrateData>) : RequestData() {

}
