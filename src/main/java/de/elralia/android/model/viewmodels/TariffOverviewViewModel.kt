/*
 * Builds four tariff sections from an OwnTariffOverviewData and keeps an Int code inherited from
 * BaseIntViewModel. Only that code goes into a Parcel, because writeToParcel is inherited.
 * TariffOverviewCreator calls the Parcel constructor, which reads the code back, and the four
 * sections stay null until populate runs again.
 */
package de.elralia.android.model.viewmodels

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import de.elralia.android.model.apimodel.owntariffoverview.OwnTariffOverviewData
import tariff.AdditionalItemsSection
import tariff.BookedTariffSection
import tariff.CostsSection
import tariff.TariffBasicInfo
import tariff.TariffDataVolumeGroup

class TariffOverviewViewModel : BaseIntViewModel {

    var bookedTariff: BookedTariffSection? = null

    var aggregatedVolumes: TariffDataVolumeGroup? = null

    var aggregatedCosts: CostsSection? = null

    var additionalItems: AdditionalItemsSection? = null

    constructor(code: Int) : super(code)

    constructor(parcel: Parcel) : super(parcel)

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Builds each section from the matching part of data together with the context; calling it
     * again replaces all four sections.
     */
    fun populate(context: Context, data: OwnTariffOverviewData) {
        this.bookedTariff = BookedTariffSection(TariffBasicInfo(context, data.bookedTariff))
        this.aggregatedVolumes = TariffDataVolumeGroup(context, data.aggregatedVolumes)
        this.aggregatedCosts = CostsSection(context, data.aggregatedCosts)
        this.additionalItems = AdditionalItemsSection(context, data.additionalItems)
    }

    class TariffOverviewCreator : Parcelable.Creator<TariffOverviewViewModel> {
        override fun createFromParcel(parcel: Parcel): TariffOverviewViewModel {
            return TariffOverviewViewModel(parcel)
        }

        override fun newArray(size: Int): Array<TariffOverviewViewModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Its type is inferred as TariffOverviewCreator, which implements Parcelable.Creator for
         * this class.
         */
        @JvmField val CREATOR = TariffOverviewCreator()
    }
}
