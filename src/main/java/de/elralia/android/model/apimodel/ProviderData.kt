/*
 * Holds mobile providers, each with an id, name and network string, read from JSON by Gson and
 * passed between Android components as a Parcelable. The outer parcel writes the list size and
 * then each provider's three strings in order. ProviderDataCreator reads them back in that same
 * order through Provider.CREATOR, so the write and read sides must change together.
 */
package de.elralia.android.model.apimodel

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
class ProviderData(
    mobileProvider: List<Provider>
) : Parcelable {
    @Expose
    @SerializedName("mobile_providers")
    var mobileProvider: List<Provider>

    init {
        this.mobileProvider = mobileProvider
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The flags are passed through unchanged to each provider.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(mobileProvider.size)
        for (carrierInfo in mobileProvider) {
            carrierInfo.writeToParcel(dest, flags)
        }
    }

    @Keep
    class Provider(
        @Expose @SerializedName("id")
        var id: String, @Expose @SerializedName("name")
        var name: String,
        @Expose @SerializedName("network")
        var network: String
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(id)
            dest.writeString(name)
            dest.writeString(network)
        }

        class ProviderCreator : Parcelable.Creator<Provider> {
            override fun createFromParcel(`in`: Parcel): Provider {
                // The reads follow the write order of id, name, network; the non-null assertions
                // throw NullPointerException if the parcel holds a null string.
                return Provider(`in`.readString()!!, `in`.readString()!!, `in`.readString()!!)
            }

            override fun newArray(size: Int): Array<Provider?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Provider> = ProviderCreator()
        }
    }

    class ProviderDataCreator : Parcelable.Creator<ProviderData> {
        override fun createFromParcel(`in`: Parcel): ProviderData {
            // Count written by writeToParcel, followed by each provider
            val size = `in`.readInt()
            // The size only preallocates capacity; a count of zero yields an empty list.
            val providers = ArrayList<Provider>(size)
            for (i in 0 until size) {
                providers.add(Provider.CREATOR.createFromParcel(`in`))
            }
            return ProviderData(providers)
        }

        override fun newArray(size: Int): Array<ProviderData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProviderData> = ProviderDataCreator()
    }
}
