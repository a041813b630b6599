/*
 * Parses "subscription_items" into tariffList, while the inherited filters read tariffItemList
 * from "data".
 */
package de.elralia.android.model.apimodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import de.elralia.android.annotation.ApiModel

@ApiModel
class TariffsSummeryListData(@field:Expose @field:SerializedName("subscription_items") val tariffList: List<TariffItemData>) : TariffsListData()
