/*
 * Turns a TariffConditionData into display strings for its type, contract duration, realization
 * date and next dismissal date. bind is the entry point and hands the type and duration to
 * buildConditionTexts. That method picks localized templates through WordingManager and fills in
 * their placeholders. bind then formats whichever dates are present, and a null date leaves its
 * earlier text, empty by default, in place.
 */
package de.elralia.android.model.viewmodels

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import de.elralia.android.model.apimodel.TarifFilterEnum
import de.elralia.android.model.apimodel.TariffConditionData
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.UiHelpers

class TariffConditionViewModel : ViewModelBase() {
    var durationText: String = "-"
    var realizationDateText: String = ""
    var typeText: String = ""
    var dismissalDateText: String = ""

    /**
     * Reads the string resource with this id from the Context, passes it to WordingManager.getText
     * and returns that result.
     */
    private fun translate(context: Context, id: Int): String {
        return WordingManager.getInstance().getText(context.getString(id))
    }

    fun buildConditionTexts(context: Context, data: TariffConditionData) {
        if (data.tarifFilterEnum == TarifFilterEnum.IS_CHANGEABLE) {
            typeText = translate(context, 2132020854)
            durationText = translate(context, 2132020862)
        } else {
            typeText = translate(context, 2132020866)
            durationText = translate(context, 2132020861)
            // A month count of 0 or less leaves {CONTRACT_DURATION_MONTHS} unreplaced in the text;
            // 24 months turns the placeholder into "24".
            if (data.newDurationMonth > 0) {
                durationText = durationText.replace(
                    "{CONTRACT_DURATION_MONTHS}",
                    "" + data.newDurationMonth
                )
            }
            if (data.newDurationDays > 0) {
                // The day text is appended before its placeholder is replaced. With 12 months and
                // 14 days, the result is the month text showing "12" followed by the day text
                // showing "14".
                durationText = durationText + translate(context, 2132020860)
                durationText = durationText.replace(
                    "{CONTRACT_DURATION_DAYS}",
                    "" + data.newDurationDays
                )
            }
        }
    }

    fun bind(context: Context, data: TariffConditionData?) {
        if (data != null) {
            // build condition texts
            buildConditionTexts(context, data)
            // fill out the realization date
            data.realizationDate?.let {
                realizationDateText = UiHelpers.formatDate(it)
            }
            // fill out next dismissal date
            data.nextDismissalDate?.let {
                dismissalDateText = UiHelpers.formatDate(it)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }
    override fun writeToParcel(parcel: Parcel, flags: Int) {}
    companion object TariffConditionViewModelCompanion {
        @JvmField
        val CREATOR: Parcelable.Creator<TariffConditionViewModel?> = object : Parcelable.Creator<TariffConditionViewModel?> {
            // nothing is written to the parcel, so a fresh instance is returned
            override fun createFromParcel(source: Parcel): TariffConditionViewModel? {
                return TariffConditionViewModel()
            }

            override fun newArray(size: Int): Array<TariffConditionViewModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
