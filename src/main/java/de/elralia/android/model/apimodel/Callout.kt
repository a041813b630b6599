/*
 * Models a callout read by Gson, with copy texts, theme, dates, type, counter start and the
 * targets and promos it refers to, plus public context fields that carry no Gson annotations.
 * Properties read from JSON have private setters, so only Gson reflection and the constructors
 * change them. Parcelling goes through writeCalloutToParcel and the Parcel constructor, which must
 * read the fields in exactly the order they are written.
 */
package de.elralia.android.model.apimodel

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList
import java.util.Date

@Keep
class Callout() : Parcelable {

    @Expose
    @SerializedName("targets")
    var targets: List<CalloutTarget> = mutableListOf()
        private set

    @Expose
    @SerializedName("promo_ids")
    var promos: List<CalloutPromo> = emptyList()
        private set

    /**
     * This field has no Gson annotations; it is parcelled last as a string list, and
     * createStringArrayList returns null when null was written.
     */
    var matchingContextPromoIds: ArrayList<String>? = arrayListOf()

    @Expose
    @SerializedName("copy")
    var copy: String? = null
        private set

    @Expose
    @SerializedName("secondary_copy")
    var secondaryCopy: String? = null
        private set

    @Expose
    @SerializedName("theme")
    var theme: String? = null
        private set

    @Expose
    @SerializedName("start_date")
    var startDate: Date? = null
        private set

    @Expose
    @SerializedName("end_date")
    var endDate: Date? = null
        private set

    @Expose
    @SerializedName("type")
    var type: CalloutType? = null
        private set

    @Expose
    @SerializedName("counter_start")
    var counterStart: Int = 0
        private set

    @Expose
    @SerializedName("text_info")
    var calloutInfo: CalloutInfo? = null
        private set

    @Expose
    @SerializedName("color_scheme")
    var colorScheme: String? = null
        private set

    var hasContext: Boolean = false

    var isContextMatching: Boolean = false

    /**
     * Builds a callout that carries only copy; every other property keeps its default.
     */
    constructor(copy: String) : this() {
        this.copy = copy
    }

    constructor(parcel: Parcel) : this() {
        copy = parcel.readString()
        secondaryCopy = parcel.readString()
        theme = parcel.readString()
        // Fresh mutable lists are assigned before each readList call, because readList adds items
        // into the list it is given.
        targets = mutableListOf()
        parcel.readList(targets, CalloutTarget::class.java.classLoader)
        promos = mutableListOf()
        parcel.readList(promos, CalloutPromo::class.java.classLoader)
        // -1 marks a missing date or type
        val start = parcel.readLong()
        startDate = if (start == -1L) null else Date(start)
        val end = parcel.readLong()
        endDate = if (end == -1L) null else Date(end)
        val type = parcel.readInt()
        // type is stored as its ordinal, not its value: COUNTER writes 1 and reads back as
        // entries[1], so reordering CalloutType changes this mapping.
        this.type = if (type == -1) null else CalloutType.entries[type]
        counterStart = parcel.readInt()
        // CalloutInfo parcels no text, so this yields an empty CalloutInfo, or null if null was
        // written.
        calloutInfo = parcel.readParcelable(CalloutInfo::class.java.classLoader)
        colorScheme = parcel.readString()
        // Booleans travel as one byte, 1 or 0, and any nonzero byte reads as true.
        hasContext = parcel.readByte() != 0.toByte()
        isContextMatching = parcel.readByte() != 0.toByte()
        matchingContextPromoIds = parcel.createStringArrayList()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        writeCalloutToParcel(this, dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Callout> {
            override fun createFromParcel(parcel: Parcel) = fromParcel(parcel)
            override fun newArray(size: Int) = arrayOfNulls<Callout>(size)
        }

        fun fromParcel(parcel: Parcel): Callout {
            return Callout(parcel)
        }

        /**
         * Writes fields in the same order the Parcel constructor reads them, so a new field must
         * go at the same position in both.
         */
        fun writeCalloutToParcel(callout: Callout, dest: Parcel, flags: Int) {
            dest.writeString(callout.copy)
            dest.writeString(callout.secondaryCopy)
            dest.writeString(callout.theme)
            dest.writeList(callout.targets)
            dest.writeList(callout.promos)
            dest.writeLong(callout.startDate?.time ?: -1)
            dest.writeLong(callout.endDate?.time ?: -1)
            dest.writeInt(callout.type?.ordinal ?: -1)
            dest.writeInt(callout.counterStart)
            dest.writeParcelable(callout.calloutInfo, flags)
            dest.writeString(callout.colorScheme)
            dest.writeByte(if (callout.hasContext) 1 else 0)
            dest.writeByte(if (callout.isContextMatching) 1 else 0)
            dest.writeStringList(callout.matchingContextPromoIds)
        }
    }
}
