/*
 * Turns a SingleFlatrateData into two display strings, one for the flatrate type and one for its
 * target, looked up through WordingManager. resolveLabels must run with a Context before the texts
 * are shown; until then both stay empty strings. Only the two resolved strings travel through a
 * Parcel, so a restored item has null flatrateData and cannot resolve again.
 */
package de.elralia.android.model.viewmodels

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import de.elralia.android.R
import de.elralia.android.model.apimodel.SingleFlatrateData
import de.elralia.android.model.singleton.WordingManager

class FlatrateItem(var flatrateData: SingleFlatrateData?) : ViewModelBase() {

    var typeText: String? = ""
    var targetText: String? = ""

    private constructor(parcel: Parcel) : this(flatrateData = null) {
        typeText = parcel.readString()
        targetText = parcel.readString()
    }

    companion object CREATOR : Parcelable.Creator<FlatrateItem> {

        override fun createFromParcel(parcel: Parcel): FlatrateItem {
            return FlatrateItem(parcel)
        }

        override fun newArray(size: Int): Array<FlatrateItem?> {
            return arrayOfNulls(size)
        }

        fun writeItem(item: FlatrateItem, parcel: Parcel, flags: Int) {
            with(item) {
                parcel.writeString(typeText)
                parcel.writeString(targetText)
            }
        }
    }

    fun resolveLabels(context: Context) {
        flatrateData?.let {
            // Builds a wording key by putting the type into the resource template's {TYPE} slot;
            // the key is also passed as the lookup's second argument. Then every {VALUE} in the
            // found text is replaced with the flatrate value, so value 5 turns each {VALUE} into
            // 5.
            val typeKey = context.getString(R.string.tr_qs_flatrate_type_label).replace("{TYPE}", it.type)
            var label = WordingManager.getInstance().lookup(typeKey, typeKey)
            typeText = label
            typeText = label?.replace("{VALUE}", "${it.value}")
            // Same steps for the target text, using the {TARGET} slot of its own template.
            val targetKey = context.getString(R.string.tr_qs_flatrate_target_label).replace("{TARGET}", it.target)
            label = WordingManager.getInstance().lookup(targetKey, targetKey)
            targetText = label
            targetText = label?.replace("{VALUE}", "${it.value}")
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        writeItem(this, parcel, flags)
    }

}
