/*
 * Turns a profile row's numeric sub-content code into an action. Most codes open a fragment,
 * either as a modal or full screen, while a few start an activity, share a value or show a dialog.
 * onOpen builds one Bundle carrying the back target and the code, then dispatches on the code.
 * openFragment chooses the navigation style from whether the host is a ModalActivity.
 * onSwitchToggled handles switch rows instead and persists their state through SecurePrefs.
 */
package de.elralia.android.model.adapter.delegate.profile

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.aboutlibraries.LibsBuilder
import de.elralia.android.R
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.SecurePrefs
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.model.viewmodels.ViewModelBase
import de.elralia.android.ui.activities.ModalActivity
import de.elralia.android.ui.common.composables.ShowKaseActivity
import de.elralia.android.ui.fragment.FormFragment
import de.elralia.android.ui.fragment.profile.forms.ACRFragment
import de.elralia.android.ui.fragment.profile.forms.ActivateSimRepCardFragment
import de.elralia.android.ui.fragment.profile.forms.AvatarFragment
import de.elralia.android.ui.fragment.profile.forms.ChangeAddressFragment
import de.elralia.android.ui.fragment.profile.forms.ChangeBillingFragment
import de.elralia.android.ui.fragment.profile.forms.ChangePasswordFragment
import de.elralia.android.ui.fragment.profile.forms.ChangePaymentFragmentSepa
import de.elralia.android.ui.fragment.profile.forms.ChoosePaymentFragment
import de.elralia.android.ui.fragment.profile.forms.DisplayModeFragment
import de.elralia.android.ui.fragment.profile.forms.GDPRConsentFragment
import de.elralia.android.ui.fragment.profile.forms.PrivacyFragment
import de.elralia.android.ui.fragment.profile.forms.ProfileExportFragment
import de.elralia.android.ui.fragment.profile.forms.ReportsFragment
import de.elralia.android.ui.fragment.profile.forms.SimcardLockFragment
import de.elralia.android.ui.fragment.profile.forms.SimcardUnlockFragment
import de.elralia.android.ui.fragment.profile.forms.WebViewTextFragment
import de.elralia.android.ui.fragment.service.forms.belatedmnp.BelatedMnpCheckFragment
import de.elralia.android.ui.fragment.service.forms.belatedmnp.MnpInfoFragment
import de.elralia.android.ui.fragment.service.forms.simreplace.OrderSimRepCardFragment
import de.elralia.android.model.singleton.DialogManager
import app.dialog.OrderStatusHandler
import form.FormListener
import timber.log.Timber
import app.tariff.ItemAdapter
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

/**
 * isForViewType and onCreateViewHolder stay abstract, so each concrete delegate decides which rows
 * it claims and how their views are built, while the navigation logic is shared here.
 */
abstract class ProfileActionDelegate : AdapterDelegate<List<ViewModelBase>>() {
    var callback: ItemAdapter.PageCallback? = null
    var dialogCallback: DialogManager.OnDialogButtonClickListener? = null

    /**
     * Binds nothing by default; a delegate that shows data overrides this, as UserAvatarDelegate
     * does.
     */
    override fun onBindViewHolder(
        items: List<ViewModelBase>,
        position: Int,
        holder: RecyclerView.ViewHolder,
        payLoads: MutableList<Any>
    ) {

    }

    fun onOpen(
        activity: AppCompatActivity,
        tracking: String?,
        subContent: Int,
        simcardId: String? = null
    ) {
        // One Bundle serves every branch. openFragment overwrites actionBarButton on its
        // full-screen path, so branches calling NavigationManager.openModal directly keep 2, while
        // full-screen openings end up with 1.
        val bundle = Bundle()
        bundle.putString("BACK_TARGET", "ProfileFragment")
        bundle.putInt("SUB_CONTENT", subContent)
        bundle.putInt("actionBarButton", 2)

        // Branches calling openModal directly pass this as the last argument, and openFragment
        // uses it to choose between a modal and a full-screen opening.
        val isModal = activity is ModalActivity

        when (subContent) {
            2 -> {
                NavigationManager.openModal(
                    activity,
                    ReportsFragment::class.java,
                    bundle,
                    null,
                    isModal
                )
            }

            0 -> {
                NavigationManager.openModal(
                    activity,
                    ChangePasswordFragment::class.java,
                    bundle,
                    null,
                    isModal
                )
            }

            11 -> {
                NavigationManager.openModal(
                    activity,
                    ChoosePaymentFragment::class.java,
                    bundle,
                    null,
                    isModal
                )
            }

            13 -> {
                NavigationManager.openModal(
                    activity,
                    ChangePaymentFragmentSepa::class.java,
                    bundle,
                    null,
                    isModal
                )
            }

            80 -> {
                // Only the literal "none" opens the check form. Any other value, including the
                // default null, goes to the order status dialog; for example, simcardId "abc"
                // shows the status for that id.
                if (simcardId != "none") {
                    OrderStatusHandler(activity, simcardId).showStatusDialog()
                } else {
                    openFragment(activity, isModal, BelatedMnpCheckFragment::class.java, bundle)
                }
            }

            3 -> {
                openFragment(activity, isModal, OrderSimRepCardFragment::class.java, bundle)
            }

            15 -> {
                openFragment(activity, isModal, ActivateSimRepCardFragment::class.java, bundle)
            }

            16 -> {
                NavigationManager.openModal(activity, ChangeBillingFragment::class.java, bundle, null, isModal)
            }

            17 -> {
                NavigationManager.openModal(activity, AvatarFragment::class.java, bundle, null, isModal)
            }

            8 -> {
                NavigationManager.openModal(activity, ChangeAddressFragment::class.java, bundle, null, isModal)
            }

            6 -> {
                openFragment(activity, isModal, WebViewTextFragment::class.java, bundle)
            }

            20 -> openFragment(activity, isModal, ProfileExportFragment::class.java, bundle)
            21 -> openFragment(activity, isModal, SimcardLockFragment::class.java, bundle)
            22 -> openFragment(activity, isModal, SimcardUnlockFragment::class.java, bundle)
            23 -> {
                openFragment(activity, isModal, MnpInfoFragment::class.java, bundle)
            }

            24 -> {
                NavigationManager.openModal(activity, ACRFragment::class.java, bundle, null, isModal)
            }

            25 -> {
                sharePushToken(activity)
            }

            26 -> {
                openFragment(activity, isModal, DisplayModeFragment::class.java, bundle)
            }

            27 -> {
                openKaseActivity(activity)
            }

            // Like 25 and 27, codes 7 and 18 ignore the Bundle and navigate outside
            // NavigationManager.
            7 -> UiHelpers.openAppStore(activity)
            18 -> {
                val builder = LibsBuilder()
                // withFields receives every field of R.string via reflection, and withAutoDetect
                // lets the library find the dependencies to list by itself.
                builder.withAutoDetect(true).withFields(R.string::class.java.fields).start(activity)
            }

            4 -> {
                NavigationManager.openModal(activity, GDPRConsentFragment::class.java, bundle, null, isModal)
            }

            5 -> {
                NavigationManager.openModal(activity, PrivacyFragment::class.java, bundle, null, isModal)
            }

            // Any other sub content opens the generic form screen
            else -> openFragment(activity, isModal, FormFragment::class.java, bundle)
        }
    }

    /**
     * Only codes 19 and 28 react, and any other code is ignored. activity must be non-null for
     * both, and listener too when enabling biometrics, or the !! operators throw
     * NullPointerException.
     */
    fun onSwitchToggled(activity: AppCompatActivity?, subContent: Int, isChecked: Boolean, listener: FormListener?) {

        if (subContent == 19) {
            Timber.d("isChecked: %s", isChecked)
            if (isChecked) {
                // An unset preference reads as 2, the same value written on switching off, so it
                // is treated as off and leads to the password dialog.
                val isBiometricsSelected = SecurePrefs.getInt(activity, "LOGIN_BIOMETRICS_SELECTED", 2)
                if (isBiometricsSelected != 3) {
                    AccountManager.getInstance().showPasswordForBiometricDialog(activity!!, listener!!)
                    // Stored as 3 right after the dialog is shown, not after it is answered, so
                    // toggling on again later skips the dialog.
                    SecurePrefs.putInt(activity, "LOGIN_BIOMETRICS_SELECTED", 3)
                }
            } else {
                SecurePrefs.putInt(activity!!, "LOGIN_BIOMETRICS_SELECTED", 2)
                // Resetting to 2 and clearing LOGIN_BIOMETRICS means the next time the switch is
                // turned on, the password dialog shows again.
                SecurePrefs.putString(activity, "LOGIN_BIOMETRICS", null)
            }
        } else if (subContent == 28) {
            SecurePrefs.putBoolean(activity!!, "DEBUGGER_TRACKING_SWITCH", isChecked)
        }
    }

    fun openKaseActivity(activity: AppCompatActivity) {
        val intent = Intent(activity.baseContext, ShowKaseActivity::class.java)
        activity.startActivity(intent)
    }

    private fun sharePushToken(activity: AppCompatActivity) {
        val title = activity.getString(R.string.send_to)
        // The localised string is itself the lookup key in WordingManager, and the result becomes
        // the chooser title.
        val chooserTitle = WordingManager.getInstance().lookup(title)
        // If no token was stored, the text extra is null.
        val token = SecurePrefs.getString(activity.application, "PUSH_TOKEN", null)

        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_TEXT, token)
        activity.startActivity(Intent.createChooser(sendIntent, chooserTitle))
    }
    /**
     * Mutates the caller's bundle on the full-screen path, so reusing it afterwards carries
     * actionBarButton 1.
     */
    fun openFragment(activity: AppCompatActivity, isModal: Boolean, fragment: Class<*>, bundle: Bundle) {
        if (isModal) {
            NavigationManager.openModal(activity, fragment, bundle, null, true)
        } else {
            bundle.putInt("actionBarButton", 1)
            NavigationManager.openFragment(activity, fragment, bundle, -1)
        }
    }

}
