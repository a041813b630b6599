/*
 * Tracks the per-item flags that a Compose UI observes for one tariff item. bind copies the id,
 * texts and canceled flag from TariffItemData and seeds renewable and contractChangeable.
 * updateState then refreshes selectable, warning and contractChangeable from the available options
 * and the active user type, so calling it after bind overwrites bind's contractChangeable. The
 * getters hand out the MutableState objects themselves, so readers recompose when values change
 * and callers can also write them.
 */
package de.elralia.android.model.viewmodels

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import de.elralia.android.model.apimodel.TariffItemData

/**
 * View model holding the state of a tariff item
 */
class TariffItemState : BaseIntViewModel {

    var id: String? = ""
    var type: String? = ""
    var headline: String? = null
    var subline: String? = null
    var canceled: Boolean = false

    /**
     * These are Compose snapshot states rather than plain Booleans, so composables that read
     * .value recompose when it changes.
     */
    private val contractChangeable = mutableStateOf(false)

    private val selectable = mutableStateOf(false)

    private val warning = mutableStateOf(false)

    private val renewable = mutableStateOf(false)

    constructor(i: Int) : super(i)

    constructor(parcel: Parcel) : super(parcel)

    fun bind(context: Context, data: TariffItemData?) {
        if (data != null) {
            val itemData = data
            id = data.id
            headline = data.headline
            subline = data.subline
            type = data.type
            canceled = data.isCanceled
            renewable.value = data.isRenewable
            contractChangeable.value = itemData.isContractChangeable
        }
    }

    fun updateState(
        availableOptions: List<TariffItemData>?,
        activeUserType: String,
        tariffSelectable: Boolean,
        userProductArchived: Boolean
    ) {
        selectable.value = tariffSelectable

        // reset the warning for users other than PUC
        if (activeUserType != "PUC") {
            warning.value = false
        } else {
            // For "PUC" users, a warning shows only when the product is not archived and no option
            // list was given. An empty list counts as given and produces no warning.
            warning.value = !userProductArchived && availableOptions == null
        }

        contractChangeable.value =
            availableOptions?.isNotEmpty() ?: false

        // check if any option is renewable with or without hardware
        if (!renewable.value) {
            availableOptions?.forEach { item ->
                if (item.isRenewableWithHardware
                    || item.isRenewableWithoutHardware
                ) {
                    renewable.value = true
                    return
                }
            }
        }
    }

    fun isContractChangeable(): MutableState<Boolean> {
        return contractChangeable
    }

    fun isSelectable(): MutableState<Boolean> {
        return selectable
    }

    fun getWarning(): MutableState<Boolean> {
        return warning
    }

    fun isRenewable(): MutableState<Boolean> {
        return renewable
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<TariffItemState> = TariffItemStateCreator()
    }

    class TariffItemStateCreator : Parcelable.Creator<TariffItemState> {
        override fun createFromParcel(`in`: Parcel): TariffItemState {
            return TariffItemState(`in`)
        }

        override fun newArray(size: Int): Array<TariffItemState?> {
            return arrayOfNulls(size)
        }
    }
}
