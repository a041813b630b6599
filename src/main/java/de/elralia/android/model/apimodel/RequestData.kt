/*
 * Base class for API responses, carrying optional error and meta blocks from JSON plus a local
 * isCached flag. Its own parcel form is a single marker int, so none of these fields survive
 * parceling.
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
open class RequestData : Parcelable {
    @Expose
    @SerializedName("error")
    var error: ErrorData? = null

    @Expose
    @SerializedName("meta")
    var meta: MetaData? = null

    @Transient
    var isCached = false

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1) // Marker value, read back and discarded by the creator
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RequestData> = RequestDataCreator()
    }

    class RequestDataCreator : Parcelable.Creator<RequestData> {
        override fun createFromParcel(source: Parcel): RequestData {
            source.readInt() // Read the placeholder integer
            return RequestData()
        }

        override fun newArray(size: Int): Array<RequestData?> {
            return arrayOfNulls(size)
        }
    }
}
