package de.elralia.android.model.apimodel

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.Expose as a_2
import com.google.gson.annotations.SerializedName as c_2

@Keep
class FormFieldError(
    @c_2("field") @a_2 val field: String,
    @c_2("type") @a_2 val type: String,
    @c_2("debug_message") @a_2 val debugMessage: String
    ): Parcelable {

    class FormFieldErrorCreator : Parcelable.Creator<FormFieldError> {
        override fun createFromParcel(parcel: Parcel): FormFieldError {
            // Read order must match writeToParcel: field, type, debugMessage. A null string
            // throws.
            val field = parcel.readString()!!
            val type = parcel.readString()!!
            val debugMessage = parcel.readString()!!
            return FormFieldError(field, type, debugMessage)
        }
        override fun newArray(size: Int): Array<FormFieldError?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * ErrorData writes these entries inline after its count, so this layout is also part of
     * ErrorData's parcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(field)
        parcel.writeString(type)
        parcel.writeString(debugMessage)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FormFieldError> = FormFieldErrorCreator()
    }
}
