package de.elralia.android.model.apimodel

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred

/**
 * message is filled from either the "message" or the "massage" key, so payloads that use either
 * spelling deserialize.
 */
@Keep
@StabilityInferred(parameters = 1)
class RuleConstraintData(@field:s3.Expose
                         @field:s3.SerializedName("type")
                         val type: String,
                         @field:s3.Expose
                         @field:s3.SerializedName("pattern")
                         val pattern: String,
                         @field:s3.Expose
                         @field:s3.SerializedName(value = "message", alternate = ["massage"])
                         val message: String)
