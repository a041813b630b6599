/*
 * Middle level of the service content tree: an id and a headline, with the ServiceEntryData items
 * listed under "entries"; ServiceTopicData holds these in its groups list.
 */
package de.elralia.android.model.apimodel

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred
import com.google.gson.annotations.SerializedName

@Keep
@StabilityInferred(parameters = 0)
class ServiceGroupData(@field:SerializedName("id")
                       val id: String,
                       @field:SerializedName("headline")
                       val headline: String,
                       @field:SerializedName("entries")
                       val entries: ArrayList<ServiceEntryData>)
