/*
 * Shows and edits one setting with three states (full, short, disabled) as radio buttons, loading
 * the current value from the server and saving the chosen one back. onCreateView binds the buttons
 * and starts a load through apiHelper, and LoadSettingsCallback writes the result into the buttons
 * under the updatingUi guard. A save, started from the menu or from the back-press dialog, sends
 * the selected state with SaveSettingsCallback. On success that callback reloads with
 * finishOnSuccess set, and the load callback then shows a message and closes the screen. A 401 in
 * either path refreshes the session and retries. userChanged, saveComplete and suppressBackPress
 * together decide whether leaving the screen asks to save first.
 */
package de.elralia.android.ui.fragment.profile.forms

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import de.elralia.android.R
import de.elralia.android.model.apimodel.EVNSettingsData
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.ui.fragment.FormFragment
import de.elralia.android.ui.view.text.CustomRadiobutton
import de.elralia.android.model.singleton.DialogManager
import app.image.JsonHelper
import retrofit2.adapter.rxjava.Result
import app.service.ElraliaApiService

/**
 * Settings of the Evn (disabled, short, full)
 */
class ReportsFragment : FormFragment(), MenuProvider, ApiSubscriber.ErrorHandler, CompoundButton.OnCheckedChangeListener {

    /**
     * Captured by configureMenu so the save paths can hide the menu behind an overlay and restore
     * it; it stays null until the menu has been created.
     */
    private var menu: Menu? = null
    private var fullButton: CustomRadiobutton? = null
    private var shortButton: CustomRadiobutton? = null
    private var disabledButton: CustomRadiobutton? = null
    /**
     * Assigned in onCreateView before bindViews. While it is null, load and save build no key and
     * enqueue nothing.
     */
    private var apiHelper: ApiManager? = null

    /**
     * Set only by user toggles; with saveComplete it drives isSaveNeeded.
     */
    private var userChanged = false
    /**
     * Set after a save is followed by a successful reload, so that leaving the screen no longer
     * prompts.
     */
    private var saveComplete = false
    /**
     * True only while applySettings checks buttons in code, so onCheckedChanged does not count
     * those changes as user edits.
     */
    private var updatingUi = false
    /**
     * Filled by bindViews in the order disabled, short, full, and rebuilt on each bind; entries
     * are null where an id is missing from the layout.
     */
    private val radioButtons = ArrayList<CustomRadiobutton?>()

    /**
     * Handles the answer to a settings load; finishOnSuccess distinguishes the initial load
     * (false) from the reload after a save (true).
     */
    private class LoadSettingsCallback(
        key: String,
        private val fragment: ReportsFragment,
        private val finishOnSuccess: Boolean,
        context: Context
    ) : ApiSubscriber(context, key, fragment) {
        override fun onNext(o: Any?) {
            val result = o as Result<*>?
            super.onNext(result)
            if (result?.response() != null) {
                // A missing status code becomes 400 and falls to the error branch.
                when (result.response()?.code() ?: 400) {
                    200, 201, 202 -> {
                        // The fragment must still be attached, because getString and the activity
                        // are used below.
                        if (fragment.activity != null && fragment.isAdded) {
                            val data = if (result.response() != null) {
                                result.response()?.body() as EVNSettingsData?
                            } else null
                            if (data != null) {
                                fragment.applySettings(data)
                            }
                            // Marks the save as done and sets suppressBackPress before dispatching
                            // back, so isBackPressHandledInsideFragment lets the screen close
                            // without the save dialog.
                            if (finishOnSuccess) {
                                fragment.saveComplete = true
                                val msg = fragment.getString(R.string.form_settings_completed)
                                val finalMsg = WordingManager.getInstance().lookup(msg, msg)
                                fragment.finishWithMessage(fragment.activity, finalMsg, null)
                                fragment.suppressBackPress = true
                                fragment.activity?.onBackPressedDispatcher?.onBackPressed()
                            }
                        }
                    }

                    204 -> {
                        if (fragment.activity != null && fragment.isAdded) {
                            val data = if (result.response() != null) {
                                result.response()?.body() as EVNSettingsData?
                            } else null
                            if (data != null) {
                                fragment.applySettings(data)
                            }
                            if (finishOnSuccess) {
                                fragment.saveComplete = true
                                val msg = fragment.getString(R.string.form_settings_completed)
                                val finalMsg = WordingManager.getInstance().lookup(msg, msg)
                                fragment.finishWithMessage(fragment.activity, finalMsg, null)
                                fragment.suppressBackPress = true
                                fragment.activity?.onBackPressedDispatcher?.onBackPressed()
                            }
                        }
                    }

                    // Refreshes the session, then repeats the load with reload true and the same
                    // finishOnSuccess, so a post-save reload still closes the screen.
                    401 -> {
                        val retry = Runnable {
                            fragment.loadEvnSettings(finishOnSuccess, true)
                        }
                        AccountManager.getInstance().refreshSession(context, retry)
                    }

                    else -> {
                        // The error is reported whatever the regular body holds, using the error
                        // data parsed from the response.
                        fragment.onHttpError(context, result.response()?.code() ?: 400, JsonHelper.parseRequestData(result), "SUB_EVN_GET", true)
                    }
                }
            }
        }
    }

    /**
     * Handles the answer to a save; statusValueForTracker is the readable label reused in tracking
     * events.
     */
    private class SaveSettingsCallback(
        key: String,
        private val fragment: ReportsFragment,
        private val statusValueForTracker: String,
        context: Context
    ) : ApiSubscriber(context, key, fragment) {
        override fun onNext(o: Any?) {
            val result = o as Result<*>?
            super.onNext(result)
            // The overlay shown by saveEvnSettings is removed before any outcome is examined,
            // including a null result.
            fragment.hideOverlayAndShowMenu(fragment.menu)
            if (result?.response() != null) {
                val map = HashMap<String, String>()
                map["o.RadioButtonName"] = statusValueForTracker

                val status = result.response()?.code() ?: 400
                // Example: saving "short" succeeds, so this tracks the finish and reloads; the
                // load callback checks the short button, sets saveComplete and navigates back.
                if (ResponseCacheHelper.isSuccessCode(status)) {
                    TrackingManager.getInstance(context).trackJourneyFinish("save settings proof individual connection", map)
                    fragment.loadEvnSettings(finishOnSuccess = true, reload = false)
                } else {
                    // On failure the tracking map also gets the status code and the message
                    // derived from the parsed error data.
                    map["O.Errorcode"] = status.toString()
                    val data = JsonHelper.parseRequestData(result)
                    map["O.Errormessage"] = ResponseCacheHelper.getErrorMessage(context, data)

                    TrackingManager.getInstance(context).trackJourneyError("save settings proof individual connection", map)
                    val body = if (result.response() != null) {
                        result.response()?.body() as RequestData?
                    } else null
                    // The response body is preferred over the parsed error data. The key
                    // SUB_EVN_SET makes a 401 here go through retryPendingSave, which reloads the
                    // settings.
                    fragment.onHttpError(context, status, body ?: data, "SUB_EVN_SET", false)
                }
            }
        }
    }

    /**
     * Builds a subscription key and enqueues the load for the current msisdn; reload is passed
     * through to the ApiManager enqueue call.
     */
    private fun loadEvnSettings(finishOnSuccess: Boolean, reload: Boolean) {
        val msisdn = UserDataManager.getInstance().getMsisdn(context)

        val subscriptionId = apiHelper?.buildKey(this, "SUB_EVN_GET")
        subscriptionId?.let { subKey ->
            val subscriber = createLoadCallback(subKey, finishOnSuccess)
            apiHelper?.enqueue(
                ElraliaApiService.getInstance().getEvnSettings(msisdn, subscriber),
                subscriber, reload
            )
        }
    }

    /**
     * requireContext throws if the fragment is not attached when the callback is created.
     */
    fun createLoadCallback(key: String, finishOnSuccess: Boolean): ApiSubscriber {
        return LoadSettingsCallback(
            key, this, finishOnSuccess, requireContext()
        )
    }

    /**
     * Reacts only to SUB_EVN_SET, which reloads without closing the screen; any other key,
     * including null, does nothing.
     */
    private fun retryPendingSave(id: String?) {
        when (id) {
            "SUB_EVN_SET" -> loadEvnSettings(finishOnSuccess = false, reload = true)
        }
    }

    /**
     * Registers this fragment as the check listener on each radio button before the first load, so
     * updatingUi must already guard programmatic checks.
     */
    private fun bindViews(contentView: View) {
        disabledButton = contentView.findViewById<CustomRadiobutton?>(R.id.EVNdisabledButton)?.apply {
            setOnCheckedChangeListener(this@ReportsFragment)
        }
        shortButton = contentView.findViewById<CustomRadiobutton?>(R.id.EVNshortButton)?.apply {
            setOnCheckedChangeListener(this@ReportsFragment)
        }
        fullButton = contentView.findViewById<CustomRadiobutton?>(R.id.EVNfullButton)?.apply {
            setOnCheckedChangeListener(this@ReportsFragment)
        }

        radioButtons.clear()
        radioButtons.add(disabledButton)
        radioButtons.add(shortButton)
        radioButtons.add(fullButton)

        // Runs during onCreateView, before the menu exists.
        loadEvnSettings(finishOnSuccess = false, reload = false)
    }

    /**
     * Example: the user toggles a button (userChanged true) and has not saved (saveComplete
     * false), so a save is needed. After a successful save it is not.
     */
    private fun isSaveNeeded(): Boolean {
        return userChanged && !saveComplete
    }

    /**
     * Any value other than full or short, including unknown ones, maps to the disabled label.
     */
    fun describeProof(status: String): String {
        return when (status) {
            "full" -> "detailed proof"
            "short" -> "limited proof"
            else -> "disabled"
        }
    }

    /**
     * Checks the button that matches the server status, wrapped in updatingUi so the listener
     * ignores these changes.
     */
    private fun applySettings(data: EVNSettingsData?) {
        updatingUi = true
        when (data?.status) {
            "full" -> fullButton?.isChecked = true
            "short" -> shortButton?.isChecked = true
            "disabled" -> disabledButton?.isChecked = true
            // A null status leaves every button as it is.
            null -> {
                // Nothing checked
            }

            else -> {
                // Unknown status falls back to disabled
                disabledButton?.isChecked = true
            }
        }
        updatingUi = false
    }

    /**
     * Without field errors, the whole error is handled once. Otherwise showError runs once per
     * field error, so three field errors mean three handleError calls with the same data.
     */
    private fun showFormErrors(errorData: RequestData?, trackError: Boolean) {
        val errors = errorData?.error?.formFieldErrors
        if (errors.isNullOrEmpty()) {
            ResponseCacheHelper.handleError(
                context,
                errorData,
                trackError
            )
            return
        }
        for (error in errors) {
            showError(error.field, errorData, trackError)
        }
    }

    fun showError(fieldName: String?, errorData: RequestData?, trackError: Boolean) {
        ResponseCacheHelper.handleError(context, errorData, trackError)
    }

    /**
     * If nothing needs saving, or the back press was already approved, this approves it and
     * dispatches back itself. Otherwise it clears the flag so the base class can show a dialog. In
     * that dialog, cancel approves leaving and goes back, and save starts a save whose success
     * path later closes the screen.
     */
    override fun isBackPressHandledInsideFragment(listener: DialogManager.OnDialogButtonClickListener?): Boolean {
        if (!isSaveNeeded() || suppressBackPress) {
            suppressBackPress = true
            activity?.onBackPressedDispatcher?.onBackPressed()
        } else {
            suppressBackPress = false
        }
        return super.isBackPressHandledInsideFragment(object : DialogManager.OnDialogButtonClickListener {
            override fun onInputSubmit(activity: Activity, dialog: Dialog, input: String) {}

            override fun onButtonClick(activity: Activity, tag: String?, button: View) {
                when (button.id) {
                    R.id.dialog_app_cancel -> {
                        suppressBackPress = true
                        (activity as AppCompatActivity).onBackPressedDispatcher.onBackPressed()
                    }

                    R.id.dialog_app_save -> saveEvnSettings(reload = false)
                }
            }
        })
    }

    /**
     * Sends the checked state. Full wins over short, and anything else, including no checked
     * button, sends "disabled".
     */
    private fun saveEvnSettings(reload: Boolean) {
        val msisdn = UserDataManager.getInstance().getMsisdn(context)
        // SaveSettingsCallback or onHttpError hides this overlay again.
        showOverlayAndHideMenu(this.menu)

        var selectedStatus = "disabled"
        if (fullButton?.isChecked == true) {
            selectedStatus = "full"
        } else if (shortButton?.isChecked == true) {
            selectedStatus = "short"
        }

        val map = HashMap<String, String>()
        val statusValueForTracker = describeProof(selectedStatus)
        map["o.RadioButtonName"] = statusValueForTracker
        // Starts a tracking journey, which SaveSettingsCallback ends with either a finish or an
        // error event under the same name.
        context?.let {
            TrackingManager.getInstance(it)
                .trackJourneyStart(
                    "save settings proof individual connection",
                    map
                )
        }
        val request = ElraliaApiService.getInstance().setEvnSettings(msisdn, selectedStatus)
        val key = apiHelper?.buildKey(this, "SUB_EVN_SET")

        key?.let { subscriberId ->
            apiHelper?.enqueue(request, createSaveCallback(subscriberId, statusValueForTracker), reload)
        }
    }

    fun createSaveCallback(key: String, statusValueForTracker: String): ApiSubscriber {
        return SaveSettingsCallback(
            key, this, statusValueForTracker, requireContext()
        )
    }

    /**
     * Tracks the screen, then assigns apiHelper before bindViews, because bindViews starts the
     * first load.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        context?.let {
            TrackingManager.getInstance(it)
                .trackScreen("account:settings:proof individual connection", "content")
        }
        apiHelper = ApiManager.getInstance()

        arguments?.let {
            // Bundle.getInt returns 0 when SUB_CONTENT is absent.
            screenId = it.getInt("SUB_CONTENT")
        }
        val view = inflater.inflate(R.layout.form_settings, container, false)
        bindViews(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val menuHost: MenuHost = requireActivity()
        // Tied to the view lifecycle, so menu items exist only while the view is at least RESUMED.
        menuHost.addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        // toolbarMode serves as the menu resource inflated here.
        menuInflater.inflate(toolbarMode, menu)
        configureMenu(menu)
    }

    override fun configureMenu(menu: Menu) {
        super.configureMenu(menu)
        this.menu = menu
        // Only the save item with an action view gets a looked-up label and a visibility tied to
        // "mydata:write:evn"; other items are left to the base class.
        for (index in 0 until menu.size()) {
            val item = menu.getItem(index)
            when (item.itemId) {
                R.id.menu_save -> {
                    val actionView = item.actionView
                    if (actionView != null) {
                        val label = actionView.findViewById<TextView>(R.id.menuItem)
                        label.text = WordingManager.getInstance().lookup(getString(R.string.accessibility_menu_item_save))
                        updateButtonVisibility(label, "mydata:write:evn")
                    }
                }
            }
        }
    }

    /**
     * Save starts a save directly. Home goes through the back-press logic so unsaved changes can
     * prompt. Other items are left unconsumed.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        var consumed = true
        when (menuItem.itemId) {
            R.id.menu_save -> saveEvnSettings(reload = false)
            android.R.id.home -> if (activity != null && isAdded) {
                hideKeyboard()
                isBackPressHandledInsideFragment(null)
            }

            else -> consumed = false
        }
        return consumed
    }

    override fun onResume() {
        super.onResume()
        onResumeHook()
        setToolbarLabel(null)
        // Recomputes the radio buttons' visibility for "mydata:write:evn" on every resume.
        applyRadioAndTextVisibility(radioButtons, null, "mydata:write:evn")
    }

    /**
     * Removes any save overlay first. A 401 refreshes the session and then calls retryPendingSave
     * with the request key; other codes are shown through showFormErrors.
     */
    override fun onHttpError(
        context: Context,
        errorCode: Int,
        errorData: RequestData?,
        key: String?,
        trackError: Boolean
    ) {
        hideOverlayAndShowMenu(this.menu)
        if (errorCode == 401) {
            val retry = Runnable {
                retryPendingSave(key)
            }
            AccountManager.getInstance().refreshSession(getContext(), retry)
        } else {
            showFormErrors(errorData, trackError)
        }
    }

    /**
     * Every callback outside applySettings, whether it checks or unchecks a button, marks the form
     * as changed by the user.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (updatingUi) {
            return
        }
        userChanged = true

        if (isChecked) {
            when (buttonView.id) {
                R.id.EVNdisabledButton,
                R.id.EVNshortButton,
                R.id.EVNfullButton -> {
                    // Handled via check state
                }
            }
        }
    }

    /**
     * Creates the fragment with the caller's bundle as its arguments; onCreateView later reads
     * SUB_CONTENT from it.
     */
    companion object {
        @Keep
        @JvmStatic
        fun newInstance(args: Bundle?): ReportsFragment {
            val fragment = ReportsFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
