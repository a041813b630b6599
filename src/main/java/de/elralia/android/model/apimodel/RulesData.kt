/*
 * Subclass of RequestData whose JSON "data" array is parsed into the rules list of RuleData
 * entries.
 */
package de.elralia.android.model.apimodel

import androidx.compose.runtime.internal.StabilityInferred
import de.elralia.android.annotation.ApiModel

@ApiModel
@StabilityInferred(parameters = 0)
class RulesData(@field:com.google.gson.annotations.Expose
                @field:com.google.gson.annotations.SerializedName("data")
                val rules: ArrayList<RuleData>) : RequestData()
