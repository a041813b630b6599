package de.elralia.android.model.apimodel

import de.elralia.android.annotation.ApiModel
import com.google.gson.annotations.SerializedName as c_2

/**
 * The Kotlin name token differs from the "flexmode_token" string given to c_2.
 */
@ApiModel
class FlexModeToken(@c_2("flexmode_token")  val token: String ) : RequestData()
