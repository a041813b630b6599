/*
 * Keeps the state of one tariff filter row: id, rank, selected position and flags saying whether
 * the contract can be changed or renewed, with or without hardware. The flags come either from one
 * TariffItemData through applyTariffItem or from a whole TariffsListData through applyTariffsList.
 * When parceled, two ints, five flag bytes and the tariffs list are written and read in the same
 * order.
 */
package de.elralia.android.model.viewmodels

import android.os.Parcel
import android.os.Parcelable
import de.elralia.android.model.apimodel.TariffItemData
import de.elralia.android.model.apimodel.TariffsListData

class TariffSelection(var id: Int, var rank: Int) : BaseIntViewModel(id) {

    var selectedPosition = 0
    var tariffsList: TariffsListData? = null
    var contractChangeable = false
    var renewable = false
    var renewableWithAndWithoutHardware = false

    var primaryFlag: Boolean? = null
    var secondaryFlag: Boolean? = null

    fun applyTariffItem(tariffItemData: TariffItemData) {
        contractChangeable = tariffItemData.isContractChangeable
        renewable = tariffItemData.isRenewable
        // True only when the item allows renewal both with and without hardware.
        renewableWithAndWithoutHardware = tariffItemData.isRenewableWithoutHardware && tariffItemData.isRenewableWithHardware
    }

    fun applyTariffsList(data: TariffsListData?) {
        tariffsList = data

        // With null data the list becomes null but the flags keep their previous values.
        if (data != null) {
            contractChangeable = data.tariffListWithChangeCondition.isNotEmpty()
            val formerTariff: List<TariffItemData> = data.getTariffListWithRenewableCondition(true)
            val newTariff: List<TariffItemData> = data.getTariffListWithRenewableCondition(false)
            // Any match in either renewable list makes the row renewable; both non-empty sets the
            // combined flag. For 2 and 0 matches, renewable is true and the combined flag false.
            renewable = formerTariff.isNotEmpty() || newTariff.isNotEmpty()
            renewableWithAndWithoutHardware = formerTariff.isNotEmpty() && newTariff.isNotEmpty()
        }
    }

    /**
     * The two ints are read as constructor arguments before the flag bytes, matching the first two
     * ints writeItem writes.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readInt()) {
        renewable = parcel.readByte().toInt() != 0
        contractChangeable = parcel.readByte().toInt() != 0
        renewableWithAndWithoutHardware = parcel.readByte().toInt() != 0
        primaryFlag = parcel.readByte().toInt() != 0
        secondaryFlag = parcel.readByte().toInt() != 0


        // Runs after the flag bytes; a non-null list recomputes contractChangeable, renewable and
        // the combined flag from the list.
        applyTariffsList(parcel.readParcelable(TariffsListData::class.java.classLoader))
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        writeItem(this, parcel, flags)
    }

    /**
     * The rank of a filter row: the Tariff tab's own look, or the detail screen's, which also
     * says when nothing more is on offer.
     */
    object OptionType {
        fun defaultType() = 0

        fun noOptionsType() = 1
    }

    companion object CREATOR : Parcelable.Creator<TariffSelection> {

        var defaultId = 0
        var alternateId = 1

        override fun createFromParcel(parcel: Parcel): TariffSelection {
            return TariffSelection(parcel)
        }

        override fun newArray(size: Int): Array<TariffSelection?> {
            return arrayOfNulls(size)
        }

        /**
         * @param parcel the parcel to write into
         * @param item a [TariffSelection] object
         * @param flags required flag
         */
        fun writeItem(item: TariffSelection, parcel: Parcel, flags: Int) {
            // same order as read by the parcel constructor
            parcel.writeInt(item.id)
            parcel.writeInt(item.rank)
            parcel.writeByte(if (item.renewable) 1 else 0)
            parcel.writeByte(if (item.contractChangeable) 1 else 0)
            parcel.writeByte(if (item.renewableWithAndWithoutHardware) 1 else 0)
            // A null flag is written as 0, like false, so it reads back as false.
            parcel.writeByte(if (item.primaryFlag == true) 1 else 0)
            parcel.writeByte(if (item.secondaryFlag == true) 1 else 0)

            parcel.writeParcelable(item.tariffsList, flags)
        }
    }
}
