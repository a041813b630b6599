/*
 * Lets the signed-in user choose whether anonymous calls are put through or blocked. onCreateView
 * starts a service-options fetch. Its observer finds the "anonymous_call_rejection" entry and
 * checks the matching radio button, and isLoading stops that check from counting as a user edit.
 * The save menu item sends the block button's state with setServiceOptions, and a successful reply
 * marks the change saved and navigates back. Both requests report failures to onHttpError. On 401
 * it refreshes the session and repeats the request named by its key ("SUB_ACR_DATA_GET" or
 * "SUB_ACR_CHANGE") with reload set to true.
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
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import de.elralia.android.R
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.apimodel.ServiceOptionsData
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.SessionHelper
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
import java.util.HashMap

class ACRFragment : FormFragment(), MenuProvider, ApiSubscriber.ErrorHandler, CompoundButton.OnCheckedChangeListener {
    /**
     * Set by onCheckedChanged only while isLoading is false; together with changeSaved it drives
     * hasPendingChange.
     */
    private var hasUserChanged = false
    /**
     * Set once a save reply arrives with a code below 400, so later back presses no longer treat
     * the edit as pending.
     */
    private var changeSaved = false
    /**
     * True from onCreateView until applyRadioSelection has checked the loaded value; while true,
     * radio changes count as made by the code, not the user.
     */
    private var isLoading = false
    /**
     * Kept from configureMenu so the save overlay can hide it and onHttpError or
     * handleChangeSuccess can restore it.
     */
    private var menu: Menu? = null
    private var requestManager: ApiManager? = null

    private var passThroughButton: CustomRadiobutton? = null
    private var blockButton: CustomRadiobutton? = null


    companion object {
        @Keep
        @JvmStatic
        fun newInstance(args: Bundle): ACRFragment {
            val fragment = ACRFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * True only after a user edit that has not been saved successfully; a failed save leaves it
     * true.
     */
    private val hasPendingChange: Boolean
        get() = hasUserChanged && !changeSaved

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        context?.let { TrackingManager.getInstance(it).trackScreen("account:settings:block anonymous calls", "content") }
        // A missing SUB_CONTENT key gives 0, the default of Bundle.getInt.
        arguments?.let { bundle ->
            val screenID = bundle.getInt("SUB_CONTENT")
            screenId = screenID
        }

        val rootView = inflater.inflate(R.layout.fragment_acr, container, false)

        requestManager = ApiManager.getInstance()

        rootView.findViewById<TextView>(R.id.voicemail_code_textview).text =
            WordingManager.getInstance().getText(getString(R.string.acr_heading))

        passThroughButton = rootView.findViewById(R.id.put_through)
        passThroughButton?.setOnCheckedChangeListener(this)

        blockButton = rootView.findViewById(R.id.block)
        blockButton?.setOnCheckedChangeListener(this)
        // Raised before the fetch so the button checked from the server response is not recorded
        // as a user change.
        isLoading = true
        loadAcrData(false)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to the view lifecycle at RESUMED, so the save item exists only while the view is
        // resumed and is removed when the view is destroyed.
        this.requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(toolbarMode, menu)
        this.configureMenu(menu) // sets custom save button
    }

    override fun onMenuItemSelected(item: MenuItem): Boolean {
        var handled = false

        when (item.itemId) {
            android.R.id.home -> {
                handled = true

                // Same logic as the back button press
                this.isBackPressHandledInsideFragment(null)
            }

            // The menu is hidden behind the overlay before sending; handleChangeSuccess or
            // onHttpError restores it.
            R.id.menu_custom -> {
                handled = true

                showOverlayAndHideMenu(this.menu)
                submitAcrChange(false)
            }
        }

        // Only the home and save items are consumed; any other item returns false and is left to
        // other handlers.
        return handled
    }

    override fun onResume() {
        super.onResume()

        onResumeHook()
        this.setToolbarLabel(null)
    }

    override fun configureMenu(menu: Menu) {
        super.configureMenu(menu)

        this.menu = menu

        // Assign the custom menu item label
        var index = 0
        val size = menu.size()

        // Walks every item rather than stopping at the first match; only menu_custom items that
        // have an action view get the label.
        while (index < size) {
            val item = menu.getItem(index)

            if (item.itemId == R.id.menu_custom) {
                val customView = item.actionView

                if (customView != null) {
                    val button = customView.findViewById<TextView>(R.id.menu_label)
                    val valueText = getString(R.string.menu_saveButton)

                    // The resource string serves as both the lookup key and the fallback shown
                    // when WordingManager has no entry.
                    button.text = WordingManager.getInstance().lookup(valueText, valueText)
                }
            }

            ++index
        }
    }

    override fun onHttpError(
        context: Context,
        errorCode: Int,
        errorData: RequestData?,
        key: String?,
        trackError: Boolean
    ) {
        // The menu comes back first, so the save button returns whatever the error is.
        hideOverlayAndShowMenu(this.menu)
        if (errorCode == 401) {
            // For 401 the session is refreshed and this callback repeats the failed request with
            // reload true; a key matching neither name repeats nothing.
            val refreshSessionCallback = Runnable {
                if (key == "SUB_ACR_CHANGE") {
                    submitAcrChange(true)
                } else if (key == "SUB_ACR_DATA_GET"){
                    loadAcrData(true)
                }
            }

            AccountManager.getInstance().refreshSession(this.context, refreshSessionCallback)
        }else{
            ResponseCacheHelper.showErrorView(context,errorData,null)
        }
    }

    override fun isBackPressHandledInsideFragment(listener: DialogManager.OnDialogButtonClickListener?): Boolean {
        // The listener passed in is never used, and super always gets the dialog listener built
        // below. With an unsaved edit and no suppression, suppressBackPress stays false. Otherwise
        // it is set and a back press is dispatched before super is asked.
        if (hasPendingChange && !suppressBackPress) {
            suppressBackPress = false
        } else {
            suppressBackPress = true
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }

        return super.isBackPressHandledInsideFragment(object : DialogManager.OnDialogButtonClickListener {
            override fun onInputSubmit(activity: Activity, dialog: Dialog, input: String) {}
            override fun onButtonClick(activity: Activity, identifier: String?, button: View) {
                when (button.id) {
                    // Abort discards the edit: it sets suppressBackPress so a later check here
                    // takes the immediate-back branch, then dispatches the back press.
                    R.id.dialog_button_abort -> {
                        suppressBackPress = true
                        requireActivity().onBackPressedDispatcher.onBackPressed()
                    }
                    // Confirm saves the current selection; on success, handleChangeSuccess then
                    // navigates back.
                    R.id.dialog_button_confirm -> submitAcrChange(false)
                }
            }
        })
    }

    /**
     * It applies a selected ACR setting into display it into a radio text
     */
    private fun applyRadioSelection(value: String) {
        // Only the exact string "false" selects put-through; "true" or any other value checks the
        // block button.
        if (value == "false") {
            passThroughButton?.isChecked = true
        } else {
            blockButton?.isChecked = true
        }
        // isLoading is cleared only here, so it stays true until a matching entry has been
        // applied.
        isLoading = false
    }

    /**
     * It is called when ACR preference is changed
     */
    override fun onCheckedChanged(isCheckedView: CompoundButton, isChecked: Boolean) {
        // Changes made while loading are ignored; after that, any checked-state change marks the
        // form as edited.
        if (!isLoading){
            hasUserChanged = true
        }
    }

    /**
     * It creates fetch request for ACR data
     */
    private fun loadAcrData(reload: Boolean) {
        val context = context
        // The number is read before the login check, and the fetch is made for it.
        val web2SmsNumber = UserDataManager.getInstance().getMsisdn(context)
        // When not logged in, no request is made and the buttons stay unset.
        if (SessionHelper.isLoggedIn(context)) {
            // The observer is keyed "SUB_ACR_DATA_GET" and is passed both to getServiceOptions and
            // to enqueue.
            val acrDataObserver = requestManager?.buildKey(this, "SUB_ACR_DATA_GET")?.let { createDataObserver(it) }
            val acrDataRequest = ElraliaApiService.getInstance().getServiceOptions(web2SmsNumber, acrDataObserver)

            val apiManager = requestManager
            // reload is true only when onHttpError repeats the fetch after a session refresh.
            apiManager?.enqueue(acrDataRequest, acrDataObserver!!, reload)
        }
    }

    /**
     * It creates fetch request to change ACR setting
     */
    private fun submitAcrChange(reload: Boolean) {
        val data = HashMap<String, String>()
        // A missing block button counts as not blocking, so put-through is sent.
        val blockCalls = blockButton?.isChecked == true
        if(blockCalls) {
            data["o.RadioButtonName"] = "block anonymous calls"
        } else {
            data["o.RadioButtonName"] = "put through all calls"
        }

        val context = context
        context?.let { TrackingManager.getInstance(it).trackJourneyStart("save settings blocking calls", data) }

        val web2SmsNumber = UserDataManager.getInstance().getMsisdn(context)
        // The boolean comes straight from the block button: block checked gives
        // setServiceOptions(number, true).
        val acrChangeRequest = ElraliaApiService.getInstance().setServiceOptions(web2SmsNumber, blockCalls)

        val apiManager = requestManager
        apiManager?.let {
            // The same blockCalls value goes to the observer, so its tracking labels match what
            // was sent.
            it.enqueue(acrChangeRequest, createChangeObserver(it.buildKey(it, "SUB_ACR_CHANGE"), blockCalls), reload)
        }
    }

    /**
     * It creates an observer for ACR change
     */
    private fun createChangeObserver(key: String?, blockAnonymousCall: Boolean): ApiSubscriber {
        val context = requireContext()
        // key!! throws if buildKey returned null.
        return object : ApiSubscriber(context, key!!, this@ACRFragment) {
            override fun onNext(next: Any?) {
                val value = next as Result<Unit>?
                super.onNext(value)

                // A Result without a response, such as a network failure, triggers nothing further
                // here.
                if (value?.response() != null) {
                    val data = HashMap<String, String>()
                    if (blockAnonymousCall) {
                        data["o.RadioButtonName"] = "block anonymous calls"
                    } else {
                        data["o.RadioButtonName"] = "put through all calls"
                    }

                    // A code below 400 counts as success, e.g. 200, 202 or 204; 4xx and 5xx go to
                    // handleChangeError, and a missing code is treated as 400.
                    if ((value.response()?.code() ?: 400) < 400)
                        handleChangeSuccess(value, context, data)
                    else
                        handleChangeError(value, context, data)
                }
            }
        }
    }

    /**
     * It creates the observer for data fetch of ACR setting
     */
    private fun createDataObserver(key: String): ApiSubscriber {
        val context = requireContext()
        return object : ApiSubscriber(context, key, this@ACRFragment) {
            override fun onNext(next: Any?) {
                val value = next as Result<Unit>?
                super.onNext(value)

                if (value?.response() != null) {
                    val code = value.response()?.code() ?: 400
                    // A code below 400 applies the data; any other code goes to onHttpError with
                    // trackError true, while the save path passes false.
                    if (code < 400) {
                        applyAcrData(value)
                    }else{
                        onHttpError(context, code, JsonHelper.parseRequestData(value), "SUB_ACR_DATA_GET", true)
                    }
                }
            }
        }
    }

    /**
     * It applies ACR data loaded by network request
     */
    private fun applyAcrData(value: Result<*>) {
        val retrofitResponse = value.response()
        // A body of another type makes this cast throw, and a null body leaves the buttons unset.
        val serviceOptionData = retrofitResponse?.body() as ServiceOptionsData?
        if (serviceOptionData?.acrData != null) {
            // applyRadioSelection runs for each entry named "anonymous_call_rejection", in list
            // order.
            for (i in 0 until serviceOptionData.acrData!!.size) {
                val acrData = serviceOptionData.acrData
                if (acrData?.get(i)?.name == "anonymous_call_rejection"){
                    acrData?.get(i)?.value?.let { applyRadioSelection(it) }
                }
            }
        }
    }

    private fun handleChangeSuccess(value: Result<Unit>, context: Context?, data: HashMap<String, String>) {
        // A missing code defaults to 400, which matches neither branch below.
        val code = value.response()?.code() ?: 400
        context?.let { TrackingManager.getInstance(it).trackJourneyFinish("save settings blocking calls", data) }

        hideOverlayAndShowMenu(menu)

        changeSaved = true
        // Only 200 and 202 set suppressBackPress. For 202, a success dialog follows 500 ms
        // later. Other success codes still navigate back.
        when (code) {
            200 -> {
                suppressBackPress = true
            }
            202 -> {
                suppressBackPress = true
                NavigationManager.showDialogDelayed(null, R.string.dialog_heading_success, R.string.acr_dialog_message, 500)
            }
        }
        activity?.onBackPressedDispatcher?.onBackPressed()
    }

    private fun handleChangeError(value: Result<Unit>?, context: Context?, data: HashMap<String, String>) {
        val code = value?.response()?.code() ?: 400
        // The error code and message are added to the tracking map built from the selection; a 500
        // reply, for example, gives O.Errorcode "500".
        data["O.Errorcode"] = code.toString()
        data["O.Errormessage"] = ResponseCacheHelper.getErrorMessage(context, JsonHelper.parseRequestData(value))
        context?.let { TrackingManager.getInstance(it).trackJourneyError("save settings blocking calls", data) }

        // A 401 here leads onHttpError to refresh the session and resubmit through the
        // SUB_ACR_CHANGE key.
        onHttpError(requireContext(), code, JsonHelper.parseRequestData(value), "SUB_ACR_CHANGE", false)
    }
}
