/*
 * Wraps a TariffItemData for a list row, copying its headline and subline into editable fields at
 * construction. Callers set the callouts, the item list and the selection flag later. Only the
 * item is parcelled, so a restored model recomputes headline and subline from it and starts with
 * no callouts and selected false.
 */
package de.elralia.android.model.viewmodels

import android.os.Parcel
import android.os.Parcelable
import de.elralia.android.model.apimodel.Callout
import de.elralia.android.model.apimodel.TariffItemData

class TariffItemViewModel constructor(val item: TariffItemData?) : ViewModelBase() {

    var headline: String = ""
    var subline: String = ""

    var primaryCallout: Callout? = null

    var secondaryCallout: Callout? = null

    var selected: Boolean = false

    var items: List<Callout>? = null

    /**
     * A null item, or a null headline or subline, leaves the text as an empty string.
     */
    init {
        this.headline = item?.headline ?: ""

        this.subline = item?.subline ?: ""
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(item, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    class ParcelCreator : Parcelable.Creator<TariffItemViewModel> {
        override fun createFromParcel(source: Parcel) =
                TariffItemViewModel(
                    source.readParcelable(TariffItemViewModel::class.java.classLoader)
                )

        override fun newArray(size: Int) = arrayOfNulls<TariffItemViewModel>(size)
    }


    companion object {
        @JvmField
        val CREATOR = ParcelCreator()
    }
}
