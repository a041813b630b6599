/*
 * Wraps the referral history list received under the "data" key and moves it through a Parcel.
 * writeToParcel stores a presence flag, then the item count, then each item's fields. The creator
 * reads them back in that same order using KWKHistoryItemData.CREATOR.
 */
package de.elralia.android.model.apimodel

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred
import de.elralia.android.annotation.ApiModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
@ApiModel
@StabilityInferred(parameters = 0)
data class KWKReferralHistoryData(
    @Expose
    @SerializedName("data")
    val historyItems: List<KWKHistoryItemData>? = null
) : RequestData() {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The separate flag keeps null apart from an empty list. Null writes 0 alone, while an
        // empty list writes 1 and then 0, and each comes back as it went in.
        if (historyItems == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(historyItems.size)
            historyItems.forEach { item ->
                item.writeToParcel(parcel, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<KWKReferralHistoryData> = ReferralHistoryDataCreator()
    }

    class ReferralHistoryDataCreator : Parcelable.Creator<KWKReferralHistoryData> {
        override fun createFromParcel(parcel: Parcel): KWKReferralHistoryData {
            return KWKReferralHistoryData(
                if (parcel.readInt() == 0) {
                    null
                } else {
                    List(parcel.readInt()) {
                        KWKHistoryItemData.CREATOR.createFromParcel(parcel)
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<KWKReferralHistoryData?> {
            return arrayOfNulls(size)
        }
    }
}
