/*
 * Root of the service content tree: a list of ServiceTopicData read from the "topics" key, each
 * holding groups of entries.
 */
package de.elralia.android.model.apimodel

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred
import com.google.gson.annotations.SerializedName

@Keep
@StabilityInferred(parameters = 0)
class ServiceData(@field:SerializedName("topics")
                  val topics: ArrayList<ServiceTopicData>)
