/*
 * Shows a form for the customer's postal address, email and contact number, fills it from the
 * cached customer record or loads that record first, and sends the edited values back to the API.
 * Saving runs in steps: local validation, the change request, a tracked success or error, then a
 * second customer-data load whose success shows a message and leaves the screen. The flags saved
 * and fieldsFilled, the dunning level and the captured options menu are shared by the fragment and
 * its two response callbacks. Views must be bound in onCreateView before onResume fills them. A
 * 401 on either request refreshes the session and retries that request by its key.
 */
package de.elralia.android.ui.fragment.profile.forms

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import com.google.gson.JsonObject
import de.elralia.android.R
import de.elralia.android.model.apimodel.CustomerData
import de.elralia.android.model.apimodel.FormFieldError
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.AppRatingManager
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.TriggerEventManager
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.fragment.FormFragment
import de.elralia.android.ui.view.text.CustomFormField
import de.elralia.android.model.singleton.DialogManager
import app.image.JsonHelper
import retrofit2.adapter.rxjava.Result
import app.service.ElraliaApiService

/**
 * Change address form screen. Allows the user to view and update their postal address (street,
 * house number, city, etc.) and contact details. Pre-fills fields from cached customer data and
 * only sends the address fields when the dunning level allows it.
 */
class ChangeAddressFragment : FormFragment(), MenuProvider, ApiSubscriber.ErrorHandler {
    /**
     * Set in onCreateView. Every save and load request is sent through it, so while it is null no
     * request is sent.
     */
    private var requestManager: ApiManager? = null
    /**
     * Captured in configureMenu and handed to the overlay show and hide calls, which hide and
     * restore it while a request runs.
     */
    private var optionsMenu: Menu? = null
    /**
     * Taken from the customer record in applyCustomerData. Levels 2 and 5 keep the address fields
     * out of the save request. The default 0 lets them through.
     */
    private var dunningLevel = 0
    /**
     * The raw inputs below are read for validation, change detection and the request body.
     */
    private var houseNumberInput: EditText? = null
    private var streetInput: EditText? = null
    private var addressSupplementInput: EditText? = null
    private var cityInput: EditText? = null
    private var zipInput: EditText? = null
    private var emailInput: EditText? = null
    private var contactNumberInput: EditText? = null
    /**
     * The wrapper fields below show error markers and are hidden for MMO users. Each wrapper pairs
     * with the input of the same name.
     */
    private var houseNumberField: CustomFormField? = null
    private var streetField: CustomFormField? = null
    private var addressSupplementField: CustomFormField? = null
    private var cityField: CustomFormField? = null
    private var zipField: CustomFormField? = null
    private var emailField: CustomFormField? = null
    private var contactNumberField: CustomFormField? = null
    /**
     * Becomes true after a successful save, so hasUnsavedChanges reports false and the back press
     * is no longer held for the discard dialog.
     */
    private var saved = false
    /**
     * Stops onResume from filling the fields from the cache again and overwriting what the user
     * typed. Set only once a non-null record has been applied.
     */
    private var fieldsFilled = false
    /**
     * The wrappers, tagged with their API field names in onCreateView, passed to
     * applyFormFieldVisibility on each resume.
     */
    private val formFields = ArrayList<CustomFormField?>()

    /**
     * Returns true if the form has not been saved yet and at least one field differs from the
     * cached customer data.
     */
    private fun hasUnsavedChanges(): Boolean
    {
        // With no cached record the result stays false, so the back press is never held.
        val data = UserDataManager.getInstance().customer
        var result = false
        if (data != null)
        {
            // An empty EditText yields "", so a null supplement or contact number is compared as
            // "". A cached null supplement with an empty input therefore counts as unchanged.
            val supplement = data.addressSupplement ?: ""
            val contact = data.contactNumber ?: ""
            if (!saved
                && (houseNumberInput?.text.toString() != data.houseNumber
                || streetInput?.text.toString() != data.street
                || addressSupplementInput?.text.toString() != supplement
                || cityInput?.text.toString() != data.city
                || zipInput?.text.toString() != data.zip
                || emailInput?.text.toString() != data.email
                || contactNumberInput?.text.toString() != contact)
            )
            {
                result = true
            }
        }
        return result
    }

    override fun isBackPressHandledInsideFragment(listener: DialogManager.OnDialogButtonClickListener?): Boolean
    {
        // Unsaved changes keep the back press so the discard dialog can be shown; otherwise the screen is left.
        if (hasUnsavedChanges() && !suppressBackPress)
        {
            suppressBackPress = false
        }
        else
        {
            // Set before dispatching, so a later call to this method, with suppressBackPress now
            // true, goes straight to the else branch.
            suppressBackPress = true
            activity?.onBackPressedDispatcher?.onBackPressed()
        }

        // The base class gets this fragment's own listener. The listener parameter of this method
        // is never used.
        return super.isBackPressHandledInsideFragment(object : DialogManager.OnDialogButtonClickListener
        {
            override fun onButtonClick(activity: Activity, action: String?, view: View)
            {
                when (view.id)
                {
                    R.id.disambiguation_button_yes ->
                    {
                        // The qualified this is needed inside the anonymous object. Setting the
                        // flag lets the following back press leave the screen without asking
                        // again.
                        this@ChangeAddressFragment.suppressBackPress = true
                        (activity as AppCompatActivity).onBackPressedDispatcher.onBackPressed()
                    }

                    // Saves the way the toolbar save button does, without an error dialog, so the
                    // user stays on the screen if the save fails.
                    R.id.disambiguation_button_save ->
                        saveAddress(false)
                }
            }

            override fun onInputSubmit(activity: Activity, dialog: Dialog, input: String)
            {
            }
        })
    }

    /**
     * Maps an API field name to its wrapper and marks it with a message built from a per-field
     * wording prefix and the error type. For example, "zip" with "value_missing" uses the zip
     * prefix. Any other name falls back to general error handling of the whole response.
     */
    private fun showFieldError(fieldName: String?, errorType: String?, requestBody: RequestData?, showErrorDialog: Boolean)
    {
        when (fieldName)
        {
            "email" -> emailField?.setError(UiHelpers.getErrorMessage("view_address-edit_email_", errorType, context, showErrorDialog))
            "city" -> cityField?.setError(UiHelpers.getErrorMessage("view_address-edit_city_", errorType, context, showErrorDialog))
            "address_supplement" -> addressSupplementField?.setError(UiHelpers.getErrorMessage("view_address-edit_address_supplement_", errorType, context, showErrorDialog))
            "house_number" -> houseNumberField?.setError(UiHelpers.getErrorMessage("view_address-edit_house_number_", errorType, context, showErrorDialog))
            "zip" -> zipField?.setError(UiHelpers.getErrorMessage("view_address-edit_zip_", errorType, context, showErrorDialog))
            "street" -> streetField?.setError(UiHelpers.getErrorMessage("view_address-edit_street_", errorType, context, showErrorDialog))
            "contact_number" -> contactNumberField?.setError(UiHelpers.getErrorMessage("view_address-edit_contact_number_", errorType, context, showErrorDialog))
            else -> ResponseCacheHelper.handleError(context, requestBody, showErrorDialog)
        }
    }

    /**
     * Each form-field error in the response marks its own field. Only a response without field
     * errors goes to general error handling. For example, errors for email and zip mark both
     * fields and show no general error.
     */
    private fun showErrors(requestBody: RequestData?, showErrorDialog: Boolean)
    {
        val fieldErrors: List<FormFieldError>? = requestBody?.error?.formFieldErrors

        if (!fieldErrors.isNullOrEmpty())
        {
            var i = 0
            val fieldErrorsLength = fieldErrors.size
            while (i < fieldErrorsLength)
            {
                val fieldError: FormFieldError = fieldErrors[i]
                showFieldError(fieldError.field, fieldError.type, requestBody, showErrorDialog)
                i++
            }
        }
        else
        {
            ResponseCacheHelper.handleError(context, requestBody, showErrorDialog)
        }
    }

    /**
     * Validates the form fields and, if valid, sends the `changeCustomerDataObservable` request. On
     * success the [SaveAddressCallback] will broadcast the change and refresh customer data.
     *
     * @param showErrorDialog passed on to the request subscription
     */
    private fun saveAddress(showErrorDialog: Boolean)
    {
        var hasErrors = false
        // Old markers are cleared first, so only the current problems stay marked after this run.
        clearFieldErrors()
        val dataMgr = UserDataManager.getInstance()
        // For MMO users only the email is required. The address fields are hidden for them in
        // bindViews and are not checked here.
        val userType = dataMgr.getUserType(context)
        val msisdn = dataMgr.getMsisdn(context)

        if (TextUtils.isEmpty(emailInput?.text.toString()))
        {
            hasErrors = true
            showFieldError("email", "value_missing", null, true)
        }

        if (userType != "MMO" && TextUtils.isEmpty(streetInput?.text.toString()))
        {
            hasErrors = true
            showFieldError("street", "value_missing", null, true)
        }

        if (userType != "MMO" && TextUtils.isEmpty(houseNumberInput?.text.toString()))
        {
            hasErrors = true
            showFieldError("house_number", "value_missing", null, true)
        }

        if (userType != "MMO" && TextUtils.isEmpty(zipInput?.text.toString()))
        {
            hasErrors = true
            showFieldError("zip", "value_missing", null, true)
        }

        // A missing city returns at once instead of setting hasErrors. Either way nothing is sent,
        // and any markers set above stay visible.
        if (userType != "MMO" && TextUtils.isEmpty(cityInput?.text.toString()))
        {
            showFieldError("city", "value_missing", null, true)
            return
        }

        if (!hasErrors)
        {
            // The overlay stays until a callback hides it: the save callback on an HTTP error, or
            // the load callback after the follow-up load.
            showOverlayAndHideMenu(optionsMenu)
            val customerData = CustomerData()

            customerData.email = emailInput?.text.toString()

            // Address and contact fields go into the request only for non-MMO users whose dunning
            // level is neither 2 nor 5. With level 2 the request carries only the email, even
            // though the address inputs were still validated.
            if (userType != "MMO" && dunningLevel != 2 && dunningLevel != 5)
            {
                customerData.street = streetInput?.text.toString()
                customerData.houseNumber = houseNumberInput?.text.toString()
                customerData.addressSupplement = addressSupplementInput?.text.toString()
                customerData.zip = zipInput?.text.toString()
                customerData.city = cityInput?.text.toString()
                customerData.contactNumber = contactNumberInput?.text.toString()
            }

            context?.let {
                // Starts the journey that SaveAddressCallback ends with trackJourneyFinish or
                // trackJourneyError under the same name.
                TrackingManager.getInstance(it).trackJourneyStart("save contact details", null)
            }

            val data = ElraliaApiService.getInstance().changeCustomerContact(msisdn, customerData)
            // The key built from "SUB_ADDRESS_CHANGE" registers the subscriber. The same name
            // comes back as failedRequestKey in onHttpError, so retryAfterLogin can repeat the
            // save.
            requestManager?.let { apiManager ->
                apiManager.buildKey(this, "SUB_ADDRESS_CHANGE")?.let { key ->
                    val subscriber = createSaveCallback(key)
                    requestManager?.let {
                        it.enqueue(data, subscriber, showErrorDialog)
                    }
                }
            }
        }
    }

    /**
     * Resets every field-level [CustomFormField.clearError] so the user can retry after a
     * validation failure.
     */
    private fun clearFieldErrors()
    {
        streetField?.clearError()
        houseNumberField?.clearError()
        addressSupplementField?.clearError()
        zipField?.clearError()
        cityField?.clearError()
        emailField?.clearError()
        contactNumberField?.clearError()
    }

    /**
     * Populates every editable field from a [CustomerData] snapshot, skipping null values, and
     * remembers the dunning level.
     *
     * @param data customer snapshot to render
     */
    private fun applyCustomerData(data: CustomerData?)
    {
        if (data != null)
        {
            // Each null value is skipped, so that input keeps whatever text it already had.
            if (data.houseNumber != null)
            {
                houseNumberInput?.setText(data.houseNumber)
            }

            if (data.street != null)
            {
                streetInput?.setText(data.street)
            }

            if (data.addressSupplement != null)
            {
                addressSupplementInput?.setText(data.addressSupplement)
            }

            if (data.city != null)
            {
                cityInput?.setText(data.city)
            }

            if (data.zip != null)
            {
                zipInput?.setText(data.zip)
            }

            if (data.email != null)
            {
                emailInput?.setText(data.email)
            }

            if (data.contactNumber != null)
            {
                contactNumberInput?.setText(data.contactNumber)
            }

            dunningLevel = data.dunningLevel
            // Set only here, after a non-null record, which stops onResume from filling the fields
            // again.
            fieldsFilled = true
        }
    }

    /**
     * Creates an [ApiSubscriber] that handles the save-address response.
     *
     * @param key API request key to register the subscriber under
     */
    private fun createSaveCallback(key: String): ApiSubscriber
    {
        return SaveAddressCallback(key, this, requireContext())
    }

    /**
     * Handles the response of the change request and reaches into the fragment's private state
     * through thisFragment.
     */
    private class SaveAddressCallback(key: String, fragment: ChangeAddressFragment, context: Context) :
        ApiSubscriber(context, key, fragment)
    {
        private val thisFragment: ChangeAddressFragment = fragment

        /**
         * The untyped callback casts its data to a Retrofit Result and forwards it to the typed
         * overload below.
         */
        override fun onNext(data: Any?): Unit
        {
            onNext(data as Result<*>?)
        }

        fun onNext(data: Result<*>?)
        {
            super.onNext(data)

            // Only acts when there is an HTTP response. Without one, only the base class handling
            // runs.
            if (data?.response() != null)
            {
                // Starts at 400, so the error path is taken unless a real status code replaces it.
                var errorCode = 400
                val errorMsg: String
                val properties = hashMapOf<String, String>()
                val path = data.response()

                if (path != null)
                {
                    errorCode = path.code()
                }

                // Any code under 400 counts as success. For example, 204 is a success and 422 goes
                // to the error branch.
                if (errorCode < 400)
                {
                    TrackingManager.getInstance(context).trackJourneyFinish("save contact details", properties)

                    // The changes are measured against the cached record, which is still the
                    // snapshot from before the save. So the event lists the fields the user
                    // edited, and none is sent if nothing differs.
                    if (thisFragment.buildChangedFieldsJson() != null)
                    {
                        TriggerEventManager.getInstance(context).sendCustomerDataChange(thisFragment.buildChangedFieldsJson())
                    }

                    // Marked as saved before the reload, so a back press during the reload is not
                    // held.
                    thisFragment.saved = true
                    // A non-initial reload: its success shows the success message and leaves the
                    // screen, and it does not replace the cache.
                    thisFragment.fetchCustomerData(false, false)
                }
                else
                {
                    // The error code and the parsed error message go into the tracked journey
                    // error.
                    properties["O.Errorcode"] = errorCode.toString()
                    errorMsg = ResponseCacheHelper.getErrorMessage(context, JsonHelper.parseRequestData(data))
                    properties["O.Errormessage"] = errorMsg
                    TrackingManager.getInstance(context).trackJourneyError("save contact details", properties)
                    thisFragment.hideOverlayAndShowMenu(thisFragment.optionsMenu)
                    // The request name lets a 401 retry this save. With false, field errors are
                    // marked without a dialog.
                    thisFragment.onHttpError(context, errorCode, JsonHelper.parseRequestData(data), "SUB_ADDRESS_CHANGE", false)
                }
            }
        }
    }

    /**
     * Builds a comma-joined list of the changed fields, for example "street,zip" when only those
     * two differ. Returns null if there is no cached record or nothing differs. The contact number
     * is listed as "contactNumber", unlike the "contact_number" tag used for the form field.
     */
    private fun buildChangedFieldsJson(): JsonObject?
    {
        var changedFieldsJson: JsonObject? = JsonObject()
        val customerData = UserDataManager.getInstance().customer

        if (customerData != null)
        {
            // Null supplement and phone are compared as "", the same way hasUnsavedChanges
            // compares them.
            val originalSupplement = customerData.addressSupplement ?: ""
            val originalPhone = customerData.contactNumber ?: ""
            var changedFields = ""

            if (houseNumberInput?.text.toString() != customerData.houseNumber)
            {
                changedFields = "${changedFields}house_number"
            }

            if (streetInput?.text.toString() != customerData.street)
            {
                // A comma is added only when an earlier name is already present, so the list never
                // starts with a separator.
                if (changedFields.length > 0)
                {
                    changedFields = "$changedFields,"
                }

                changedFields = "${changedFields}street"
            }

            if (addressSupplementInput?.text.toString() != originalSupplement)
            {
                if (changedFields.length > 0)
                {
                    changedFields = "$changedFields,"
                }

                changedFields = "${changedFields}address_supplement"
            }

            if (cityInput?.text.toString() != customerData.city)
            {
                if (changedFields.length > 0)
                {
                    changedFields = "$changedFields,"
                }

                changedFields = "${changedFields}city"
            }

            if (zipInput?.text.toString() != customerData.zip)
            {
                if (changedFields.length > 0)
                {
                    changedFields = "$changedFields,"
                }

                changedFields = "${changedFields}zip"
            }

            if (emailInput?.text.toString() != customerData.email)
            {
                if (changedFields.length > 0)
                {
                    changedFields = "$changedFields,"
                }

                changedFields = "${changedFields}email"
            }

            if (contactNumberInput?.text.toString() != originalPhone)
            {
                if (changedFields.length > 0)
                {
                    changedFields = "$changedFields,"
                }

                changedFields = "${changedFields}contactNumber"
            }

            if (TextUtils.isEmpty(changedFields))
            {
                return null
            }

            changedFieldsJson?.addProperty("changed_fields", changedFields)
        }
        else
        {
            changedFieldsJson = null
        }

        return changedFieldsJson
    }

    /**
     * fetchCustomerData passes only a non-null key, which the constructor below asserts with !!.
     */
    private fun createLoadCallback(key: String?, isInitialLoad: Boolean): ApiSubscriber?
    {
        return LoadCustomerCallback(key, this, isInitialLoad, requireContext())
    }

    private class LoadCustomerCallback(key: String?, fragment: ChangeAddressFragment, private val initialLoad: Boolean, context: Context) :
        ApiSubscriber(context, key!!, fragment)
    {
        private val thisFragment: ChangeAddressFragment = fragment

        override fun onNext(data: Any?): Unit
        {
            onNext(data as Result<*>?)
        }

        fun onNext(data: Result<*>?)
        {
            super.onNext(data)
            var httpCode: Int
            // The overlay is hidden before the response is checked, including when a save's
            // follow-up load fails.
            thisFragment.hideOverlayAndShowMenu(thisFragment.optionsMenu)

            if (data?.response() != null)
            {
                httpCode = data.response()?.code() ?: 400

                if (ResponseCacheHelper.isSuccessCode(httpCode))
                {
                    // An initial load stores the body as the cached record and fills the form. Any
                    // other load is the follow-up to a successful save.
                    if (initialLoad)
                    {
                        UserDataManager.getInstance().customer = (data.response()?.body() as CustomerData?)
                        thisFragment.applyCustomerData(data.response()?.body() as CustomerData?)
                    }
                    else
                    {
                        // The same string resource serves as both the wording key and its fallback
                        // text.
                        val message = WordingManager.getInstance().lookup(
                            thisFragment.getString(R.string.wording_address_esc_success_header),
                            thisFragment.getString(R.string.wording_address_esc_success_header)
                        )
                        thisFragment.finishWithMessage(thisFragment.activity, message, null)
                        thisFragment.saved = true
                        // Passes the activity to the app-rating manager after a successful save.
                        AppRatingManager.getInstance().onActivityResumed(thisFragment.activity)
                        // Lets the back press below leave the screen without triggering the
                        // discard dialog.
                        thisFragment.suppressBackPress = true
                        thisFragment.activity?.onBackPressedDispatcher?.onBackPressed()
                    }
                }
                else
                {
                    // With the request name "SUB_CUSTOMER_DATA_GET", a 401 retries the load as an
                    // initial load. Other errors are shown with a dialog.
                    thisFragment.onHttpError(
                        context,
                        httpCode,
                        JsonHelper.parseRequestData(data),
                        "SUB_CUSTOMER_DATA_GET",
                        true
                    )
                }
            }
        }
    }

    /**
     * Loads the customer record for the current msisdn. isInitialLoad decides whether the response
     * refills the form or closes the screen after a save.
     */
    private fun fetchCustomerData(showErrorDialog: Boolean, isInitialLoad: Boolean)
    {
        val customerData = ElraliaApiService.getInstance().getCustomerData(UserDataManager.getInstance().getMsisdn(context), null)

        if (customerData != null)
        {
            requestManager?.let {
                val key = it.buildKey(this, "SUB_CUSTOMER_DATA_GET")

                if (key != null)
                {
                    val detailCallback = createLoadCallback(key, isInitialLoad)

                    if (detailCallback != null)
                    {
                        requestManager?.let {
                            it.enqueue(customerData, detailCallback, showErrorDialog)
                        }
                    }
                }
            }
        }
    }

    private fun bindViews(rootView: View?)
    {
        houseNumberInput = rootView?.findViewById(R.id.change_address_input_house_number)
        streetInput = rootView?.findViewById(R.id.change_address_input_street)
        // Takes focus off the street input after binding.
        streetInput?.clearFocus()
        addressSupplementInput = rootView?.findViewById(R.id.change_address_input_address)
        cityInput = rootView?.findViewById(R.id.change_address_input_city)
        zipInput = rootView?.findViewById(R.id.change_address_input_postal_code)
        emailInput = rootView?.findViewById(R.id.change_address_input_email)
        contactNumberInput = rootView?.findViewById(R.id.change_address_input_contact_number)
        houseNumberField = rootView?.findViewById(R.id.change_address_field_house_number)
        streetField = rootView?.findViewById(R.id.change_address_field_street)
        addressSupplementField = rootView?.findViewById(R.id.change_address_field_address)
        cityField = rootView?.findViewById(R.id.change_address_field_city)
        zipField = rootView?.findViewById(R.id.change_address_field_postal_code)
        emailField = rootView?.findViewById(R.id.change_address_field_email)
        contactNumberField = rootView?.findViewById(R.id.change_address_field_contact_number)
        val userType = UserDataManager.getInstance().getUserType(context)

        // For MMO users every address wrapper and the contact number are hidden (8 is View.GONE),
        // which leaves only the email, the one field validated for them.
        if (!TextUtils.isEmpty(userType) && userType == "MMO")
        {
            houseNumberField?.visibility = 8
            streetField?.visibility = 8
            addressSupplementField?.visibility = 8
            cityField?.visibility = 8
            zipField?.visibility = 8
            contactNumberField?.visibility = 8
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        context?.let {
            // Screen tracking is recorded each time the view is created.
            TrackingManager.getInstance(it).trackScreen("account:contact details:change", "content")
        }
        
        requestManager = ApiManager.getInstance()
        
        arguments?.let {
            // The screen id comes from the "SUB_CONTENT" argument set through newInstance.
            screenId = it.getInt("SUB_CONTENT")
        }
        
        val view = inflater.inflate(R.layout.fragment_change_address, container, false)
        bindViews(view)
        // Cleared because onCreateView can run again for the same fragment, which would otherwise
        // add every wrapper twice.
        formFields.clear()
        formFields.add(houseNumberField)
        // Each tag is the API field name that showFieldError uses for the same field.
        houseNumberField?.tag = "house_number"
        formFields.add(streetField)
        streetField?.tag = "street"
        formFields.add(addressSupplementField)
        addressSupplementField?.tag = "address_supplement"
        formFields.add(cityField)
        cityField?.tag = "city"
        formFields.add(zipField)
        zipField?.tag = "zip"
        formFields.add(emailField)
        emailField?.tag = "email"
        formFields.add(contactNumberField)
        contactNumberField?.tag = "contact_number"
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?): Unit
    {
        super.onViewCreated(view, savedInstanceState)
        (requireActivity() as MenuHost).addMenuProvider(this, getViewLifecycleOwner(), Lifecycle.State.RESUMED)
    }

    override fun onResume()
    {
        super.onResume()
        setToolbarLabel(null)
        // With cached data the fields are filled from the cache once, so later resumes keep the
        // user's input. Without it the data is loaded as an initial load, which also fills the cache.
        val customerData = UserDataManager.getInstance().customer

        // Cached data fills the fields only on the first resume. Without a cache, an initial load
        // fills both the cache and the form.
        if (customerData != null)
        {
            if (!fieldsFilled)
            {
                applyCustomerData(customerData)
            }
        }
        else
        {
            fetchCustomerData(false, true)
        }

        // Runs on every resume with the permission key for writing contact data.
        applyFormFieldVisibility(formFields, "mydata:write:contact")
    }

    override fun configureMenu(menu: Menu)
    {
        // The menu is kept for the overlay calls made while a request runs.
        super.configureMenu(menu)
        optionsMenu = menu
        val itemCount = menu.size()
        var i = 0
        
        while (i < itemCount)
        {
            val item = menu.getItem(i)
            
            // Only the save item's action view gets a label, set from the wording with the
            // resource text as fallback.
            if (item.itemId == R.id.menu_item_save)
            {
                val menuActionView = item.actionView
                
                if (menuActionView != null)
                {
                    val saveLabel = menuActionView.findViewById<TextView>(R.id.menu_item_text)
                    saveLabel.text =
                        WordingManager.getInstance().lookup(getString(R.string.wording_base_save), getString(R.string.wording_base_save))
                }
            }
            i++
        }
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater): Unit
    {
        // toolbarMode is the menu resource chosen by the base fragment.
        menuInflater.inflate(toolbarMode, menu)
        configureMenu(menu)
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean
    {
        var handled = true
        when (menuItem.itemId)
        {
            R.id.menu_item_save ->
                saveAddress(false)
            // Home goes through the same back-press logic, so unsaved changes are handled here as
            // they are for the back button.
            android.R.id.home ->
                if (activity != null && isAdded)
                {
                    hideKeyboard()
                    isBackPressHandledInsideFragment(null)
                }
            else ->
                handled = false
        }
        return handled
    }

    override fun onHttpError(context: Context, errorCode: Int, responseBody: RequestData?, failedRequestKey: String?, showErrorDialog: Boolean)
    {
        hideOverlayAndShowMenu(optionsMenu)

        // On 401 the session is refreshed and the failed request is repeated, this time with its
        // error dialog enabled.
        if (errorCode == 401)
        {
            AccountManager.getInstance().refreshSession(this.context) { retryAfterLogin(failedRequestKey, this) }
        }
        else
        {
            showErrors(responseBody, showErrorDialog)
        }
    }

    companion object
    {
        // Repeats the request named by failedKey: a save, or an initial customer load. An unknown
        // key does nothing.
        private fun retryAfterLogin(failedKey: String?, fragment: ChangeAddressFragment) = when (failedKey)
                                                                                          {
                                                                                              "SUB_ADDRESS_CHANGE" -> fragment.saveAddress(true)
                                                                                              "SUB_CUSTOMER_DATA_GET" -> fragment.fetchCustomerData(true, true)
                                                                                              else -> Unit
                                                                                          }

        // Static for Java callers, and kept by the code shrinker even though it is only reached by
        // name.
        @JvmStatic
        @Keep
        fun newInstance(args: Bundle?): ChangeAddressFragment
        {
            val fragment = ChangeAddressFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
