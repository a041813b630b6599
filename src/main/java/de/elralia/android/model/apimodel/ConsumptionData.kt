package de.elralia.android.model.apimodel

import de.elralia.android.annotation.ApiModel

import com.google.gson.annotations.Expose as a_2
import com.google.gson.annotations.SerializedName as c_2

/**
 * Pairs the summary list with per-cycle data. Both lists must be passed to the constructor.
 */
@ApiModel
class ConsumptionData(
    @a_2
    @c_2("consumption_summary")
    val consumptionSummaryData: List<ConsumptionSummaryData>,

    @a_2
    @c_2("individual_cycle")
    val individualCycleData: List<IndividualCycleData>
) : RequestData()
