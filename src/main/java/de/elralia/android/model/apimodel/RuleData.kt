package de.elralia.android.model.apimodel

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred

/**
 * A rule id paired with the list of constraints that belong to it.
 */
@Keep
@StabilityInferred(parameters = 0)
class RuleData(@field:s3.Expose
               @field:s3.SerializedName("id")
               val id: String,
               @field:s3.Expose
               @field:s3.SerializedName("constraints")
               val constraints: MutableList<RuleConstraintData>)
