package de.elralia.android.model.apimodel

import androidx.compose.runtime.internal.StabilityInferred
import de.elralia.android.annotation.ApiModel

/**
 * A flat rate given by a type and a target, with a whole-number value.
 */
@ApiModel
@StabilityInferred(parameters = 1)
class SingleFlatrateData(@field:s3.Expose
                         @field:s3.SerializedName("type")
                         val type: String,
                         @field:s3.Expose
                         @field:s3.SerializedName("target")
                         val target: String,
                         @field:s3.Expose
                         @field:s3.SerializedName("value")
                         val value: Int) : RequestData()
