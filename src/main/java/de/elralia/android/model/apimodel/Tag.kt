package de.elralia.android.model.apimodel

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred

/**
 * Separate icon fields per platform: "icon_web" fills iconWeb and "icon_app" fills iconApp.
 */
@Keep
@StabilityInferred(parameters = 1)
class Tag(@field:s3.Expose
          @field:s3.SerializedName("id")
          val id: String,
          @field:s3.Expose
          @field:s3.SerializedName("headline")
          val headline: String,
          @field:s3.Expose
          @field:s3.SerializedName("icon_web")
          val iconWeb: String,
          @field:s3.Expose
          @field:s3.SerializedName("icon_app")
          val iconApp: String)
