/*
 * Builds the confirmation dialog from the payment data in UserDataManager and routes its button
 * taps. show picks one of two text sets by payment.type and hands ButtonListener the same amount
 * and type, so the taps branch the same way the texts did. With a stored method, the main button
 * calls the caller's OnConfirmListener. With type "none", the main button starts the payment setup
 * and the third button opens the PayPal charge screen. Both the texts and the taps read the shared
 * UserDataManager state when they run.
 */
package dialogs

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.dialog.DialogBundle
import app.payment.PaymentFlow
import de.elralia.android.R
import de.elralia.android.model.singleton.DialogManager
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.fragment.dashboard.forms.ChargePaypalFragment

/**
 * Asks before a one-tap top-up. With a stored payment method the dialog names the amount and the
 * method, and its main button hands the amount to the listener. Without one it offers the payment
 * setup and, where the top-up status lists "paypal", a single top-up paid with PayPal.
 */
object TopupConfirmDialog {

    /**
     * The caller implements this and receives the amount once the main button of the stored-method
     * variant is tapped.
     */
    interface OnConfirmListener {
        /**
         * The only call in this file passes reload as false.
         */
        fun onTopupConfirmed(topupValue: Int, reload: Boolean)
    }

    @JvmStatic
    fun show(topupValue: Int, activity: FragmentActivity?, listener: OnConfirmListener) {
        // With no payment data there is no dialog; this check runs before the activity check.
        val payment = UserDataManager.getInstance().payment ?: return
        if (activity == null) return
        val wm = WordingManager.getInstance()
        fun text(id: Int): String = activity.getString(id).let { wm.lookup(it, it) }

        val bundle = DialogBundle()
        // The amount is formatted once and fills {AMOUNT} in either variant; the listener gets the
        // raw topupValue.
        val amount = UiHelpers.formatPrice(topupValue, true)
        // Any type other than "none", including null, counts as a stored payment method.
        if (payment.type != "none") {
            TrackingManager.getInstance(activity).trackScreen("status:direct topup", "overlay")
            bundle.headline = text(R.string.dashboard_direct_charge_dialog_headline)
            // Only "cc" and "mmo" have their own copy; every other type uses the debit copy.
            val copy = when (payment.type) {
                "cc" -> text(R.string.dashboard_direct_charge_dialog_copy_cc)
                "mmo" -> text(R.string.dashboard_direct_charge_dialog_copy_debit_mmo)
                else -> text(R.string.dashboard_direct_charge_dialog_copy_debit)
            }
            // A null IBAN or card number becomes empty text, and a placeholder missing from the
            // chosen copy is left as it is.
            bundle.copy = copy.replace("{AMOUNT}", amount).replace("{IBAN}", payment.iban ?: "")
                .replace("{CC_NUMBER}", payment.cCnumber ?: "")
            bundle.buttonMain = text(R.string.dashboard_direct_charge_dialog_button_submit)
            bundle.buttonSecondary = text(R.string.dashboard_direct_charge_dialog_button_cancel)
        } else {
            bundle.headline = text(R.string.dashboard_topup_dialog_no_payment_headline)
            bundle.copy = text(R.string.dashboard_topup_dialog_no_payment_copy).replace("{AMOUNT}", amount)
            bundle.buttonMain = text(R.string.dashboard_topup_dialog_no_payment_button_submit)
            bundle.buttonSecondary = text(R.string.dashboard_topup_dialog_no_payment_button_cancel)
            // PayPal is offered only when the top-up status lists it as a single payment type.
            if (UserDataManager.getInstance().topupStatus?.paymentTypes?.contains("paypal") == true) {
                // Otherwise buttonThird stays unset.
                bundle.buttonThird = text(R.string.dashboard_topup_dialog_no_payment_button_paypal)
            }
        }
        // The listener keeps payment.type as read here, so a later change to the stored payment
        // does not change its branch.
        DialogManager.showDialog(activity, bundle.toBundle(), ButtonListener(topupValue, payment.type, listener))
    }

    private class ButtonListener(
        private val topupValue: Int,
        private val paymentType: String?,
        private val listener: OnConfirmListener,
    ) : DialogManager.OnDialogButtonClickListener {

        override fun onButtonClick(activity: Activity?, dialogId: String?, v: View) {
            // Taps from an activity that is not a FragmentActivity are ignored.
            val host = activity as? FragmentActivity ?: return
            if (paymentType != "none") {
                // With a stored method, only the main button acts; the secondary button triggers
                // nothing here.
                if (v.id == R.id.dialog_btn_main) listener.onTopupConfirmed(topupValue, false)
                return
            }
            // userType is read at tap time from the host activity.
            val userType = UserDataManager.getInstance().getUserType(host)
            when (v.id) {
                R.id.dialog_btn_main -> {
                    TrackingManager.getInstance(host).trackScreen("status:direct topup:set up payment method", "overlay")
                    // create receives the payment data as it stands at tap time, which can differ
                    // from what show read.
                    PaymentFlow.start(host, userType, PaymentFlow.create(userType, host, UserDataManager.getInstance().payment))
                }
                R.id.dialog_btn_third -> {
                    TrackingManager.getInstance(host).trackScreen("status:direct topup:paypal", "overlay")
                    // The arguments carry the unformatted amount and two fixed values for the
                    // opened screen.
                    val args = Bundle()
                    args.putInt("amount", topupValue)
                    args.putString("BACK_TARGET", "StatusFragment")
                    args.putInt("SUB_CONTENT", 73)
                    NavigationManager.openFragment(host, ChargePaypalFragment::class.java, args, -1)
                }
            }
        }

        /**
         * Input submits do nothing here.
         */
        override fun onInputSubmit(activity: Activity?, dialog: Dialog?, inputText: String?) {}
    }
}
