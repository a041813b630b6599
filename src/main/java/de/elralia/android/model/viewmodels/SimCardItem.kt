/*
 * Builds a SIM card's display data from ContractSimData: it copies PUK, provider, serial number
 * and SIM type, adds eSIM fields for eSIM cards, and turns them into a details list of string
 * resource id and value pairs for the UI. Construction runs updateFromContract, which always ends
 * in buildDetails, so details is filled even for null contract data. Parcel writing and reading
 * share one order for the six private strings.
 */
package de.elralia.android.model.viewmodels

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.Pair
import de.elralia.android.R
import de.elralia.android.model.apimodel.ContractSimData
import de.elralia.android.model.apimodel.SimType

open class SimCardItem(var contractData: ContractSimData? = null) : ViewModelBase() {

    var simType: String? = null
    private var puk: String? = null
    private var providerId: String? = null
    private var serialNumber: String? = null
    private var eid: String? = null
    private var status: String? = null
    private var esimProvisionStatus: String? = null

    /**
     * Each Pair holds a string resource id for the row label and the value shown beside it.
     */
    var details: ArrayList<Pair<Int, String?>?> = ArrayList()

    companion object CREATOR : Parcelable.Creator<SimCardItem> {

        override fun createFromParcel(parcel: Parcel): SimCardItem {
            return SimCardItem(parcel)
        }

        override fun newArray(size: Int): Array<SimCardItem?> {
            return arrayOfNulls(size)
        }

        fun writeItem(item: SimCardItem, parcel: Parcel, flags: Int) {
            parcel.writeString(item.puk)
            parcel.writeString(item.providerId)
            parcel.writeString(item.serialNumber)
            parcel.writeString(item.eid)
            parcel.writeString(item.status)
            parcel.writeString(item.esimProvisionStatus)
            parcel.writeList(item.details)
        }
    }

    /**
     * Also runs for the Parcel constructor with null, so details then holds the four base rows
     * with null values.
     */
    init {
        updateFromContract(contractData)
    }

    constructor(parcel: Parcel) : this(null) {
        puk = parcel.readString()
        providerId = parcel.readString()
        serialNumber = parcel.readString()
        eid = parcel.readString()
        status = parcel.readString()
        esimProvisionStatus = parcel.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        writeItem(this, parcel, flags)
    }

    /**
     * Takes the sim fields from the given contract data and rebuilds the details list.
     */
    fun updateFromContract(contractItem: ContractSimData?) {
        val simData = contractItem
        if (simData != null) {
            // Any type other than the classic value counts as eSIM, so an empty or unknown type
            // still yields the eSIM rows in buildDetails.
            simType = if (simData.simcard.simType == SimType.Classic.value) SimType.Classic.value else SimType.Esim.value
            // TextUtils.isEmpty covers null and empty, both stored as an empty string so the rows
            // show blank.
            providerId = if (!TextUtils.isEmpty(simData.providerId)) simData.providerId else ""
            serialNumber = if (!TextUtils.isEmpty(simData.serialNumber)) simData.serialNumber else ""
            puk = if (!TextUtils.isEmpty(simData.puk)) simData.puk else ""

            // Only eSIM data sets these; for classic cards any earlier eid, status and provision
            // status stay as they were.
            if (simData.simcard.simType == SimType.Esim.value) {
                eid = simData.simcard.esimStatus.eid
                status = simData.simcard.status
                esimProvisionStatus = simData.simcard.esimStatus.esimProvisionStatus
            }
        }

        buildDetails()
    }

    /**
     * Generate details list accordingly to type of sim.
     * @see [SimType]
     */
    fun buildDetails() {
        details.clear()

        details.add(Pair(R.string.tr_puk, puk))
        details.add(Pair(R.string.tr_sim_card_provider, providerId))
        details.add(Pair(R.string.tr_sim_card_serial, serialNumber))
        details.add(Pair(R.string.tr_sim_type, simType))

        // eSIM cards get three extra rows, seven in all instead of four.
        if (simType == SimType.Esim.value) {
            details.add(Pair(R.string.tr_euicc, eid))
            details.add(Pair(R.string.tr_state, status))
            details.add(Pair(R.string.tr_esim_provision_status, esimProvisionStatus))
        }
    }
}
