/*
 * Holds a paused flag and a cooldown number from JSON; the private constructor leaves Gson's
 * reflection as the way instances get their values from outside the class.
 */
package de.elralia.android.model.apimodel

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import de.elralia.android.annotation.ApiModel

@ApiModel
class TariffPausedData private constructor(
    @field:Expose
    @field:SerializedName("paused")
     val isPaused: Boolean,
    @field:Expose
    @field:SerializedName("cooldown")
     val cooldown: Int,
) : RequestData(), Parcelable
