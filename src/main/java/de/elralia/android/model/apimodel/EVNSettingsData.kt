/*
 * Wraps a single status string, taken from the JSON key status, as RequestData.
 */
package de.elralia.android.model.apimodel

import de.elralia.android.annotation.ApiModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@ApiModel
class EVNSettingsData(@SerializedName("status") @Expose val status: String): RequestData() {

}
