/*
 * Holds three lists parsed from JSON (tariffs, tariff options and hardware classes) and passes
 * them between Android components as a Parcelable. writeToParcel and the creator must follow the
 * same layout: each list is written as a size int followed by its items, in the order tariffs,
 * options, hardware classes. Tariff items go through writeParcelable/readParcelable, which also
 * record each item's class. Hardware classes are written and read directly through their own
 * methods.
 */
package de.elralia.android.model.apimodel

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
@StabilityInferred(parameters = 0)
class ProductTargetData(
    @Expose @SerializedName("tariffs") val tariffList: List<TariffItemData>,
    @Expose @SerializedName("tariff_options") val tariffOptionList: List<TariffItemData>,
    @Expose @SerializedName("hardware_classes") val hardwareClasses: List<HardwareClasses>
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProductTargetData> = ProductTargetDataCreator()
    }

    class ProductTargetDataCreator : Parcelable.Creator<ProductTargetData> {
        // Parcelable items are taken over as read, without null checks
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(source: Parcel): ProductTargetData {
            // With two tariffs, no options and one hardware class, the parcel holds 2, two tariff
            // items, 0, then 1 and one hardware class body. Reading the counts in any other order
            // would misalign every later field.
            val tariffListSize = source.readInt()
            val tariffList = ArrayList<TariffItemData?>(tariffListSize)
            for (_i in 0 until tariffListSize) {
                // The class loader of this class is passed so the parcel can resolve the tariff
                // item class it recorded on write.
                tariffList.add(source.readParcelable(ProductTargetData::class.java.classLoader))
            }

            val tariffOptionListSize = source.readInt()
            val tariffOptionList = ArrayList<TariffItemData?>(tariffOptionListSize)
            for (_i in 0 until tariffOptionListSize) {
                tariffOptionList.add(source.readParcelable(ProductTargetData::class.java.classLoader))
            }

            val hardwareClassesSize = source.readInt()
            val hardwareClasses = ArrayList<HardwareClasses>(hardwareClassesSize)
            for (_i in 0 until hardwareClassesSize) {
                hardwareClasses.add(HardwareClasses.CREATOR.createFromParcel(source)!!)
            }

            return ProductTargetData(
                tariffList as List<TariffItemData>,
                tariffOptionList as List<TariffItemData>,
                hardwareClasses
            )
        }

        override fun newArray(size: Int): Array<ProductTargetData?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(tariffList.size)
        tariffList.forEach {
            dest.writeParcelable(it, flags)
        }
        dest.writeInt(tariffOptionList.size)
        tariffOptionList.forEach {
            dest.writeParcelable(it, flags)
        }
        dest.writeInt(hardwareClasses.size)
        hardwareClasses.forEach {
            it.writeToParcel(dest, flags)
        }
    }

}
