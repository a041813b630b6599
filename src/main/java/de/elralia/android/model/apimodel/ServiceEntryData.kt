/*
 * Leaf of the service content tree: one question with its answer and an id, each read from a JSON
 * key of the same name; ServiceGroupData holds lists of these.
 */
package de.elralia.android.model.apimodel

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred
import com.google.gson.annotations.SerializedName

@Keep
@StabilityInferred(parameters = 1)
class ServiceEntryData(@field:SerializedName("id")
                       val id: String,
                       @field:SerializedName("question")
                       val question: String,
                       @field:SerializedName("answer")
                       val answer: String)
