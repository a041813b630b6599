/*
 * Turns one Consumptions record into three display strings: a title, a value with its unit, and a
 * "valid until" date line. The date line comes from a string resource picked by consumption type
 * and passed through WordingManager. Only those three strings go into a Parcel. A restored item
 * therefore has a null consumption, and calling bind on it changes nothing. The companion holds
 * both the read and the write sequence, with CREATOR delegating to them.
 */
package de.elralia.android.model.viewmodels

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import de.elralia.android.R
import de.elralia.android.model.apimodel.Consumptions
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.UiHelpers
import java.text.NumberFormat as NumberFormats
import java.util.Locale

class ConsumptionItem(@JvmField var consumption: Consumptions?) : ViewModelBase() {
    var title: String? = ""

    var value: String? = ""

    var dateText: String? = ""

    /**
     * Used only when reading from a Parcel; it fills the derived strings in writeFields order and
     * leaves consumption null.
     */
    constructor(parcel: Parcel) : this(null) {
        title = parcel.readString()
        value = parcel.readString()
        dateText = parcel.readString()
    }

    /**
     * Does nothing when consumption is null; otherwise it overwrites title and value, and
     * overwrites dateText only when a template and a date are both present.
     */
    fun bind(context: Context) {
        consumption?.let { consumption ->
            title = consumption.title

            when {
                // The unit is compared case-insensitively, so "gb" and "Gb" also take the
                // default-locale NumberFormat path; other units use the plain toString text.
                consumption.unit?.uppercase(Locale.getDefault()) == "GB" -> {
                    value = NumberFormats.getInstance().format(consumption.max)
                }

                else -> {
                    value = consumption.max.toString()
                }
            }

            // Any dot becomes a comma, e.g. "1.5" turns into "1,5".
            value = value?.replace(".", ",")

            // Empty units and the unit "quantity" add no suffix; otherwise, e.g., "1,5" with unit
            // "GB" becomes "1,5 GB".
            if (!TextUtils.isEmpty(consumption.unit) && consumption.unit != "quantity") {
                value = "$value ${consumption.unit}"
            }

            // Types other than data, min, sms and unit fall back to the roaming template, the same
            // as "roaming" itself.
            val templateId = when (consumption.type) {
                "data" -> R.string.consumption_data_valid_until
                "min" -> R.string.consumption_min_valid_until
                "sms" -> R.string.consumption_sms_valid_until
                "unit" -> R.string.consumption_unit_valid_until
                "roaming" -> R.string.consumption_roaming_valid_until
                else -> R.string.consumption_roaming_valid_until
            }
            val template = context.getString(templateId)

            // The resource text is used both as wording key and as fallback
            val consumptionDateTemplate = WordingManager.getInstance().lookup(template, template)

            val date = consumption.date
            // With an empty template or a null date, dateText keeps its previous value, which is
            // "" on a new item.
            if (!TextUtils.isEmpty(consumptionDateTemplate) && date != null) {
                dateText = consumptionDateTemplate.replace(
                    "{DATE}",
                    UiHelpers.formatDate(date)
                )
            }
        }
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        writeFields(this, out, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    class ConsumptionCreator : Parcelable.Creator<ConsumptionItem> {
        override fun createFromParcel(parcel: Parcel): ConsumptionItem {
            return fromParcel(parcel)
        }

        override fun newArray(size: Int): Array<ConsumptionItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object ConsumptionCompanion {
        fun fromParcel(parcel: Parcel): ConsumptionItem {
            return ConsumptionItem(parcel)
        }

        /**
         * The write order title, value, dateText must match the reads in the Parcel constructor.
         */
        fun writeFields(it: ConsumptionItem, out: Parcel, flags: Int) {
            out.writeString(it.title)
            out.writeString(it.value)
            out.writeString(it.dateText)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<ConsumptionItem> = ConsumptionCreator()
    }
}
