package de.elralia.android.model.apimodel

import de.elralia.android.annotation.ApiModel
import com.google.gson.annotations.SerializedName

/**
 * The Kotlin name token differs from the "flexmode_token" string given to @SerializedName.
 */
@ApiModel
class FlexModeToken(@SerializedName("flexmode_token")  val token: String ) : RequestData()
