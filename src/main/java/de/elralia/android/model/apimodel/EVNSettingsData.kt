package de.elralia.android.model.apimodel

import de.elralia.android.annotation.ApiModel
import com.google.gson.annotations.Expose as a_2
import com.google.gson.annotations.SerializedName as c_2

/**
 * The status string is the only field this model adds to RequestData.
 */
@ApiModel
class EVNSettingsData(@c_2("status") @a_2 val status: String): RequestData() {

}
