package de.elralia.android.model.apimodel

import de.elralia.android.annotation.ApiModel
import com.google.gson.annotations.Expose as a_2
import com.google.gson.annotations.SerializedName as c_2

/**
 * Same single-status shape as EVNSettingsData, but kept as its own type.
 */
@ApiModel
class EmailState(@c_2("status") @a_2 val status: String): RequestData()
