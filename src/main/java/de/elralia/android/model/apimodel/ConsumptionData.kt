/*
 * Gson model pairing consumption summaries with individual cycle entries, both as lists; when Gson
 * excludes unannotated fields, only these @Expose ones are mapped.
 */
package de.elralia.android.model.apimodel

import de.elralia.android.annotation.ApiModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@ApiModel
class ConsumptionData(
    @Expose
    @SerializedName("consumption_summary")
    val consumptionSummaryData: List<ConsumptionSummaryData>,

    @Expose
    @SerializedName("individual_cycle")
    val individualCycleData: List<IndividualCycleData>
) : RequestData()
