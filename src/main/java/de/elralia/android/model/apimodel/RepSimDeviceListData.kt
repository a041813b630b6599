/*
 * Models a list of device groups parsed from JSON under "data" and "article_groups". Each group
 * has a title and device entries that give manufacturer, name, type, and whether an eSIM or a
 * physical SIM card is supported. The three levels parcel as nested blocks: the outer list writes
 * a group count and then each group; each group writes its title, an item count and its items;
 * each item writes three strings and two flag ints. Every creator reads back exactly what its
 * writeToParcel wrote, in the same order, so a change to one side needs the same change to the
 * other.
 */
package de.elralia.android.model.apimodel

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred

import de.elralia.android.annotation.ApiModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@StabilityInferred(parameters = 0)
@ApiModel
class RepSimDeviceListData(
    @Expose
    @SerializedName("data")
    val repSimDeviceData: List<RepSimDeviceGroupData>
): RequestData() {
    /**
     * Android finds the creator through this static field, so it must stay public and named
     * CREATOR.
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RepSimDeviceListData> = RepSimDeviceListDataCreator()
    }

    class RepSimDeviceListDataCreator : Parcelable.Creator<RepSimDeviceListData> {
        /**
         * No base marker is read first, because the writeToParcel at the bottom of this class
         * overrides the base one and starts with the group count. The inherited error and meta
         * fields are not parcelled and come back null.
         */
        override fun createFromParcel(parcel: Parcel): RepSimDeviceListData {
            val size = parcel.readInt()
            val data = ArrayList<RepSimDeviceGroupData>(size)
            for (i in 0 until size) {
                data.add(RepSimDeviceGroupData.CREATOR.createFromParcel(parcel))
            }
            return RepSimDeviceListData(data)
        }

        override fun newArray(size: Int): Array<RepSimDeviceListData?> {
            return arrayOfNulls(size)
        }
    }

    @Keep
    @StabilityInferred(parameters = 0)
    class RepSimDeviceGroupData(
        @Expose
        @SerializedName("title")
        val title: String,
        @Expose
        @SerializedName("article_groups")
        val repSimDeviceGroupData: List<RepSimDeviceGroupItemData>
    ): Parcelable {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<RepSimDeviceGroupData> = RepSimDeviceGroupDataCreator()
        }

        class RepSimDeviceGroupDataCreator : Parcelable.Creator<RepSimDeviceGroupData> {
            override fun createFromParcel(parcel: Parcel): RepSimDeviceGroupData {
                // The title was written from a non-null String, so a null here means the parcel is
                // out of step, and !! throws.
                val title = parcel.readString()!!
                val size = parcel.readInt()
                val groupData = ArrayList<RepSimDeviceGroupItemData>(size)
                for (i in 0 until size) {
                    groupData.add(RepSimDeviceGroupItemData.CREATOR.createFromParcel(parcel))
                }
                return RepSimDeviceGroupData(title, groupData)
            }

            override fun newArray(size: Int): Array<RepSimDeviceGroupData?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(title)
            dest.writeInt(repSimDeviceGroupData.size)
            repSimDeviceGroupData.forEach {
                it.writeToParcel(dest, flags)
            }
        }
    }

    @Keep
    @StabilityInferred(parameters = 1)
    class RepSimDeviceGroupItemData(
        @Expose
        @SerializedName("manufacturer")
        val manufacturer: String,
        @Expose
        @SerializedName("name")
        val name: String,
        @Expose
        @SerializedName("device_type")
        val deviceType: String,
        @Expose
        @SerializedName("supports_esim")
        val supportsEsim: Boolean,
        @Expose
        @SerializedName("supports_sim_card")
        val supportsSimCard: Boolean
    ): Parcelable {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<RepSimDeviceGroupItemData> =
                RepSimDeviceGroupItemDataCreator()
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(manufacturer)
            dest.writeString(name)
            dest.writeString(deviceType)
            // Booleans are written as 1 or 0, and the creator treats any non-zero value as true.
            dest.writeInt(if (supportsEsim) 1 else 0)
            dest.writeInt(if (supportsSimCard) 1 else 0)
        }

        class RepSimDeviceGroupItemDataCreator : Parcelable.Creator<RepSimDeviceGroupItemData> {
            override fun createFromParcel(parcel: Parcel): RepSimDeviceGroupItemData {
                // The named arguments follow the read order, which matches the write order above:
                // manufacturer, name, device type, eSIM flag, SIM card flag.
                return RepSimDeviceGroupItemData(
                    manufacturer = parcel.readString()!!,
                    name = parcel.readString()!!,
                    deviceType = parcel.readString()!!,
                    supportsEsim = parcel.readInt() != 0,
                    supportsSimCard = parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<RepSimDeviceGroupItemData?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * This does not call the base writeToParcel, so no marker int comes before the group count;
     * that is why the creator can begin with readInt for the size.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(repSimDeviceData.size)
        repSimDeviceData.forEach { repSimDeviceGroupData ->
            repSimDeviceGroupData.writeToParcel(dest, flags)
        }
    }
}
