/*
 * Describes an article that can be ordered, with optional name, id, image and per-key tariff
 * costs.
 */
package de.elralia.android.model.apimodel

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred
import de.elralia.android.annotation.ApiModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * As a data class, equality and copy use all five properties. hardwareClassName is the only one
 * without a default, so Kotlin callers must always pass it.
 */
@ApiModel
@Keep
@StabilityInferred(parameters = 0)
data class OrderableArticleData(
    @SerializedName("name")
    @Expose
    val name: String? = null,
    @SerializedName("_eid")
    @Expose
    val eID: String? = null,
    @SerializedName("image")
    @Expose
    val image: ImageData? = null,
    @SerializedName("tariff_map")
    @Expose
    val tariffMap: Map<String, TariffCostsData>? = null,
    @SerializedName("hardware_class_name")
    @Expose
    val hardwareClassName: String
) : RequestData()
