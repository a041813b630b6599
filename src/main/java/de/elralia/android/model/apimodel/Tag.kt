/*
 * Gson model for one tag: an id, a headline and two icon strings. iconWeb comes from "icon_web"
 * and iconApp from "icon_app", the only properties whose names differ from their JSON keys. Tags
 * holds a list of these.
 */
package de.elralia.android.model.apimodel

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred

@Keep
@StabilityInferred(parameters = 1)
class Tag(@field:com.google.gson.annotations.Expose
          @field:com.google.gson.annotations.SerializedName("id")
          val id: String,
          @field:com.google.gson.annotations.Expose
          @field:com.google.gson.annotations.SerializedName("headline")
          val headline: String,
          @field:com.google.gson.annotations.Expose
          @field:com.google.gson.annotations.SerializedName("icon_web")
          val iconWeb: String,
          @field:com.google.gson.annotations.Expose
          @field:com.google.gson.annotations.SerializedName("icon_app")
          val iconApp: String)
