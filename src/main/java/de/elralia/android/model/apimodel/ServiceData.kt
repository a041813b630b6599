package de.elralia.android.model.apimodel

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred
import s3.SerializedName

/**
 * Root of the service tree: topics hold groups, and groups hold entries.
 */
@Keep
@StabilityInferred(parameters = 0)
class ServiceData(@field:SerializedName("topics")
                  val topics: ArrayList<ServiceTopicData>)
