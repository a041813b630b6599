package de.elralia.android.model.apimodel

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.Expose as a_2
import com.google.gson.annotations.SerializedName as c_2

@Keep
class ErrorData(
    @c_2("reason") @a_2 val reason: String,
    @c_2("code") @a_2 val code: String,
    @c_2("full_code") @a_2 val fullCode: String,
    @c_2("status") @a_2 val status: Int,
    @c_2("debug_detail") @a_2 val debugDetail: String,
    @c_2("domain") @a_2 val domain: String,
    @c_2("debug_trace") @a_2 val debugTrace: String,
    @c_2("debug_hint") @a_2 val debugHint: String,
    @c_2("form_field_errors") @a_2 val formFieldErrors: List<FormFieldError>
    ): Parcelable {

    class ErrorDataCreator : Parcelable.Creator<ErrorData> {
        override fun createFromParcel(parcel: Parcel): ErrorData {
            // Reads must follow writeToParcel's order exactly. Each string field is non-null, so a
            // null read here throws.
            val reason = parcel.readString()!!
            val code = parcel.readString()!!
            val fullCode = parcel.readString()!!
            val status = parcel.readInt()
            val debugDetail =  parcel.readString()!!
            val domain = parcel.readString()!!
            val debugTrace = parcel.readString()!!
            val debugHint = parcel.readString()!!
            val formFieldErrors = mutableListOf<FormFieldError>()
            // The element count comes before the list. If count is zero or negative, 1..count is
            // empty and the list stays empty.
            val count = parcel.readInt()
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

    /**
     * Layout is eight scalar fields, then the error count, then each FormFieldError written
     * inline.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(reason)
        parcel.writeString(code)
        parcel.writeString(fullCode)
        parcel.writeInt(status)
        parcel.writeString(debugDetail)
        parcel.writeString(domain)
        parcel.writeString(debugTrace)
        parcel.writeString(debugHint)
        // The count goes first so createFromParcel knows how many FormFieldError entries follow.
        // Each entry is read with FormFieldError.CREATOR.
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
