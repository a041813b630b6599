/*
 * Holds the tariff list parsed from the "data" field and offers filtered copies of it. Each filter
 * builds a new list and leaves tariffItemList unchanged.
 */
package de.elralia.android.model.apimodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import de.elralia.android.annotation.ApiModel

@ApiModel
open class TariffsListData : RequestData() {

    @Expose
    @SerializedName("data")
    val tariffItemList = mutableListOf<TariffItemData>()

    val tariffListWithChangeCondition: List<TariffItemData>
        get() {
            val list: MutableList<TariffItemData> = ArrayList()
            for (datum in tariffItemList) {
                if (datum.isContractChangeable) {
                    list.add(datum)
                }
            }
            return list
        }

    /**
     * Picks items whose hardware flag matches the argument. With includesHardware true only
     * isRenewableWithHardware counts, and with false only isRenewableWithoutHardware counts. An
     * item with both flags therefore appears in either result.
     */
    fun getTariffListWithRenewableCondition(includesHardware: Boolean): List<TariffItemData> {
        val list: MutableList<TariffItemData> = ArrayList()
        for (datum in tariffItemList) {
            if (datum.isRenewableWithHardware && includesHardware) {
                list.add(datum)
            } else if (datum.isRenewableWithoutHardware && !includesHardware) {
                list.add(datum)
            }
        }
        return list
    }
}
