/*
 * Shows the payment-method choices after hiding the label and option views, and opens either the
 * SEPA form or the credit card form as a modal. Both buttons share one Bundle whose BACK_TARGET
 * names this screen. Each tap overwrites its SUB_CONTENT just before NavigationManager.openModal.
 * The toolbar label follows the stored payment type on every resume, and back leaves without any
 * prompt.
 */
package de.elralia.android.ui.fragment.profile.forms

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.Keep
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import de.elralia.android.R
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.ui.fragment.FormFragment
import de.elralia.android.model.singleton.DialogManager

class ChoosePaymentFragment : FormFragment(), MenuProvider {

    /**
     * Back is always suppressed and no dialog listener is passed, so this screen has no
     * unsaved-changes check.
     */
    override fun isBackPressHandledInsideFragment(listener: DialogManager.OnDialogButtonClickListener?): Boolean {
        suppressBackPress = true
        return super.isBackPressHandledInsideFragment(null)
    }

    fun bindButtons(contentView: View?) {
        if (contentView == null) {
            return
        }

        // One Bundle is built per bind and reused by both buttons. Each tap writes its own
        // SUB_CONTENT value before opening, so the value passed is always the one written by that
        // tap.
        val modalArgs = Bundle().apply {
            putString("BACK_TARGET", "ChoosePaymentFragment")
        }

        contentView.findViewById<View>(R.id.choosePaymentLabel).visibility = View.GONE
        contentView.findViewById<View>(R.id.choosePaymentOptions).visibility = View.GONE

        contentView.findViewById<View>(R.id.choosePaymentSepa).setOnClickListener {
            modalArgs.putInt("SUB_CONTENT", 13)
            NavigationManager.openModal(activity, ChangePaymentFragmentSepa::class.java, modalArgs)
        }

        contentView.findViewById<View>(R.id.choosePaymentCreditCard).setOnClickListener {
            // Only the credit card path tracks a screen here; the SEPA form tracks its own screen
            // in onCreateView.
            context?.let {
                TrackingManager.getInstance(it).trackScreen("account:payment details:credit card", "overlay")
            }
            modalArgs.putInt("SUB_CONTENT", 14)
            NavigationManager.openModal(activity, ChangePaymentFragmentCredit::class.java, modalArgs)
        }
    }

    /**
     * The save item's label comes from a lookup of an empty key with an empty fallback.
     */
    override fun configureMenu(menu: Menu) {
        super.configureMenu(menu)
        val menuCount = menu.size()
        for (index in 0 until menuCount) {
            val item = menu.getItem(index)
            if (item.itemId == R.id.menu_save_form) {
                val actionView = item.actionView
                if (actionView != null) {
                    val labelView = actionView.findViewById<TextView>(R.id.action_custom_title)
                    labelView.text = WordingManager.getInstance().lookup("", "")
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // toolbarMode is set to -1 here, and onCreateMenu never inflates it; it only configures
        // the menu it is given.
        toolbarMode = -1
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        configureMenu(menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        arguments?.let { screenId = it.getInt("SUB_CONTENT") }

        context?.let {
            TrackingManager.getInstance(it).trackScreen("account:payment details:methods", "overlay")
        }

        val contentView = inflater.inflate(R.layout.view_payment_choose, container, false)
        bindButtons(contentView)
        return contentView
    }

    /**
     * Home goes straight to the activity's back dispatcher after hiding the keyboard. The save
     * item is consumed without any action.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        var handled = false
        when (menuItem.itemId) {
            android.R.id.home -> {
                if (activity != null && isAdded) {
                    hideKeyboard()
                    activity?.onBackPressedDispatcher?.onBackPressed()
                }
                handled = true
            }

            R.id.menu_save_form -> {
                handled = true
            }
        }
        return handled
    }

    /**
     * A missing payment gives a null label, and type "none" gives payment_no_automatic_title. Any
     * other type, including an empty one, gives transfer_payment_method.
     */
    override fun onResume() {
        super.onResume()
        val payment = UserDataManager.getInstance().payment
        val labelText =
            if (payment == null) {
                null
            } else if (!TextUtils.isEmpty(payment.type) && payment.type == "none") {
                getString(R.string.payment_no_automatic_title)
            } else {
                getString(R.string.transfer_payment_method)
            }
        setToolbarLabel(labelText)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val menuHost: MenuHost = requireActivity()
        menuHost.addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    companion object {
        @JvmStatic
        @Keep
        fun newInstance(args: Bundle?): ChoosePaymentFragment {
            val fragment = ChoosePaymentFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
