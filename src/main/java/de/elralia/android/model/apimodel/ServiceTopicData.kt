/*
 * Top-level item of ServiceData.topics: an id and a headline over the ServiceGroupData items
 * listed under "groups", which in turn hold the question and answer entries.
 */
package de.elralia.android.model.apimodel

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred
import com.google.gson.annotations.SerializedName

@Keep
@StabilityInferred(parameters = 0)
class ServiceTopicData(@field:SerializedName("id")
                       val id: String,
                       @field:SerializedName("headline")
                       val headline: String,
                       @field:SerializedName("groups")
                       val groups: ArrayList<ServiceGroupData>)
