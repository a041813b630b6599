/*
 * Subclass of RequestData that wraps the JSON "tags" array as a mutable list of Tag objects, which
 * can be changed after parsing.
 */
package de.elralia.android.model.apimodel

import androidx.compose.runtime.internal.StabilityInferred
import de.elralia.android.annotation.ApiModel

@ApiModel
@StabilityInferred(parameters = 0)
class Tags(@field:com.google.gson.annotations.Expose
           @field:com.google.gson.annotations.SerializedName("tags")
           val tags: MutableList<Tag>) : RequestData()
