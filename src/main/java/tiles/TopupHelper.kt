/*
 * Manages the balance panel's views. init sets visibility by user type and wires the voucher
 * button; showLoading and setLoading drive the progress bar; updateBalance writes the amounts. The
 * voucher button opens TopupVoucherFragment through NavigationManager. updateBalance takes its own
 * activity for resources, while the constructor's activity, which may be null, is used only to
 * open the top-up.
 */
package tiles

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity
import de.elralia.android.R
import de.elralia.android.model.apimodel.BalanceData
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.fragment.dashboard.forms.TopupVoucherFragment
import de.elralia.android.ui.view.text.CustomTextView

/**
 * The balance panel of the Status tab: the credit and bonus of a prepaid customer, a loader while
 * the balance loads, and the voucher top-up where the tab shows nothing else. Postpaid (PUC)
 * customers have no credit, so the panel stays hidden for them.
 */
class TopupHelper(contentView: View, private val activity: FragmentActivity?) {
    private val container: View? = contentView.findViewById(R.id.balance_container)
    private val loader: ProgressBar? = contentView.findViewById(R.id.balance_loader)
    private val amountView: CustomTextView? = contentView.findViewById(R.id.balance_amount)
    private val bonusView: CustomTextView? = contentView.findViewById(R.id.balance_bonus)
    private val voucherButton: View? = contentView.findViewById(R.id.balance_voucher)

    init {
        // The user type is read only once, here; if the type changes later, the panel is not shown
        // or hidden again.
        val isPuc = UserDataManager.getInstance().getUserType(contentView.context) == "PUC"
        container?.visibility = if (isPuc) View.GONE else View.VISIBLE
        // The voucher button stays hidden until updateBalance allows it.
        voucherButton?.visibility = View.GONE
        voucherButton?.setOnClickListener { openVoucherTopup() }
        UiHelpers.setProgressBarColor(loader)
    }

    /** The loader appears only while no balance is shown yet, so a refresh does not flash it. */
    fun showLoading() {
        if (amountView?.visibility != View.VISIBLE) {
            loader?.visibility = View.VISIBLE
        }
    }

    fun setLoading(loading: Boolean) {
        // Unlike showLoading, this shows or hides the loader without checking the amount view.
        loader?.visibility = if (loading) View.VISIBLE else View.GONE
    }

    fun updateBalance(balance: BalanceData, activity: FragmentActivity, allowVoucher: Boolean) {
        val wm = WordingManager.getInstance()
        val amountKey = activity.getString(R.string.dashboard_balance_amount)
        // The {AMOUNT} placeholder in the wording is replaced by the total as formatPrice formats
        // it; a wording without the placeholder is shown as it is.
        amountView?.setFormattedText(wm.lookup(amountKey, amountKey).replace("{AMOUNT}", UiHelpers.formatPrice(balance.total, true)))
        // Making the amount visible is what stops later showLoading calls from showing the loader.
        amountView?.visibility = View.VISIBLE
        // The bonus line shows only while there is a bonus.
        if (balance.bonus > 0) {
            val bonusKey = activity.getString(R.string.dashboard_balance_bonus)
            bonusView?.setFormattedText(wm.lookup(bonusKey, bonusKey).replace("{AMOUNT}", UiHelpers.formatPrice(balance.bonus, true)))
            bonusView?.visibility = View.VISIBLE
        } else {
            bonusView?.visibility = View.GONE
        }
        voucherButton?.visibility = if (allowVoucher) View.VISIBLE else View.GONE
    }

    private fun openVoucherTopup() {
        // Without a host activity the tap does nothing, not even the tracking call.
        val host = activity ?: return
        TrackingManager.getInstance(host).trackScreen("status:topup with code", "overlay")
        val args = Bundle()
        args.putString("BACK_TARGET", "StatusFragment")
        args.putInt("SUB_CONTENT", 69)
        NavigationManager.openFragment(host, TopupVoucherFragment::class.java, args, -1)
    }
}
