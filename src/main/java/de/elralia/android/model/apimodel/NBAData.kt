/*
 * Pairs a headline and body text with one bookable tariff and one orderable article, as nested
 * objects under their own keys.
 */
package de.elralia.android.model.apimodel

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred
import de.elralia.android.annotation.ApiModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@ApiModel
@Keep
@StabilityInferred(parameters = 0)
class NBAData(
    @SerializedName("headline")
    @Expose
    val headline: String,
    @SerializedName("copy")
    @Expose
    val copy: String,
    @SerializedName("bookable_tariff")
    @Expose
    val bookableTariff: TariffItemData,
    @SerializedName("orderable_article")
    @Expose
    val orderableArticle: OrderableArticleData,
) : RequestData()
