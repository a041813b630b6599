/*
 * A fragment that lets the user pick how to reset their password, by SMS or by e-mail, based on
 * the reset options held in UserDataManager. onCreateView reads those options once, fills the
 * description text and shows and wires only the buttons whose option is set. Each tap calls
 * startLoading and then the matching AccountManager reset call, passing this fragment as the
 * FormListener. hideLoading undoes startLoading through resetViews, so both must keep changing the
 * same overlay, button progress and child alpha. Menu callbacks come from the MenuProvider
 * registered in onViewCreated, which is active only while the view is resumed.
 */
package de.elralia.android.ui.fragment.start.forms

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

import de.elralia.android.model.singleton.DialogManager

import de.elralia.android.R
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.ui.fragment.FormFragment
import de.elralia.android.ui.view.text.CustomProgressButton
import de.elralia.android.ui.view.text.CustomTextView

import form.FormListener

/**
 * Start - Account - Reset Password - screen to choose resetting via sms or mail
 */
class PasswordLostChoice : FormFragment(), MenuProvider, FormListener {

    /**
     * Its direct children are dimmed to 0.5 alpha while loading and set back to 1.0 by resetViews.
     */
    private var contentContainer: ViewGroup? = null
    /**
     * Looked up in the parent of the container view, not in the inflated layout, so it stays null
     * when there is no such parent; every use is null-safe.
     */
    private var overlayView: View? = null
    private var smsButton: CustomProgressButton? = null
    private var emailButton: CustomProgressButton? = null
    /**
     * Set to this in onCreateView and cleared in onDestroy, so a reset request started after
     * destruction passes null to AccountManager.
     */
    private var resultListener: FormListener? = null

    override fun onLoginFailed() {}

    /**
     * Reverses startLoading: hides the overlay, stops both progress indicators and restores full
     * opacity on every child of the content container.
     */
    private fun resetViews() {
        if (overlayView != null) {
            overlayView?.visibility = View.GONE
        }

        smsButton?.hideProgress()
        emailButton?.hideProgress()

        contentContainer?.let { container ->
            for (i in 0 until container.childCount) {
                container.getChildAt(i).alpha = 1.0f
            }
        }
    }

    override fun onBiometricSuccess() {}

    // Shows the overlay and the progress of the tapped button, dims the content
    fun startLoading(id: Int) {
        overlayView?.visibility = View.VISIBLE

        // If smsButton is null, smsButton?.id is null and never matches, so any id falls to the
        // else branch and shows progress on the e-mail button.
        when (id) {
            smsButton?.id -> {
                smsButton?.showProgress()
            }

            else -> {
                emailButton?.showProgress()
            }
        }

        contentContainer?.let { container ->
            for (i in 0 until container.childCount) {
                container.getChildAt(i).alpha = 0.5f
            }
        }
    }

    override fun hideLoading() {
        resetViews()
    }

    override fun onBiometricFailed() {}

    override fun onBiometricError() {}

    companion object {

        @JvmStatic
        @Keep
        fun newInstance(subcontentId: Int): PasswordLostChoice {
            val result = PasswordLostChoice()
            val bundle = Bundle()
            // The key must match the one read back in onCreateView to set screenId.
            bundle.putInt("SUB_CONTENT", subcontentId)
            result.arguments = bundle

            return result
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarMode = -1
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Null when no container is passed or the container has no parent, in which case the
        // overlay is never found.
        val root = container?.parent as View?

        if (arguments != null) {
            screenId = requireArguments().getInt("SUB_CONTENT")
        }

        val layout = inflater.inflate(R.layout.password_lost_choice, container, false)

        contentContainer = layout.findViewById(R.id.password_lost_container)
        resultListener = this

        if (root != null) {
            overlayView = root.findViewById(R.id.overlay)
        }

        overlayView?.let {
            it.alpha = 0.0f
            it.visibility = View.GONE
        }

        val responseData = UserDataManager.getInstance().pwResetOption
        val msisdn = UserDataManager.getInstance().getMsisdn(context)

        // With no reset option data, the description keeps its layout text and neither button gets
        // a click listener.
        if (responseData != null) {
            (layout.findViewById<View>(R.id.description_text) as CustomTextView).run {
                // fill in the {MSISDN} and {EMAIL} placeholders and set formatted text
                val text = getString(R.string.key_pwreset_choice_text)
                var wording = WordingManager.getInstance().lookup(text, text)

                // A placeholder is replaced only when the shortened value is non-empty; otherwise
                // the literal placeholder stays in the shown text.
                if (TextUtils.isEmpty(responseData.msisdnShortend).not()) {
                    wording = wording.replace("{MSISDN}", responseData.msisdnShortend)
                }

                if (TextUtils.isEmpty(responseData.emailShortened).not()) {
                    wording = wording.replace("{EMAIL}", responseData.emailShortened)
                }

                setFormattedText(wording)
            }

            smsButton = layout.findViewById<View>(R.id.sms_button) as CustomProgressButton?

            if (responseData.sms) {
                smsButton?.visibility = View.VISIBLE
                smsButton?.isEnabled = true
                // Goes through requestPasswordReset, which reads the MSISDN again at tap time,
                // whereas the e-mail path uses the value read when the view was created.
                smsButton?.btn?.setOnClickListener {
                    requestPasswordReset()
                }
            } else {
                smsButton?.visibility = View.GONE
            }

            emailButton = layout.findViewById<View>(R.id.email_button) as CustomProgressButton?

            if (responseData.email) {
                emailButton?.apply {
                    visibility = View.VISIBLE
                    isEnabled = true
                    btn?.setOnClickListener {
                        // Inside apply, id is the e-mail button's own view id, so startLoading
                        // takes the else branch.
                        startLoading(id)
                        AccountManager.getInstance().resetPasswordByEmail(requireActivity(), msisdn, resultListener)
                    }
                }
            } else {
                emailButton?.visibility = View.GONE
            }
        }

        return layout
    }

    private fun requestPasswordReset() {
        smsButton?.let { startLoading(it.id) }
        val msisdn = UserDataManager.getInstance().getMsisdn(context)
        AccountManager.getInstance().resetPasswordBySms(requireActivity(), msisdn, false, resultListener)
    }

    override fun onDestroy() {
        resultListener = null
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val menuHost: MenuHost = requireActivity()
        // Bound to the view lifecycle, so the provider is added on resume and dropped when the
        // view leaves the resumed state or is destroyed.
        menuHost.addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    /**
     * Handle back press
     */
    override fun isBackPressHandledInsideFragment(listener: DialogManager.OnDialogButtonClickListener?): Boolean {
        // The flag is set before delegating, and the caller's listener is replaced by null.
        suppressBackPress = true
        return super.isBackPressHandledInsideFragment(null)
    }

    override fun onResume() {
        super.onResume()

        onResumeHook()
        setToolbarLabel(null)
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        configureMenu(menu)
    }

    override fun configureMenu(menu: Menu) {
        super.configureMenu(menu)

        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)

            // Only the cancel item that has a custom action view gets its label text replaced.
            if (item.itemId == R.id.action_cancel && item.actionView != null) {
                val title = item.actionView?.findViewById<TextView>(R.id.text_view)
                title?.text = WordingManager.getInstance().lookup("", "")
            }
        }
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        var handled = false

        when (menuItem.itemId) {
            // Cancel is consumed with no action; home hides the keyboard and goes back only while
            // the fragment is attached.
            R.id.action_cancel -> handled = true
            android.R.id.home -> {
                handled = true
                if (activity != null && isAdded) {
                    hideKeyboard()
                    activity?.onBackPressedDispatcher?.onBackPressed()
                }
            }
        }

        return handled
    }
}
