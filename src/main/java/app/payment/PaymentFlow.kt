/*
 * Prepares and opens the payment-method form in two steps: create fills the arguments, start
 * tracks the screen and opens the fragment, and both branch on the same userType test, so callers
 * pass one value to both. Only the exact string "PUA" selects the choice screen; null or any other
 * value gives the SEPA form.
 */
package app.payment

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import de.elralia.android.model.apimodel.PaymentData
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.ui.fragment.profile.forms.ChangePaymentFragmentSepa
import de.elralia.android.ui.fragment.profile.forms.ChoosePaymentFragment

/**
 * Starts the payment setup from the Status tab, as the setupPayment deep link does: prepaid (PUA)
 * customers choose between direct debit and credit card, everyone else enters a direct debit
 * mandate. Back leads to the Status tab.
 */
object PaymentFlow {

    @JvmStatic
    fun create(userType: String?, activity: FragmentActivity, payment: PaymentData?): Bundle {
        val args = Bundle()
        args.putString("BACK_TARGET", "StatusFragment")
        // SUB_CONTENT uses the same "PUA" test as start's fragment choice.
        args.putInt("SUB_CONTENT", if (userType == "PUA") 11 else 13)
        return args
    }

    @JvmStatic
    fun start(activity: FragmentActivity, userType: String?, args: Bundle) {
        TrackingManager.getInstance(activity).trackScreen("status:set up payment method", "overlay")
        val fragment = if (userType == "PUA") ChoosePaymentFragment::class.java else ChangePaymentFragmentSepa::class.java
        NavigationManager.openFragment(activity, fragment, args, 4)
    }
}
