/*
 * Builds payment display data from a PaymentData. loadFrom copies its fields as non-null strings,
 * formats the expiration date, picks a summary based on the payment type and rebuilds rows. The
 * rows list credit-card details when type is "cc" and the SEPA owner and IBAN otherwise. Only
 * paymentData is parceled, so a restored instance has default fields and empty rows until loadFrom
 * runs again. The observable reports summary as it reads at subscription time.
 */
package de.elralia.android.model.viewmodels

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.Pair
import de.elralia.android.R
import de.elralia.android.model.apimodel.PaymentData
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.UiHelpers
import rx.Observable

class UserDataPaymentVM(var paymentData: PaymentData?) : ViewModelBase() {

    var owner: String? = ""
    var iban: String? = ""
    var type: String? = ""
    var ccProvider: String? = ""
    var ccNumber: String? = ""
    var ccExpirationDate: String? = ""
    var summary: String? = ""
    val rows: MutableList<Pair<Int, String?>> = mutableListOf()
    val observable: Observable<String?>

    init {
        // Emits the summary as it is when subscribed
        observable = Observable.just(summary).map { getSummary(this) }
    }

    private fun populateRows() {
        rows.clear()
        // Any other type, including "none" and "", falls through to the two SEPA rows.
        if (!TextUtils.isEmpty(type) && type == "cc") {
            rows.add(Pair(R.string.Label_User_Data_Credit_Card_owner, owner))
            rows.add(Pair(R.string.Label_User_Data_Credit_Card_ccProvider, ccProvider))
            rows.add(Pair(R.string.Label_User_Data_Credit_Card_ccNumber, ccNumber))
            rows.add(Pair(R.string.Label_User_Data_Credit_Card_ccExpirationDate, ccExpirationDate))
        } else {
            rows.add(Pair(R.string.Label_User_Data_SEPA_owner, owner))
            rows.add(Pair(R.string.Label_User_Data_SEPA_iban, iban))
        }
    }

    fun loadFrom(context: Context?) {
        // When paymentData is null, every field keeps its current value, but populateRows below
        // still runs.
        if (paymentData != null) {
            owner = if (!TextUtils.isEmpty(paymentData!!.owner)) paymentData!!.owner else ""
            iban = if (!TextUtils.isEmpty(paymentData!!.iban)) paymentData!!.iban else ""
            type = if (!TextUtils.isEmpty(paymentData!!.type)) paymentData!!.type else ""
            ccProvider = if (!TextUtils.isEmpty(paymentData!!.cCprovider)) paymentData!!.cCprovider else ""
            ccNumber = if (!TextUtils.isEmpty(paymentData!!.cCnumber)) paymentData!!.cCnumber else ""
            ccExpirationDate = if (!TextUtils.isEmpty(paymentData!!.cCexpirationDate)) paymentData!!.cCexpirationDate else ""

            // formatDate receives the already-normalized value, which is "" when the source date
            // is empty.
            ccExpirationDate = UiHelpers.formatDate(ccExpirationDate!!)

            // Without a context the summary stays as it was, though the fields above have already
            // been updated.
            if (context != null) {
                if (!TextUtils.isEmpty(type)) {
                    // Type "none" selects the no-payment summary, any other non-empty type selects
                    // the payment summary, and an empty type clears the summary to "".
                    if (type == "none") {
                        summary = WordingManager.getInstance().lookup(
                            context.getString(R.string.Label_User_Data_no_payment_summary),
                            context.getString(R.string.Label_User_Data_no_payment_summary)
                        )
                    } else {
                        summary = WordingManager.getInstance().lookup(
                            context.getString(R.string.Label_User_Data_payment_summary),
                            context.getString(R.string.Label_User_Data_payment_summary)
                        )
                    }
                } else {
                    summary = ""
                }
            }
        }

        populateRows()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(paymentData, flags)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<UserDataPaymentVM> = PaymentCreator()

        fun getSummary(vm: UserDataPaymentVM): String? {
            return vm.summary
        }
    }

    class PaymentCreator : Parcelable.Creator<UserDataPaymentVM> {
        override fun createFromParcel(`in`: Parcel): UserDataPaymentVM {
            // Passes this class's class loader so that the PaymentData type can be resolved while
            // unparceling.
            return UserDataPaymentVM(`in`.readParcelable<PaymentData>(UserDataPaymentVM::class.java.classLoader))
        }

        override fun newArray(size: Int): Array<UserDataPaymentVM?> {
            return arrayOfNulls(size)
        }
    }
}
