/*
 * Describes an error response with a reason, codes, an integer status, debug text, a domain and a
 * list of per-field form errors, all filled by Gson from snake_case JSON keys. As a Parcelable it
 * writes the eight scalar fields in declaration order, then a count followed by each
 * FormFieldError, and ErrorDataCreator reads them back in exactly that order. A field added to one
 * method must be added at the same position in the other.
 */
package de.elralia.android.model.apimodel

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
class ErrorData(
    @SerializedName("reason") @Expose val reason: String,
    @SerializedName("code") @Expose val code: String,
    @SerializedName("full_code") @Expose val fullCode: String,
    @SerializedName("status") @Expose val status: Int,
    @SerializedName("debug_detail") @Expose val debugDetail: String,
    @SerializedName("domain") @Expose val domain: String,
    @SerializedName("debug_trace") @Expose val debugTrace: String,
    @SerializedName("debug_hint") @Expose val debugHint: String,
    @SerializedName("form_field_errors") @Expose val formFieldErrors: List<FormFieldError>
    ): Parcelable {

    class ErrorDataCreator : Parcelable.Creator<ErrorData> {
        override fun createFromParcel(parcel: Parcel): ErrorData {
            // Each string read is asserted non-null to match the non-nullable constructor
            // parameters, so a null in the parcel throws here.
            val reason = parcel.readString()!!
            val code = parcel.readString()!!
            val fullCode = parcel.readString()!!
            val status = parcel.readInt()
            val debugDetail =  parcel.readString()!!
            val domain = parcel.readString()!!
            val debugTrace = parcel.readString()!!
            val debugHint = parcel.readString()!!
            val formFieldErrors = mutableListOf<FormFieldError>()
            val count = parcel.readInt()
            // The count prefix tells how many nested errors follow. The range 1..count is empty
            // for 0, and a count of 3 reads three FormFieldError records.
            for (i in 1..count) {
                formFieldErrors.add(FormFieldError.CREATOR.createFromParcel(parcel))
            }
            return ErrorData(
                reason, code, fullCode, status, debugDetail, domain, debugTrace, debugHint,
                formFieldErrors
            )
        }
        override fun newArray(size: Int): Array<ErrorData?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(reason)
        parcel.writeString(code)
        parcel.writeString(fullCode)
        parcel.writeInt(status)
        parcel.writeString(debugDetail)
        parcel.writeString(domain)
        parcel.writeString(debugTrace)
        parcel.writeString(debugHint)
        // The count goes first so that the creator knows how many nested records to read before it
        // reaches them.
        parcel.writeInt(formFieldErrors.count())
        for (formFieldError: FormFieldError in formFieldErrors) {
            formFieldError.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ErrorData> = ErrorDataCreator()
    }
}
