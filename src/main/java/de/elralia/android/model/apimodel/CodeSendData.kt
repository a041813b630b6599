/*
 * Holds one integer, cooldown, that Gson reads from the "cooldown" key.
 */
package de.elralia.android.model.apimodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import de.elralia.android.annotation.ApiModel

@ApiModel
class CodeSendData(
        @Expose
        @SerializedName("cooldown")
        val cooldown: Int
) : RequestData()
