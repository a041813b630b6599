/*
 * Describes one form field error with a field name, a type and a debug message, filled from JSON
 * and parcelled as three strings. ErrorData writes and reads these records inline in its own
 * parcel through writeToParcel and CREATOR.
 */
package de.elralia.android.model.apimodel

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
class FormFieldError(
    @SerializedName("field") @Expose val field: String,
    @SerializedName("type") @Expose val type: String,
    @SerializedName("debug_message") @Expose val debugMessage: String
    ): Parcelable {

    class FormFieldErrorCreator : Parcelable.Creator<FormFieldError> {
        override fun createFromParcel(parcel: Parcel): FormFieldError {
            // Strings are read in the order writeToParcel writes them, and each is asserted
            // non-null to fit the non-nullable properties.
            val field = parcel.readString()!!
            val type = parcel.readString()!!
            val debugMessage = parcel.readString()!!
            return FormFieldError(field, type, debugMessage)
        }
        override fun newArray(size: Int): Array<FormFieldError?> {
            return arrayOfNulls(size)
        }
    }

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
