/*
 * Carries the details of a cancellation (a reason object plus five optional strings) and moves
 * them across Android Parcels. Writing goes from writeToParcel through the shared serializer's
 * write method. Reading goes from CREATOR through the serializer's read method into the Parcel
 * constructor. Both sides use the same fixed order: reason, description, subject, message,
 * reference, details. Reordering one side without the other would shift every string into the
 * wrong field.
 */
package de.elralia.android.model.apimodel

import android.os.Parcel
import android.os.Parcelable

class CancellationInfo : Parcelable {

    private var cancellationReason: CancellationReasonData? = null
    private var subject: String? = null
    private var details: String? = null
    private var message: String? = null
    private var reference: String? = null
    private var description: String? = null

    constructor()

    /**
     * Reads the fields in exactly the order CancellationInfoSerializer.write emits them. The
     * parcelable reason is read first, with its own class loader, so that its creator can be
     * found.
     */
    constructor(parcel: Parcel) : this() {
        cancellationReason = parcel.readParcelable(CancellationReasonData::class.java.classLoader)
        description = parcel.readString()
        subject = parcel.readString()
        message = parcel.readString()
        reference = parcel.readString()
        details = parcel.readString()
    }

    fun getReference(): String? {
        return reference
    }

    fun getMessage(): String? {
        return message
    }

    fun getCancellationReason(): CancellationReasonData? {
        return cancellationReason
    }

    fun getSubject(): String? {
        return subject
    }

    fun getDetails(): String? {
        return details
    }

    fun getDescription(): String? {
        return description
    }

    fun setReference(reference: String?) {
        this.reference = reference
    }

    fun setMessage(message: String?) {
        this.message = message
    }

    fun setCancellationReason(cancellationReason: CancellationReasonData?) {
        this.cancellationReason = cancellationReason
    }

    fun setSubject(subject: String?) {
        this.subject = subject
    }

    fun setDetails(details: String?) {
        this.details = details
    }

    fun setDescription(description: String?) {
        this.description = description
    }

    /**
     * Keeps both halves of the parcel layout side by side so they stay in step. A null reason or
     * string is written as null and comes back as null.
     */
    class CancellationInfoSerializer {

        fun read(parcel: Parcel): CancellationInfo {
            return CancellationInfo(parcel)
        }

        fun write(data: CancellationInfo, parcel: Parcel, flags: Int) {
            parcel.writeParcelable(data.getCancellationReason(), flags)
            parcel.writeString(data.getDescription())
            parcel.writeString(data.getSubject())
            parcel.writeString(data.getMessage())
            parcel.writeString(data.getReference())
            parcel.writeString(data.getDetails())
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        serializer.write(this, out, flags)
    }

    class CancellationInfoCreator : Parcelable.Creator<CancellationInfo> {

        override fun createFromParcel(parcel: Parcel): CancellationInfo = serializer.read(parcel)

        override fun newArray(size: Int): Array<CancellationInfo?> = arrayOfNulls(size)

    }

    companion object {
        /**
         * One stateless instance, shared by writeToParcel and the creator.
         */
        private val serializer =
            CancellationInfoSerializer()

        @JvmField
        val CREATOR: Parcelable.Creator<CancellationInfo> = CancellationInfoCreator()
    }
}
