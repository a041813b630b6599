/*
 * Gson model for one constraint of a rule, holding its type, the pattern to check and the message
 * to show.
 */
package de.elralia.android.model.apimodel

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred

/**
 * The message property is filled from the JSON key "message" or the alternate "massage"; if both
 * keys appear, Gson keeps the one it reads last.
 */
@Keep
@StabilityInferred(parameters = 1)
class RuleConstraintData(@field:com.google.gson.annotations.Expose
                         @field:com.google.gson.annotations.SerializedName("type")
                         val type: String,
                         @field:com.google.gson.annotations.Expose
                         @field:com.google.gson.annotations.SerializedName("pattern")
                         val pattern: String,
                         @field:com.google.gson.annotations.Expose
                         @field:com.google.gson.annotations.SerializedName(value = "message", alternate = ["massage"])
                         val message: String)
