/*
 * Derives a status label, a submit button text and a hint for a tariff item from its status code,
 * kind and data, all within one call to configure. The label becomes submitLabel through a wording
 * lookup unless a promotion already supplied button text. Hints come from the wording service, and
 * their {DATE} and {AMOUNT} placeholders are filled from the item data. Parcelling keeps only a
 * marker int, so a restored instance starts with default fields.
 */
package de.elralia.android.model.viewmodels

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import de.elralia.android.R
import de.elralia.android.model.apimodel.TariffItemData
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.UiHelpers
import kotlin.math.max

class TariffItemStatus : ViewModelBase() {

    var statusCode: Int = 0
    var submitLabel: String? = ""
    var kind: String? = ""
    var hint: String? = ""
    var active: Boolean = false


    /**
     * statusCode and kind are stored even when context is null; everything after that needs the
     * context for strings and is skipped without one. Fields not touched by the chosen branch keep
     * earlier values, so a second call can leave the hint from the first.
     */
    fun configure(context: Context?, status: Int, kind: String?, data: TariffItemData?, discount: Int) {
        statusCode = status
        this.kind = kind

        if (context == null) {
            return
        }

        var label = ""

        // Tariffs only pick a label by status; a status with no case leaves label empty.
        if (kind == "tariff") {
            when (status) {
                1, 7 -> label = context.getString(R.string.statusprofilelabel_existing)

                2 -> label = context.getString(R.string.statusprofilelabel_pending)

                4, 8 -> label = context.getString(R.string.statusprofilelabel_contracted)

                5 -> label = context.getString(R.string.statusprofilelabel_inactive)

                6 -> label = context.getString(R.string.statusprofilelabel_mosaic)

                9 -> label = context.getString(2132020915)
            }
        } else if (kind == "promotion") {
            // A promotion with status 1 takes its button text and hint straight from data, which
            // must then be non-null; any other status clears submitLabel so the lookup at the end
            // runs.
            if (status == 1) {
                submitLabel = data!!.buttonSubmit
                hint = data.buttonHint
            } else {
                submitLabel = ""
            }
        } else {
            when (status) {
                1, 7 -> {
                    // A booked_single state shows the scheduled label, and any other state,
                    // including null, shows active; data must be non-null here.
                    label = if (data!!.state != null && !TextUtils.isEmpty(data.state) && data.state == "booked_single") {
                        context.getString(R.string.statusprofilelabel_scheduled)
                    } else {
                        context.getString(R.string.statusprofilelabel_active)
                    }

                    // The hint wording depends on whether the user type is PUC.
                    val baseWording = if ("PUC" == UserDataManager.getInstance().getUserType(context)) {

                        context.getString(R.string.welcome_puc_txt2)

                    } else {
                        context.getString(R.string.welcome_message_paying_txt2)
                    }

                    hint = WordingManager.getInstance().getText(baseWording)
                }

                2, 3 -> {

                    label = context.getString(2132020907)

                    // key prefix, completed by the booking state below
                    val baseWording = context.getString(2132020913)

                    // Only automatically extending items get a hint here: in_process selects the
                    // not_possible key and any other state the condition_monthly key. Null data
                    // sets hint to null, while data lacking these fields leaves the previous hint.
                    if (data != null) {
                        if (data.state != null && data.isAutomaticExtension != null) {
                            if (data.isAutomaticExtension!!) {
                                hint = if (data.state == "in_process") {
                                    WordingManager.getInstance().getText(baseWording + "not_possible")
                                } else {
                                    WordingManager.getInstance().getText(baseWording + "condition_monthly")
                                }
                            }
                        }
                    } else {
                        hint = null
                    }
                }
            }


            // Placeholders are filled only in this branch, so promotion hints keep theirs as
            // given.
            if (hint != null && data != null) {
                if (data!!.stateDate != null && !TextUtils.isEmpty(data.stateDate)) {
                    hint = hint!!.replace("{DATE}", UiHelpers.formatDate(data.stateDate ?: ""), false)
                }

                if (data.basicFee != null) {

                    // The discount comes off the basic fee and is floored at zero before
                    // formatting: fee 500 with discount 700 gives max(0.0, -200.0), which formats
                    // as 0.
                    hint = hint!!.replace("{AMOUNT}", UiHelpers.formatPrice(max(0.0, (data.basicFee!! - discount).toDouble()).toInt(), true), false)
                }
            }

        }

        // With no submit text set, the label is looked up in the wording service, using the label
        // itself as the fallback.
        if (TextUtils.isEmpty(submitLabel)) {
            submitLabel = WordingManager.getInstance().lookup(label, label)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    override fun describeContents(): Int {
        return 0
    }

    class ParcelCreator : Parcelable.Creator<TariffItemStatus> {

        override fun createFromParcel(source: Parcel): TariffItemStatus {
            source.readInt()
            return TariffItemStatus()
        }

        override fun newArray(size: Int): Array<TariffItemStatus?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        const val MAX_ITEMS: Int = 8
        @JvmField
        val CREATOR = ParcelCreator()
    }
}
