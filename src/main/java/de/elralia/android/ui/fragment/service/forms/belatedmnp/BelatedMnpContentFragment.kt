/*
 * Collects contract-holder details for a belated number porting request: first and last name,
 * birth date, salutation, porting date choice and SIM type. It then hands the filled MnpData to a
 * confirm screen. The two name inputs feed the shared filledFields list through FieldTextWatcher,
 * and updateSubmitButton combines that list with the picked birth date to enable the submit
 * button. onClick copies the form into the "data" argument and registers a result listener, so
 * field errors reported by the confirm screen appear on this form. Changing the email reloads
 * customer data, which CustomerDataSubscriber handles; a 401 on that request refreshes the session
 * and loads again with a forced refresh.
 */
package de.elralia.android.ui.fragment.service.forms.belatedmnp

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.setFragmentResultListener

import com.google.gson.JsonObject

import de.elralia.android.R
import de.elralia.android.model.apimodel.ContractSimData
import de.elralia.android.model.apimodel.CustomerData
import de.elralia.android.model.apimodel.MnpData
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.apimodel.SimType
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.TriggerEventManager
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.UiHelpers as ErrorTextHelper
import de.elralia.android.model.utils.ElraliaDateUtils
import de.elralia.android.model.utils.ResponseCacheHelper as ResponseHelper
import de.elralia.android.ui.fragment.FormFragment
import de.elralia.android.ui.fragment.service.forms.simreplace.OrderSimRepDeviceListFragment
import de.elralia.android.ui.view.text.CustomEditText
import de.elralia.android.ui.view.text.CustomFormField
import de.elralia.android.ui.view.text.CustomProgressButton
import de.elralia.android.ui.view.text.CustomRadiobutton
import de.elralia.android.ui.view.text.CustomTextButton
import de.elralia.android.ui.view.text.CustomTextView
import app.service.ElraliaApiService
import app.image.JsonHelper
import app.image.LinkHelper as TextLinkHelper
import app.dialog.EmailChangeDialog
import app.dialog.InfoDialogs
import listener.DateSelectionListener as DateSetListener

import retrofit2.adapter.rxjava.Result

import java.util.Locale

/**
 * Implements DateSetListener so the birth date picker reports back through onDateSet, and
 * View.OnClickListener for the submit button. The fragment itself is passed to ApiSubscriber, and
 * its onHttpError receives non-success customer data responses.
 */
class BelatedMnpContentFragment : FormFragment(), ApiSubscriber.ErrorHandler,
    DateSetListener, View.OnClickListener {

    // region Form Views & Fields
    private var contractEndRadio: CustomRadiobutton? = null
    private var femaleRadio: CustomRadiobutton? = null
    private var firstNameField: CustomFormField? = null
    private var firstNameInput: CustomEditText? = null
    private var lastNameField: CustomFormField? = null
    private var lastNameInput: CustomEditText? = null
    private var birthDateView: CustomTextView? = null
    private var submitButton: CustomProgressButton? = null

    private var simInfoIconLeft: ImageView? = null
    private var simInfoIconRight: ImageView? = null
    private var classicSimRadio: CustomRadiobutton? = null
    private var otherSimRadio: CustomRadiobutton? = null
    private var classicSimInfo: CustomTextView? = null
    private var otherSimInfo: CustomTextView? = null
    private var emailView: CustomTextView? = null
    private var updateEmailView: TextView? = null
    private var simReplaceButton: CustomTextButton? = null

    /**
     * Holds each name input that currently has text. It stays null until onCreateView, so
     * updateSubmitButton returns early before then.
     */
    private var filledFields: MutableList<View>? = null
    private var scrollView: NestedScrollView? = null
    private var loadingView: ProgressBar? = null
    // endregion

    // region Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarMode = -1
    }

    override fun onDestroyView() {
        // Detaches the scroll listener so updateScrollShadow is no longer called for a destroyed
        // view. The cast selects the NestedScrollView listener overload for the null argument.
        scrollView?.setOnScrollChangeListener(null as NestedScrollView.OnScrollChangeListener?)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        onResumeHook()
        setToolbarLabel(null)
        suppressBackPress = true
        // Errors are cleared on every resume. The result listener registered in onClick posts its
        // errors 200 ms later, so errors set that way are not wiped by this step.
        firstNameField?.clearError()
        lastNameField?.clearError()
    }

    // endregion

    // region Initialization

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        trackFormEvent("service:services:number porting:contract data", "form", "number portability", "2", "contract data", null)

        // screenId keeps its previous value when no arguments are set.
        arguments?.let { screenId = it.getInt("SUB_CONTENT") }

        val layout = inflater.inflate(R.layout.fragment_service_mnp_belated_content, container, false)
        // A new list is created for each view, so entries from an earlier view's inputs cannot
        // count toward the two-name check.
        filledFields = ArrayList()

        // Initialize scroll view
        scrollView = layout.findViewById(R.id.scroller)

        // Setup contract end radio button with hint visibility handling
        contractEndRadio = layout.findViewById(R.id.frg_service_mnp_belated_contract_field_contractend_radio)
        val contractEndHint = layout.findViewById<CustomTextView>(R.id.frg_service_mnp_belated_contract_field_contractend_hint)
        val otherDateHint = layout.findViewById<CustomTextView>(R.id.frg_service_mnp_belated_contract_field_other_hint)
        val otherDateRadio = layout.findViewById<CompoundButton>(R.id.frg_service_mnp_belated_contract_field_other_radio)
        val portingHintText = layout.findViewById<CustomTextView>(R.id.frg_service_mnp_belated_contract_field_porting_hint)

        // Update texts based on user type
        if (UserDataManager.getInstance().getUserType(inflater.context) != "PUC") {
            contractEndHint.setTextFromResource(R.string.frg_srv_mnpbld_porting_contractend_hint_zero)
            otherDateHint.setTextFromResource(R.string.frg_srv_mnpbld_porting_other_hint_zero)
            portingHintText.setTextFromResource(R.string.frg_srv_mnpbld_porting_another_date_hint_zero)
        } else {
            contractEndHint.setTextFromResource(R.string.frg_srv_mnpbld_porting_contractend_hint_unlocked)
            otherDateHint.setTextFromResource(R.string.frg_srv_mnpbld_porting_other_hint_unlocked)
            portingHintText.setTextFromResource(R.string.frg_srv_mnpbld_porting_another_date_hint_unlocked)
        }

        loadingView = layout.findViewById(R.id.frg_service_mnp_belated_contract_loading)
        // Each hint is visible only while its radio is checked. Until the first change, the
        // initial visibility comes from the layout.
        contractEndRadio?.setOnCheckedChangeListener { _, isChecked ->
            updateContractEndHintVisibility(contractEndHint, isChecked)
        }
        otherDateRadio.setOnCheckedChangeListener { _, isChecked ->
            updateOtherHintVisibility(otherDateHint, isChecked)
        }

        // Initialize gender radio buttons
        femaleRadio = layout.findViewById(R.id.frg_service_mnp_belated_contract_field_gender_female_radio)

        // Setup submit button
        submitButton = layout.findViewById(R.id.frg_service_mnp_belated_button)
        submitButton?.btn?.setOnClickListener(this)

        // Setup first name field
        firstNameField = layout.findViewById(R.id.frg_service_mnp_belated_contract_field_firstname_formfield)
        firstNameInput = layout.findViewById(R.id.frg_service_mnp_belated_contract_field_firstname)
        // The watcher is keyed by the input view itself, so filledFields records which of the two
        // inputs are non-empty.
        firstNameInput?.addTextChangedListener(FieldTextWatcher(firstNameInput!!))

        // Setup last name field
        lastNameField = layout.findViewById(R.id.frg_service_mnp_belated_contract_field_lastname_formfield)
        lastNameInput = layout.findViewById(R.id.frg_service_mnp_belated_contract_field_lastname)
        lastNameInput?.addTextChangedListener(FieldTextWatcher(lastNameInput!!))

        // Setup birth date field
        birthDateView = layout.findViewById(R.id.frg_service_mnp_belated_contract_field_birthday)
        // Keeps the picked date text across view state restore, which matters because
        // updateSubmitButton compares this text against the placeholder.
        birthDateView?.setFreezesText(true)
        birthDateView?.setOnClickListener { onBirthDateClick() }

        // Forward the vertical scroll position to the base fragment
        scrollView?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            updateScrollShadow(scrollY)
        })

        setupSimViews(layout)
        setupEmailViews(layout)

        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sets the initial button state once the view exists. With both names empty, the size
        // check fails and the button starts disabled.
        updateSubmitButton()
    }

    // endregion

    // region Date Picker Callback

    override fun onDateSet(year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // Formats the date as day.month.year with a two-digit day and month. monthOfYear is
        // zero-based, so year 1990, month 0, day 5 becomes 05.01.1990.
        birthDateView?.text = String.format(Locale.US,"%1\$02d.%2\$02d.%3\$d",dayOfMonth, monthOfYear + 1, year)
        updateSubmitButton()
    }

    // endregion

    // region Submit Button Logic

    fun updateSubmitButton() {
        val fields = filledFields ?: return

        // Enabled once both name fields are filled and a birthday has been picked
        val allFieldsValid = fields.size >= 2 && birthDateView?.text.toString() != getString(R.string.frg_srv_mnp_belated_phase_one_birthday_placeholder)
        submitButton?.btn?.isEnabled = allFieldsValid
    }

    // endregion

    // region Birth Date Picker

    private fun onBirthDateClick() {
        // Passes the current text, either the placeholder or a formatted date, to the picker
        // together with this fragment as listener, so the chosen date arrives in onDateSet.
        val dateText = birthDateView?.text.toString()
        val childFragmentManager = childFragmentManager
        ElraliaDateUtils.setDatePicker(dateText, requireActivity(), this, childFragmentManager = childFragmentManager)
    }

    // endregion

    // region API Response Handling

    override fun onClick(v: View) {
        // Does nothing when no MnpData was passed under "data", for example when newInstance got
        // null args. Otherwise the object is filled from the form and put into a new bundle for
        // the confirm screen.
        val data = arguments?.getParcelable<MnpData>("data")
        if (data != null) {
            data.firstName = firstNameInput!!.text.toString()
            data.lastName = lastNameInput!!.text.toString()
            data.dateOfBirth = birthDateView?.text.toString()
            // Each choice is stored in two encodings: a lowercase short code and an API enum
            // string. An unchecked female radio gives mr and MALE; an unchecked contract-end radio
            // gives asap and AS_SOON_AS_POSSIBLE.
            data.salutation = if (femaleRadio?.isChecked == true) "mrs" else "mr"
            data.portingDateType = if (contractEndRadio?.isChecked == true) "eoc" else "asap"

            data.salutationApi = if (femaleRadio?.isChecked == true) "FEMALE" else "MALE"
            data.portingDateTypeApi = if (contractEndRadio?.isChecked == true) "CONTRACT_END" else "AS_SOON_AS_POSSIBLE"

            // The SIM type is stored as the looked-up wording text of the selected option, not as
            // a code. If the classic radio is unchecked, the other SIM text is used.
            val classicSimStr = WordingManager.getInstance().lookup(context?.getString(R.string.frg_srv_mnp_belated_phase_one_clasic_sim))
            val otherSimStr = WordingManager.getInstance().lookup(context?.getString(R.string.frg_srv_mnp_belated_phase_one_other_sim))
            data.simType = if (classicSimRadio?.isChecked == true) classicSimStr else otherSimStr

            val bundle = Bundle()
            bundle.putParcelable("data", data)
            bundle.putInt("SUB_CONTENT", 80)

            // Field errors reported by the confirm screen are shown on this form
            setFragmentResultListener("REQUEST_INPUT_FIELD_ERROR") { _, bundle ->
                val fieldName = bundle.getString("fieldName")
                val errorType = bundle.getString("errorType")
                val trackError = bundle.getBoolean("trackError")
                // Posted on the main looper 200 ms later, which places the error after the
                // onResume clearing that runs when this screen returns.
                Handler(Looper.getMainLooper()).postDelayed({
                    showFieldError(fieldName ?: "", errorType ?: "", null, trackError)
                }, 200L)
            }

            val fragment = BelatedMnpConfirmFragment.newInstance(bundle)
            // Uses add rather than replace, so this fragment stays in the container beneath the
            // confirm screen and reappears when the back stack entry is popped.
            parentFragmentManager.beginTransaction()
                .addToBackStack("BelatedMnpConfirm")
                .add(R.id.frgcontainer, fragment)
                .commit()
        }
    }

    override fun onHttpError(context: Context, errorCode: Int, errorData: RequestData?, key: String?, trackError: Boolean) {
        // On 401 the session is refreshed first. The retry runs only for the customer data key and
        // reloads with a forced refresh; for any other key, nothing follows the refresh.
        if (errorCode == 401) {
            val runnable = Runnable {
                if (key == "SUB_CUSTOMER_DATA_GET") {
                    loadCustomerData(true)
                }
            }
            AccountManager.getInstance().refreshSession(getContext(), runnable)
        } else {
            // Any other code shows field errors, or a general error, and brings the form back into
            // view.
            showRequestErrors(errorData, trackError)
        }
    }

    // endregion

    // region Private Methods

    private fun updateContractEndHintVisibility(hint: CustomTextView?, isChecked: Boolean) {
        hint?.visibility = if (isChecked) View.VISIBLE else View.GONE
    }

    private fun updateOtherHintVisibility(hint: CustomTextView?, isChecked: Boolean) {
        hint?.visibility = if (isChecked) View.VISIBLE else View.GONE
    }

    // Reloads the customer data while showing the loading indicator
    private fun loadCustomerData(forceRefresh: Boolean) {
        // Hides the form behind the loader. Only the subscriber's success path or
        // showRequestErrors shows the form again.
        showContent(false)
        val msisdn = UserDataManager.getInstance().getMsisdn(context)
        val observable = ElraliaApiService.getInstance().getCustomerData(msisdn, null)

        if (observable != null) {
            ApiManager.getInstance().enqueue(
                observable,
                createCustomerDataCallback(ApiManager.getInstance().buildKey(this, "SUB_CUSTOMER_DATA_GET")),
                forceRefresh
            )
        }
    }

    private fun createCustomerDataCallback(key: String): ApiSubscriber {
        // The subscriber keeps a reference to this fragment so it can update the email view and
        // forward errors.
        return CustomerDataSubscriber(this, key, requireContext())
    }

    private fun showContent(show: Boolean) {
        // INVISIBLE, unlike GONE, keeps the form's layout space while the loader is shown.
        scrollView?.visibility = if (show) View.VISIBLE else View.INVISIBLE
        loadingView?.visibility = if (show) View.GONE else View.VISIBLE
    }

    /**
     * Shows the error on the matching name field, or as a general error for any other field.
     */
    private fun showFieldError(fieldKey: String?, errorType: String?, errorData: RequestData?, trackingReportFlag: Boolean) {
        // Only first_name and last_name map to inline errors, with messages looked up under the
        // bmnp_ prefix. Any other key, including an empty one, goes to the general handler.
        when (fieldKey) {
            "first_name" -> firstNameField?.setError(ErrorTextHelper.getErrorMessage("bmnp_", errorType, context, trackingReportFlag))
            "last_name" -> lastNameField?.setError(ErrorTextHelper.getErrorMessage("bmnp_", errorType, context, trackingReportFlag))
            else -> ResponseHelper.handleError(context, errorData, trackingReportFlag)
        }
    }

    private fun showRequestErrors(errorData: RequestData?, trackingReportFlag: Boolean) {
        showContent(true)
        val fieldErrors = errorData?.error?.formFieldErrors
        // Every form field error is shown. The general handler runs only when the list is null or
        // empty.
        if (!fieldErrors.isNullOrEmpty()) {
            for (fieldError in fieldErrors) {
                showFieldError(fieldError.field, fieldError.type, errorData, trackingReportFlag)
            }
        } else {
            ResponseHelper.handleError(context, errorData, trackingReportFlag)
        }
    }

    private fun updateEmail() {
        val json = JsonObject()
        // Reports email as the changed field, then reloads customer data without a forced refresh
        // so CustomerDataSubscriber writes the new address into emailView.
        json.addProperty("changed_fields", "email")
        TriggerEventManager.getInstance(requireContext()).sendCustomerDataChange(json)
        loadCustomerData(false)
    }

    private fun setupEmailViews(layout: View) {
        emailView = layout.findViewById(R.id.frg_service_mnp_belated_contract_field_email)

        // emailText is captured here and reused as the dialog's starting value. It therefore stays
        // the value from view creation even after a reload has updated emailView.
        val customerData: CustomerData? = UserDataManager.getInstance().customer
        val emailText: String? = customerData?.email
        emailView?.text = emailText

        updateEmailView = layout.findViewById(R.id.frg_service_mnp_belated_contract_field_email_update)

        val text = getString(R.string.frg_srv_mnp_belated_contract_update_hint)
        val link = getString(R.string.frg_srv_mnp_belated_contract_update)
        val finalText = WordingManager.getInstance().lookup(text)
        val finalLink = WordingManager.getInstance().lookup(link)

        // A case-sensitive replace of the placeholder with the link wording. If the placeholder is
        // absent, the text stays unchanged, and setLinkedText then makes the link wording
        // clickable.
        val finalTextWithLink: String = finalText.replace("{UPDATE_EMAIL_LINK}", finalLink, false)

        updateEmailView?.text = finalTextWithLink

        updateEmailView?.let { view ->
            TextLinkHelper.setLinkedText(view, finalLink) {
                // Skips the dialog when the fragment is no longer attached to a context.
                if (context != null) {
                    val currentEmail = emailText ?: ""
                    EmailChangeDialog(requireContext(), false, currentEmail) {
                        updateEmail()
                    }.show()
                }
            }
        }
    }

    private fun setupSimViews(layout: View) {
        simInfoIconLeft = layout.findViewById(R.id.frg_service_mnp_belated_contract_field_downgrade_info)
        simInfoIconRight = layout.findViewById(R.id.frg_service_mnp_belated_contract_field_sim_info)
        classicSimRadio = layout.findViewById(R.id.frg_service_mnp_belated_contract_field_classic_sim)
        otherSimRadio = layout.findViewById(R.id.frg_service_mnp_belated_contract_field_other_sim)
        classicSimInfo = layout.findViewById(R.id.classic_sim_info)
        otherSimInfo = layout.findViewById(R.id.other_sim_info)
        simReplaceButton = layout.findViewById(R.id.frg_service_mrs_replace_button)

        // Set initial state
        val contractSim: ContractSimData? = UserDataManager.getInstance().contractSim
        val simcard = contractSim?.simcard
        // Missing contract SIM data gives an empty type, which selects the other SIM option.
        val currentSimType = simcard?.simType ?: ""

        val classicSimValue = SimType.Classic.value
        if (currentSimType == classicSimValue) {
            classicSimRadio?.isChecked = true
            otherSimRadio?.isChecked = false
            classicSimInfo?.visibility = View.VISIBLE
            otherSimInfo?.visibility = View.GONE
        } else {
            classicSimRadio?.isChecked = false
            otherSimRadio?.isChecked = true
            classicSimInfo?.visibility = View.GONE
            otherSimInfo?.visibility = View.VISIBLE
        }

        // If user type is not PUC, hide the SIM choice and preselect the classic SIM
        if (UserDataManager.getInstance().getUserType(context) != "PUC") {
            val simRadioLayout = layout.findViewById<LinearLayout>(R.id.frg_service_mnp_belated_contract_fields_sim_radio_layout)
            simRadioLayout.visibility = View.GONE

            classicSimRadio?.isChecked = true
            otherSimRadio?.isChecked = false

        }

        // These listeners are attached after the initial state is set, so the preset checks above
        // do not trigger them. Each one unchecks the other radio to keep at most one checked.
        classicSimRadio?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                otherSimRadio?.isChecked = false
            }
        }
        otherSimRadio?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                classicSimRadio?.isChecked = false
            }
        }

        simInfoIconLeft?.setOnClickListener { InfoDialogs(requireContext()).showSimCardDialog() }
        simInfoIconRight?.setOnClickListener { InfoDialogs(requireContext()).showInfoDialog() }

        // Opens the SIM replacement device list as a modal. The cast requires the fragment's
        // context to be an AppCompatActivity.
        simReplaceButton?.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("SUB_CONTENT", 94)
            NavigationManager.openModal(context as AppCompatActivity, OrderSimRepDeviceListFragment::class.java, bundle)
        }
    }

    // endregion

    // region FieldTextWatcher

    inner class FieldTextWatcher(private val field: View) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable) {
            // Removing first, then re-adding only for non-empty text, keeps each input in the list
            // at most once.
            filledFields?.remove(field)
            if (!TextUtils.isEmpty(s)) {
                filledFields?.add(field)
            }
            updateSubmitButton()
        }
    }

    // endregion

    // region Subscriber

    class CustomerDataSubscriber(
        private val fragment: BelatedMnpContentFragment,
        key: String,
        context: Context
    ) : ApiSubscriber(context, key, fragment) {

        /**
         * The cast throws if result is not a Result. A null result, or one with no response, as
         * Retrofit gives for a transport failure, does nothing here beyond super.onNext.
         */
        override fun onNext(result: Any?) {
            result as Result<*>?
            super.onNext(result)

            if (result?.response() != null) {
                // 400 is only a fallback; the response is already known to be non-null here.
                val statusCode = result.response()?.code() ?: 400

                // On success the body replaces the cached customer, and the email view is
                // refreshed from that cache. A null body clears the cache and empties the view.
                if (ResponseHelper.isSuccessCode(statusCode)) {
                    fragment.showContent(true)
                    val customer = result.response()?.body() as CustomerData?
                    UserDataManager.getInstance().customer = customer

                    fragment.emailView?.let { emailView ->
                        val customerData: CustomerData? = UserDataManager.getInstance().customer
                        val emailText: String? = customerData?.email
                        emailView.text = emailText
                    }
                } else {
                    // Non-success codes go through the fragment's onHttpError with the fixed key,
                    // so a 401 triggers a session refresh and a forced reload.
                    fragment.onHttpError(context, statusCode, JsonHelper.parseRequestData(result), "SUB_CUSTOMER_DATA_GET", true)
                }
            }
        }
    }

    // endregion

    companion object {

        /**
         * Factory method for creating a new instance of this fragment.
         */
        @Keep
        @JvmStatic
        fun newInstance(args: Bundle?): BelatedMnpContentFragment {
            // args may be null, in which case onClick finds no "data" and does nothing.
            val fragment = BelatedMnpContentFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
