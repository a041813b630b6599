/*
 * Gson model that pairs a rule id with its constraints; the list is typed as MutableList, so the
 * parsed constraints can be changed in place.
 */
package de.elralia.android.model.apimodel

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred

@Keep
@StabilityInferred(parameters = 0)
class RuleData(@field:com.google.gson.annotations.Expose
               @field:com.google.gson.annotations.SerializedName("id")
               val id: String,
               @field:com.google.gson.annotations.Expose
               @field:com.google.gson.annotations.SerializedName("constraints")
               val constraints: MutableList<RuleConstraintData>)
